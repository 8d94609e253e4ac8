/*
 * Lists every lesson the tutorial launcher can play, each tagged with a Topic that groups it and a
 * Subject item, and for atlas lessons a design path. Ids come from the lowercased constant name:
 * ATLAS_BEZEL_RING has id "atlas_bezel_ring", a scene id of that path in the mod namespace and a
 * tag id with path "lesson/atlas_bezel_ring". byId and atlas search all constants linearly, by id
 * and by design path respectively.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.registry.ModItems;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

public enum Lessons {


    FIRST_PIECE(Topic.FIRST_PIECE, Subject.HANDBOOK),
    WATCHING_AND_HANDOFF(Topic.FIRST_PIECE, Subject.BENCH),


    APPRAISAL_AND_SOURCES(Topic.LAPIDARY, Subject.ROUGH_GEM),
    LAPS_AND_TOOLS(Topic.LAPIDARY, Subject.EMERY_LAP),
    ROUND_CUT(Topic.LAPIDARY, Subject.WHEEL),
    BRILLIANT_CUT(Topic.LAPIDARY, Subject.WHEEL),
    EMERALD_CUT(Topic.LAPIDARY, Subject.WHEEL),
    CABOCHON_CUT(Topic.LAPIDARY, Subject.WHEEL),
    CUT_MISTAKES_AND_RECUT(Topic.LAPIDARY, Subject.CUT_GEM),
    PORTABLE_STONE(Topic.LAPIDARY, Subject.ROUGH_GEM),


    BLANK_ROUTES(Topic.SETTING, Subject.RING_BLANK),
    FOLIO_AND_SKETCH(Topic.SETTING, Subject.SKETCH),
    SEAT_AND_PRONGS(Topic.SETTING, Subject.PLIERS),
    BEZEL_SETTING(Topic.SETTING, Subject.BENCH),
    THREE_STONES(Topic.SETTING, Subject.BENCH),
    STAGING_AND_SUPPLIES(Topic.SETTING, Subject.BENCH),

    /**
     * These design strings are compared against a design id's path after any leading "designs/" is
     * removed.
     */
    ATLAS_SOLITAIRE_RING(Topic.SETTING, Subject.SKETCH, "solitaire_ring"),
    ATLAS_BEZEL_RING(Topic.SETTING, Subject.SKETCH, "bezel_ring"),
    ATLAS_TRILOGY_RING(Topic.SETTING, Subject.SKETCH, "trilogy_ring"),
    ATLAS_PENDANT_AMULET(Topic.SETTING, Subject.SKETCH, "pendant_amulet"),
    ATLAS_LOCKET_AMULET(Topic.SETTING, Subject.SKETCH, "locket_amulet"),
    ATLAS_HALO_AMULET(Topic.SETTING, Subject.SKETCH, "halo_amulet"),
    ATLAS_CUFF_BRACELET(Topic.SETTING, Subject.SKETCH, "cuff_bracelet"),
    ATLAS_LINK_BRACELET(Topic.SETTING, Subject.SKETCH, "link_bracelet"),
    ATLAS_SIMPLE_CIRCLET(Topic.SETTING, Subject.SKETCH, "simple_circlet"),
    ATLAS_DIADEM(Topic.SETTING, Subject.SKETCH, "diadem"),


    POLISHED_FINISH(Topic.FINISHING, Subject.COMPOUND),
    BURNISHED_FINISH(Topic.FINISHING, Subject.BENCH),
    ANTIQUE_FINISH(Topic.FINISHING, Subject.BENCH),
    QUALITY_AND_INSPECTION(Topic.FINISHING, Subject.RING),


    RETIGHTEN_AND_REPAIR(Topic.CARE, Subject.FINE_PLIERS),
    REMOVE_AND_REUSE(Topic.CARE, Subject.PLIERS),
    REFINISH_AND_RESUME(Topic.CARE, Subject.UNFINISHED),


    WEARING_AND_EFFECTS(Topic.EQUIPMENT, Subject.RING);

    public enum Topic {
        FIRST_PIECE, LAPIDARY, SETTING, FINISHING, CARE, EQUIPMENT;

        /**
         * Lowercases the constant name into the mod namespace, e.g. LAPIDARY becomes path
         * "lapidary".
         */
        public ResourceLocation id() {
            return ImmersiveJewelry.id(name().toLowerCase(Locale.ROOT));
        }
    }

    public enum Subject {
        HANDBOOK(ModItems.JEWELERS_HANDBOOK::get),
        WHEEL(ModItems.LAPIDARY_WHEEL::get),
        BENCH(ModItems.JEWELERS_BENCH::get),
        PLIERS(ModItems.JEWELERS_PLIERS::get),
        FINE_PLIERS(ModItems.FINE_PLIERS::get),
        EMERY_LAP(ModItems.EMERY_LAP::get),
        ROUGH_GEM(ModItems.ROUGH_GEM::get),
        CUT_GEM(ModItems.CUT_GEM::get),
        SKETCH(ModItems.DESIGN_SKETCH::get),
        COMPOUND(ModItems.POLISHING_COMPOUND::get),
        RING(ModItems.RING::get),
        RING_BLANK(ModItems.RING_BLANK::get),
        UNFINISHED(ModItems.UNFINISHED_JEWELRY::get);

        /**
         * The supplier is resolved on every item() call, not when the enum constant is created.
         */
        private final Supplier<Item> item;
        Subject(Supplier<Item> item) { this.item = item; }
        public Item item() { return item.get(); }
    }

    public final Topic topic;
    public final Subject subject;

    /**
     * Null for every lesson except the atlas ones, so atlas() can never return those lessons.
     */
    @Nullable public final String design;

    Lessons(Topic topic, Subject subject) {
        this(topic, subject, null);
    }

    Lessons(Topic topic, Subject subject, @Nullable String design) {
        this.topic = topic;
        this.subject = subject;
        this.design = design;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public ResourceLocation sceneId() {
        return ImmersiveJewelry.id(id());
    }

    public ResourceLocation tagId() {
        return ImmersiveJewelry.id("lesson/" + id());
    }

    /**
     * Case-sensitive exact match on the lowercased id; a null or unknown id gives null.
     */
    @Nullable
    public static Lessons byId(@Nullable String id) {
        if (id == null) return null;
        for (Lessons lesson : values()) {
            if (lesson.id().equals(id)) return lesson;
        }
        return null;
    }

    @Nullable
    public static Lessons atlas(@Nullable ResourceLocation design) {
        // Ids from other namespaces are rejected. Both "immersive_jewelry:designs/bezel_ring" and
        // "immersive_jewelry:bezel_ring" resolve to ATLAS_BEZEL_RING.
        if (design == null || !design.m_135827_().equals("immersive_jewelry")) return null;
        String path = design.m_135815_();
        if (path.startsWith("designs/")) path = path.substring("designs/".length());

        for (Lessons lesson : values()) {
            if (path.equals(lesson.design)) return lesson;
        }
        return null;
    }
}
