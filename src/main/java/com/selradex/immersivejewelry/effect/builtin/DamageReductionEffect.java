/*
 * Parses damage types, damage tags and named presets into a filter, and on each incoming hit that
 * matches scales the amount down by a power-scaled share capped at 60 percent. share is the single
 * place that cap lives, so the hit handler and describe agree on the percentage.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** Incoming damage of matching types, tags or presets is lessened. */
final class DamageReductionEffect extends JewelryEffect {

    private final List<ResourceKey<DamageType>> types;
    private final List<TagKey<DamageType>> tags;
    private final Set<String> presets;
    private final float reduction;
    private final String label;

    private DamageReductionEffect(List<ResourceKey<DamageType>> types, List<TagKey<DamageType>> tags,
            Set<String> presets, float reduction, String label) {
        this.types = types;
        this.tags = tags;
        this.presets = presets;
        this.reduction = reduction;
        this.label = label;
    }

    static JewelryEffect parse(JsonObject o) {
        List<ResourceKey<DamageType>> types = new ArrayList<>();
        for (ResourceLocation id : Json.ids(o, "damage_types")) {
            types.add(ResourceKey.m_135785_(Registries.f_268580_, id));
        }
        List<TagKey<DamageType>> tags = new ArrayList<>();
        for (ResourceLocation id : Json.ids(o, "damage_tags")) {
            tags.add(TagKey.m_203882_(Registries.f_268580_, id));
        }
        List<String> presets = new ArrayList<>();
        if (o.has("against")) {
            for (JsonElement e : GsonHelper.m_13933_(o, "against")) {
                presets.add(GsonHelper.m_13805_(e, "against"));
            }
        }
        // The label only picks a translation suffix; with types or tags but no presets it still
        // defaults to harm.
        String label = Json.string(o, "label", presets.isEmpty() ? "harm" : presets.get(0));
        // Set.copyOf drops repeated presets; the lists keep file order, which matches walks.
        return new DamageReductionEffect(List.copyOf(types), List.copyOf(tags), Set.copyOf(presets),
            Json.num(o, "reduction", 0.15F, 0.0F, 1.0F), label);
    }

    /**
     * Returns on the first match in this order: exact types, tags, then presets; a preset string
     * other than fire, projectile, explosion, magic or undead never matches anything.
     */
    boolean matches(DamageSource source) {
        for (ResourceKey<DamageType> t : types) {
            if (source.m_276093_(t)) return true;
        }
        for (TagKey<DamageType> t : tags) {
            if (source.m_269533_(t)) return true;
        }
        if (presets.contains("fire") && source.m_269533_(DamageTypeTags.f_268745_)) return true;
        if (presets.contains("projectile") && source.m_269533_(DamageTypeTags.f_268524_)) return true;
        if (presets.contains("explosion") && source.m_269533_(DamageTypeTags.f_268415_)) return true;
        if (presets.contains("magic") && (source.m_276093_(DamageTypes.f_268515_)
                || source.m_276093_(DamageTypes.f_268530_) || source.m_276093_(DamageTypes.f_268493_)
                || source.m_276093_(DamageTypes.f_268482_))) {
            return true;
        }
        // The undead preset checks the attacker from m_7639_(), so it needs a LivingEntity whose
        // m_6336_() is MobType.f_21641_; any other attacker, or none, fails.
        return presets.contains("undead") && source.m_7639_() instanceof LivingEntity attacker
            && attacker.m_6336_() == MobType.f_21641_;
    }

    private float share(float power) {
        // reduction 0.15 at power 2 gives 0.3, so 10 damage becomes 7; at power 5 the 0.75 is
        // capped to 0.6 and 10 becomes 4.
        return Math.min(0.6F, reduction * power);
    }

    @Override public Set<JewelryHook> hooks() { return Set.of(JewelryHook.INCOMING_DAMAGE); }

    @Override
    public void onIncomingDamage(JewelryContext ctx, LivingHurtEvent event) {
        if (matches(event.getSource())) {
            // With share at most 0.6, at least 40 percent of a matching hit always gets through.
            event.setAmount(event.getAmount() * (1.0F - share(ctx.power())));
        }
    }

    @Override
    public void describe(EffectDescription out) {
        // Label text comes from effect.immersive_jewelry.harm. plus the label, e.g. harm.fire for
        // a fire preset.
        out.line(Params.key("damage_reduction", "desc"), out.percent(share(out.power())),
            Component.m_237115_("effect.immersive_jewelry.harm." + label));
    }
}
