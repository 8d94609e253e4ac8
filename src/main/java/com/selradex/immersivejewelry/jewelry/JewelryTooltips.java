/*
 * Builds tooltip lines for finished jewelry, unworked blanks and loose gems by appending text
 * components, in a fixed order, to a list the caller supplies. The jewelry path resolves the piece
 * through JewelryResolver first. It then adds metal, gem, workmanship, defect and wear lines
 * before passing the resolved profile to effects, where each expression's effect writes its own
 * description through DescriptionBuilder. Grade words take their grade's colour, and per-item
 * colours pass through style and readable. Numeric percentages appear only while advanced returns
 * true, which needs the server config, the client setting and a held shift key.
 */
package com.selradex.immersivejewelry.jewelry;

import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.SettingDefect;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.trait.TraitDefinition;
import com.selradex.immersivejewelry.quality.CutGrade;
import com.selradex.immersivejewelry.quality.MetalworkGrade;
import com.selradex.immersivejewelry.quality.StoneTraits;
import com.selradex.immersivejewelry.quality.WorkmanshipGrade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

/**
 * Tooltips for jewelry, blanks and gemstones. Quality words are coloured by their grade;
 * the gem keeps its own colour. Raw numbers appear only when both the server config and
 * the client's advanced tooltips setting allow them.
 */
public final class JewelryTooltips {
    /**
     * Prefix for every tooltip translation key in this class; integrityWord uses its own prefix
     * instead.
     */
    private static final String K = "tooltip.immersive_jewelry.";

