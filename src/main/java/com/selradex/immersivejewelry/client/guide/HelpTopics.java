/*
 * Picks the handbook entry and optional lesson that fit what the player is doing, either from a
 * station's current state or from a held item stack. station() handles wheels by stone, work and
 * cut, and handles benches by clamp contents, work kind and assembly stage. item() tests a stack
 * against known items and item classes in a fixed order. Every topic is built through of(), which
 * places the entry in the mod namespace at page 0.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.item.DesignSketchItem;
import com.selradex.immersivejewelry.item.JewelryBlankItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.item.LapItem;
import com.selradex.immersivejewelry.item.PliersItem;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class HelpTopics {
    private HelpTopics() {}

    /**
     * A null lesson means the topic can only be read, so a watch request for it opens the entry
     * instead.
     */
    public record Topic(ResourceLocation entry, int page, @Nullable Lessons lesson) {
        @Nullable public Lessons lesson() { return lesson; }
    }

    /**
     * Entry paths such as "wheel/cuts" become ids in the mod's namespace, and the page is always
     * 0.
     */
    private static Topic of(String entry, @Nullable Lessons lesson) {
        return new Topic(ImmersiveJewelry.id(entry), 0, lesson);
    }


    /**
     * Any station that is not a wheel is cast to a bench, so only these two kinds may be passed
     * in.
     */
    public static Topic station(StationBlockEntity station) {
        if (station instanceof LapidaryWheelBlockEntity wheel) {
            CutWork work = wheel.work().orElse(null);
            // Checks run in order: no stone, then no work, then a recut, and only then the cut
            // shape.
            if (!wheel.hasStone()) return of("wheel/wheel", Lessons.APPRAISAL_AND_SOURCES);
            if (work == null) return of("wheel/cuts", Lessons.ROUND_CUT);
            if (work.recut()) return of("wheel/recutting", Lessons.CUT_MISTAKES_AND_RECUT);
            // The cut's path selects the lesson, e.g. "emerald" gives EMERALD_CUT; any path not
            // listed falls back to ROUND_CUT.
            Lessons lesson = switch (work.cut().m_135815_()) {
                case "brilliant" -> Lessons.BRILLIANT_CUT;
                case "emerald" -> Lessons.EMERALD_CUT;
                case "cabochon" -> Lessons.CABOCHON_CUT;
                default -> Lessons.ROUND_CUT;
            };
            return of("wheel/cutting", lesson);
        }
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) station;
        BenchWork work = bench.work();
        // With no work, clamped jewelry points to rework, an empty clamp points to the bench
        // entry, and any other clamped item points to the folio.
        if (work == null) {
            if (bench.clamp().m_41720_() instanceof JewelryItem) {
                return of("care/rework", Lessons.RETIGHTEN_AND_REPAIR);
            }
            return of(bench.clamp().m_41619_() ? "setting/bench" : "designs/folio",
                    Lessons.FOLIO_AND_SKETCH);
        }

        return switch (work.kind()) {
            case REMOVE -> of("care/rework", Lessons.REMOVE_AND_REUSE);
            case REPAIR, RETIGHTEN -> of("care/rework", Lessons.RETIGHTEN_AND_REPAIR);
            case REFINISH -> of("finishing/refinishing", Lessons.REFINISH_AND_RESUME);
            case ASSEMBLE -> switch (work.stage()) {
                case PLAN -> of("designs/folio", Lessons.FOLIO_AND_SKETCH);
                // A bezel-style setting goes to the bezel entry. Every other case goes to the
                // prong entry, with THREE_STONES when the setting has more than one socket (e.g.
                // 3) and SEAT_AND_PRONGS when it has one or no setting is present.
                case SETTING -> work.setting() != null
                        && work.setting().params().style() == SettingStyle.BEZEL
                        ? of("setting/bezels", Lessons.BEZEL_SETTING)
                        : of("setting/prongs", work.setting() != null
                                && work.setting().params().sockets() > 1
                                ? Lessons.THREE_STONES : Lessons.SEAT_AND_PRONGS);
                case FINISHING -> of("finishing/finishes", finishLesson(work.finish()));
            };
        };
    }

    /**
     * An unknown or null finish is treated as the polish mode. Burnish and patina have their own
     * lessons, and every other mode maps to the polished lesson.
     */
    private static Lessons finishLesson(@Nullable ResourceLocation finish) {
        FinishDefinition def = JewelryDefinitions.client().finish(finish);
        SurfaceParams.Mode mode = def == null
                ? SurfaceParams.Mode.POLISH
                : SurfaceParams.Mode.forFinish(def.visualProfile());
        return switch (mode) {
            case BURNISH -> Lessons.BURNISHED_FINISH;
            case PATINA -> Lessons.ANTIQUE_FINISH;
            default -> Lessons.POLISHED_FINISH;
        };
    }


    /**
     * Returns null for an empty stack or one that matches nothing. Exact item checks run before
     * the class checks, and the gem-source lookup runs last, so a stack matching several tests
     * gets the first one.
     */
    @Nullable
    public static Topic item(ItemStack stack) {
        if (stack.m_41619_()) return null;

        if (stack.m_150930_(ModItems.LAPIDARY_WHEEL.get())) return of("wheel/wheel", Lessons.ROUND_CUT);
        if (stack.m_150930_(ModItems.JEWELERS_BENCH.get())) return of("setting/bench", Lessons.SEAT_AND_PRONGS);

        if (stack.m_41720_() instanceof LapItem) {
            return of("start/stations", Lessons.LAPS_AND_TOOLS);
        }
        if (stack.m_41720_() instanceof PliersItem) {
            return of("setting/prongs", Lessons.SEAT_AND_PRONGS);
        }

        if (stack.m_150930_(ModItems.ROUGH_GEM.get())) return of("stones/appraisal", Lessons.APPRAISAL_AND_SOURCES);
        if (stack.m_150930_(ModItems.CUT_GEM.get())) return of("wheel/cuts", Lessons.CUT_MISTAKES_AND_RECUT);
        if (stack.m_150930_(ModItems.GEM_DUST.get())) return of("wheel/recutting", Lessons.CUT_MISTAKES_AND_RECUT);
        if (stack.m_150930_(ModItems.POLISHING_COMPOUND.get())) return of("finishing/finishes", Lessons.POLISHED_FINISH);

        if (stack.m_41720_() instanceof DesignSketchItem) {
            return of("designs/sketches", Lessons.FOLIO_AND_SKETCH);
        }
        if (stack.m_41720_() instanceof JewelryBlankItem) {
            return of("metal/blanks", Lessons.BLANK_ROUTES);
        }
        if (stack.m_41720_() instanceof JewelryItem) {
            return of("wearing/effects", Lessons.WEARING_AND_EFFECTS);
        }
        if (stack.m_150930_(ModItems.UNFINISHED_JEWELRY.get())) return of("start/leaving", Lessons.REFINISH_AND_RESUME);
        if (stack.m_150930_(ModItems.JEWELERS_HANDBOOK.get())) return of("start/welcome", Lessons.FIRST_PIECE);

        if (JewelryDefinitions.client().gemForSource(stack) != null) {
            return of("stones/sources", Lessons.APPRAISAL_AND_SOURCES);
        }
        return null;
    }


    /**
     * Handbook entry paths, written in the same form that of() turns into ids.
     */
    public static final String[] ENTRIES = {
            "start/welcome", "start/first_piece", "start/stations", "start/controls", "start/leaving",
            "stones/sources", "stones/appraisal", "stones/gems",
            "wheel/wheel", "wheel/cutting", "wheel/cuts", "wheel/recutting",
            "metal/blanks", "metal/forms", "metal/metals",
            "designs/folio", "designs/sketches", "designs/atlas", "designs/preparation",
            "setting/bench", "setting/prongs", "setting/bezels", "setting/multi_stone", "setting/defects",
            "finishing/finishes", "finishing/refinishing",
            "wearing/slots", "wearing/effects", "wearing/gates",
            "care/care", "care/rework", "care/storage",
            "workshop/jeweler", "workshop/multiplayer", "workshop/integrations",
            "trouble/common", "trouble/packs"
    };
}