    /** Finished jewelry. */
    public static void jewelry(JewelryData data, JewelryDefinitions defs, List<Component> tip) {
        // Resolved once up front; only the effect section and the base power figure read it.
        ResolvedJewelry r = JewelryResolver.resolve(data, defs);

        // Metal and metalwork grade always show.
        MetalworkGrade metalworkGrade = MetalworkGrade.of(data.smithingQuality());
        // Grey metal name joined by a dot to the metalwork grade word; this line is added whatever
        // else the piece holds.
        tip.add(dot(JewelryNames.metal(defs, data.metal()).m_6881_().m_130940_(ChatFormatting.GRAY),
                Component.m_237110_(K + "metalwork", metalworkGrade.displayName())));

        // A null principal gem means the piece has no stone, so only the no_stone line is added in
        // place of the gem lines.
        GemData pg = data.principal();
        if (pg != null) {
            MutableComponent gemName = JewelryNames.gem(defs, pg.gem()).m_6881_()
                    .m_130948_(style(JewelryNames.gemColor(defs, pg.gem())));
            if (data.gems().size() > 1) {
                // With several stones, show the count alongside the principal gem's name.
                gemName = Component.m_237110_(K + "stones", data.gems().size(), gemName);
            }
            // The cut line uses the principal gem's cut but the piece's own cutQuality, not that
            // gem's quality.
            tip.add(dot(gemName, cutLine(defs, pg.cut(), data.cutQuality())));
            GemDamage worst = GemDamage.NONE;
            // Keeps the damage value with the highest ordinal across all stones, so the enum's
            // declaration order ranks severity; only this single worst value is listed.
            for (GemData g : data.gems()) if (g.damage().ordinal() > worst.ordinal()) worst = g.damage();
            if (worst != GemDamage.NONE)
                tip.add(Component.m_237110_(K + "stone_damage", worst.displayName())
                        .m_130940_(ChatFormatting.GRAY));
        } else {
            tip.add(Component.m_237115_(K + "no_stone").m_130940_(ChatFormatting.DARK_GRAY));
        }

        WorkmanshipGrade workmanshipGrade = WorkmanshipGrade.of(data.workmanship());
        MutableComponent workmanshipLine = Component.m_237110_(K + "workmanship", workmanshipGrade.displayName());
        // The finish is optional; when present, its grey name is dotted onto the workmanship line
        // instead of taking a line of its own.
        if (data.finish() != null)
            workmanshipLine = dot(workmanshipLine, JewelryNames.finish(defs, data.finish()).m_6881_().m_130940_(ChatFormatting.GRAY));
        tip.add(workmanshipLine);

        for (SettingDefect d : data.defects())
            tip.add(Component.m_237110_(K + "defect", d.displayName()).m_130940_(ChatFormatting.GRAY));

        // A broken piece shows only the red broken line; otherwise integrity at or above 0.999
        // adds nothing, so an intact piece shows no wear word.
        if (data.isBroken())
            tip.add(Component.m_237115_(K + "broken").m_130940_(ChatFormatting.RED));
        else if (data.integrity() < 0.999f)
            tip.add(Component.m_237110_(K + "integrity", integrityWord(data.integrity()))
                    .m_130940_(ChatFormatting.GRAY));
        if (data.legacyConverted())
            tip.add(Component.m_237115_(K + "legacy").m_130940_(ChatFormatting.DARK_GRAY));

        effects(r, tip);

        // With shift held, two number lines and the maker are added; when numbers are allowed but
        // shift is up, only the hint appears; otherwise neither.
        if (advanced()) {
            tip.add(Component.m_237110_(K + "numbers", pct(data.smithingQuality()),
                    pct(data.cutQuality()), pct(data.settingQuality())).m_130940_(ChatFormatting.DARK_GRAY));
            tip.add(Component.m_237110_(K + "numbers2", pct(data.workmanship()),
                    pct(data.integrity()), DescriptionBuilder.trim(r.basePower()))
                    .m_130940_(ChatFormatting.DARK_GRAY));
            if (data.maker() != null)
                tip.add(Component.m_237110_(K + "maker", data.maker()).m_130940_(ChatFormatting.DARK_GRAY));
        } else if (canShowAdvanced()) {
            tip.add(Component.m_237115_(K + "hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * The effect section: the trait header and every active expression with its
     * description. Appended by {@link #jewelry}.
     */
    public static void effects(ResolvedJewelry r, List<Component> tip) {
        // An inert piece shows only its reason, keyed by appending the inert string, and returns
        // before any separator or trait header.
        if (r.inert() != null) {
            tip.add(Component.m_237115_(K + "inert." + r.inert()).m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        // With no expressions the whole section is left out, including the separator line.
        if (r.expressions().isEmpty()) return;

        tip.add(Component.m_237119_());
        if (r.trait() != null) {
            MutableComponent head = r.trait().name().m_6881_().m_130948_(style(r.trait().color()));
            // The dash and italic theme are appended only when the theme text is non-empty.
            if (!r.trait().theme().getString().isEmpty())
                head.m_7220_(Component.m_237113_(" – ").m_130940_(ChatFormatting.DARK_GRAY))
                        .m_7220_(r.trait().theme().m_6881_().m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            tip.add(head);
        }
        for (ResolvedJewelry.Expression e : r.expressions()) {
            // The expression's own headline: grey with a hollow mark when it comes from
            // the metal, white with a solid mark otherwise.
            if (e.definition().name() != null && !e.definition().name().getString().isEmpty()) {
                MutableComponent name = Component.m_237113_(e.fromMetal() ? "◇ " : "◆ ")
                        .m_7220_(e.definition().name());
                tip.add(name.m_130940_(e.fromMetal() ? ChatFormatting.GRAY : ChatFormatting.WHITE));
            }
            // Each effect appends its own lines to tip through the builder, which carries this
            // expression's power along with the piece-wide stability and responsiveness.
            e.definition().effect().describe(new DescriptionBuilder(
                    e.power(), r.stability(), r.responsiveness(), tip));
        }
    }

    /** Unworked blank. */
    public static void blank(BlankData data, JewelryDefinitions defs, List<Component> tip) {
        tip.add(dot(JewelryNames.metal(defs, data.metal()).m_6881_().m_130940_(ChatFormatting.GRAY),
                Component.m_237110_(K + "metalwork",
                        MetalworkGrade.of(data.smithingQuality()).displayName())));
        // Flagged blanks get an extra dark grey note.
        if (data.fallback()) {
            tip.add(Component.m_237115_(K + "fallback_blank").m_130940_(ChatFormatting.DARK_GRAY));
        }
        if (data.integrity() < 0.999f)
            tip.add(Component.m_237110_(K + "integrity", integrityWord(data.integrity()))
                    .m_130940_(ChatFormatting.GRAY));
        // The rework count is shown only once it is above zero.
        if (data.reworks() > 0)
            tip.add(Component.m_237110_(K + "reworks", data.reworks()).m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237115_(K + "blank_hint").m_130940_(ChatFormatting.DARK_GRAY));
        if (advanced())
            tip.add(Component.m_237110_(K + "blank_numbers", pct(data.smithingQuality()),
                    pct(data.integrity())).m_130940_(ChatFormatting.DARK_GRAY));
    }

    /** Gemstone: cut line first, then qualitative traits, then numbers when enabled. */
    public static void gem(GemData gd, JewelryDefinitions defs, List<Component> tip) {
        // def is null when the gem id has no definition; the trait and hardness lines are then
        // skipped, while the other lines read only gd.
        GemDefinition def = defs.gem(gd.gem());
        // Cut stones lead with the cut line, coloured by cut grade.
        if (gd.isCut()) tip.add(cutLine(defs, gd.cut(), gd.cutQuality()));
        tip.add(dot(Component.m_237110_(K + "size", StoneTraits.size(gd.size()))
                        .m_130940_(ChatFormatting.GRAY),
                StoneTraits.clarity(gd.inclusions())));
        tip.add(Component.m_237110_(K + "luster", StoneTraits.luster(gd.naturalQuality()))
                .m_130940_(ChatFormatting.GRAY));
        if (gd.damage() != GemDamage.NONE)
            tip.add(Component.m_237110_(K + "stone_damage", gd.damage().displayName())
                    .m_130940_(ChatFormatting.GRAY));
        // traitFor is called twice, once for the null check and once for use.
        if (def != null && defs.traitFor(def) != null) {
            TraitDefinition t = defs.traitFor(def);
            tip.add(Component.m_237110_(K + "trait",
                    t.name().m_6881_().m_130948_(style(t.color()))).m_130940_(ChatFormatting.GRAY));
        }
        tip.add(Component.m_237115_(K + (gd.isCut() ? "cut_hint" : "rough_hint"))
                .m_130940_(ChatFormatting.DARK_GRAY));
        if (advanced()) {
            tip.add(Component.m_237110_(K + "gem_numbers", DescriptionBuilder.trim(gd.size()),
                    pct(gd.naturalQuality()), pct(gd.inclusions()), pct(gd.cutQuality()))
                    .m_130940_(ChatFormatting.DARK_GRAY));
            if (def != null)
                tip.add(Component.m_237110_(K + "gem_hardness", DescriptionBuilder.trim(def.hardness()),
                        pct(def.brittleness())).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /** The cut line, coloured by the cut grade. */
    public static Component cutLine(JewelryDefinitions defs, ResourceLocation cut, float quality) {
        // The grade word and its colour both come from this one grade, so they always agree.
        CutGrade cg = CutGrade.of(quality);
        return Component.m_237110_(K + "cut", cg.displayName(), JewelryNames.cut(defs, cut))
                .m_130940_(cg.color());
    }

    /** Qualitative wear word, coloured by how worn the piece is. */
    public static Component integrityWord(float integrity) {
        // Thresholds are inclusive lower bounds: at 0.75 and up the word is sound (white), from
        // 0.45 worn (yellow), from 0.2 fragile (gold), and below that, including negatives,
        // failing (red). For example, 0.5 gives a yellow worn.
        String key = integrity >= 0.75f ? "sound" : integrity >= 0.45f ? "worn"
                : integrity >= 0.2f ? "fragile" : "failing";
        ChatFormatting c = integrity >= 0.75f ? ChatFormatting.WHITE
                : integrity >= 0.45f ? ChatFormatting.YELLOW
                : integrity >= 0.2f ? ChatFormatting.GOLD : ChatFormatting.RED;
        return Component.m_237115_("integrity.immersive_jewelry." + key).m_130940_(c);
    }

    /** Whether the numeric lines may appear at all: the server config and the client's
     *  advanced tooltips setting must both allow them. */
    private static boolean canShowAdvanced() {
        // Besides gating the number lines, this also decides whether the hold_shift hint is
        // offered.
        return ServerConfig.get(ServerConfig.SHOW_NUMERIC_QUALITY)
                && ClientHooks.advancedTooltipsEnabled.getAsBoolean();
    }

    /** Whether the numeric lines are on <em>right now</em> (shift held). */
    private static boolean advanced() {
        return canShowAdvanced() && ClientHooks.shiftDown.getAsBoolean();
    }

    private static MutableComponent dot(Component a, Component b) {
        // Joins a and b with a dark grey middle dot, so the two parts keep their own styles.
        return Component.m_237119_().m_7220_(a)
                .m_7220_(Component.m_237113_(" · ").m_130940_(ChatFormatting.DARK_GRAY)).m_7220_(b);
    }

    private static String pct(float value) {
        // Rounds to a whole percent, so 0.456 gives "46%"; values above 1 give more than 100%.
        return Math.round(value * 100f) + "%";
    }

    /** Style for a raw per-item colour, with dimmed values lifted to a readable floor. */
    public static Style style(int rgb) {
        return Style.f_131099_.m_131148_(TextColor.m_131266_(readable(rgb)));
    }

    /** Lift near-black colours to mid-luminance so they stay legible on a dark tooltip. */
    public static int readable(int rgb) {
        // Only the low 24 bits are read, so any alpha byte in the input is dropped from the
        // result.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // Integer luminance weighted 3:6:1 for red, green and blue, scaled back to 0–255.
        int luma = (r * 3 + g * 6 + b) / 10;
        // Colours at luminance 96 or above pass through unchanged.
        if (luma >= 96) return rgb;
        // The darker the colour, the larger the fraction by which each channel is moved toward
        // 255. For example, 0x202020 has luma 32 and lift 64/255 ≈ 0.251, so each channel becomes
        // 32 + 223 × 0.251 ≈ 88, giving 0x585858.
        float lift = (96 - luma) / 255f;
        // The cap keeps a rounded channel within one byte before it is packed.
        r = Math.min(255, Math.round(r + (255 - r) * lift));
        g = Math.min(255, Math.round(g + (255 - g) * lift));
        b = Math.min(255, Math.round(b + (255 - b) * lift));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Private constructor, since the class holds only static helpers.
     */
    private JewelryTooltips() {
    }
}
