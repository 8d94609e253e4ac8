/*
 * Turns every guide lesson into a Ponder storyboard. The storyboard is attached to the items from
 * components() and built on the structure named by structure(), and it carries its topic's tag and
 * the lesson's own tag. registerTags creates those tags and fills each topic tag with a fixed set
 * of item ids. Restoring the scene world wipes the rig cache and the per-scene carried items, so a
 * replay starts with nothing held. item() turns a registry key back into an item and falls back to
 * the handbook.
 */
package com.selradex.immersivejewelry.client.compat.ponder;

import com.selradex.immersivejewelry.client.guide.Lessons;
import com.selradex.immersivejewelry.client.presentation.geo.JewelryRigs;
import com.selradex.immersivejewelry.registry.ModItems;

import java.util.List;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.SharedTextRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Optional Ponder layer: each guide lesson as a Ponder scene, with a tag per
 * topic (listed in Ponder's index) and a tag per lesson.
 */
final class JewelryPonderPlugin implements PonderPlugin {
    @Override
    public String getModId() {
        // The same namespace string that DesignCard compares recipe ids against when it lists
        // designs from other mods.
        return "immersive_jewelry";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // One storyboard per lesson, shown from the Ponder entry of every item components()
        // returns. The two tag ids passed here are the ones registerTags creates for topics and
        // lessons.
        for (Lessons lesson : Lessons.values()) {
            helper.forComponents(components(lesson))
                    .addStoryBoard(structure(lesson), LessonScenes.scene(lesson),
                            lesson.topic.id(), lesson.tagId());
        }
    }

    /** The structure each lesson's scene is built on. */
    static String structure(Lessons lesson) {
        // Lessons not named in a case fall through to "bench". For example, ROUND_CUT takes
        // "wheel" and FIRST_PIECE takes "workshop".
        return switch (lesson) {
            case FIRST_PIECE, LAPS_AND_TOOLS -> "workshop";
            case APPRAISAL_AND_SOURCES, ROUND_CUT, BRILLIANT_CUT, EMERALD_CUT,
                    CABOCHON_CUT, CUT_MISTAKES_AND_RECUT, PORTABLE_STONE -> "wheel";
            default -> "bench";
        };
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        for (Lessons.Topic topic : Lessons.Topic.values()) {
            // Topic tags go into the index. Both title and description are the enum constant's
            // name, e.g. FIRST_PIECE.
            helper.registerTag(topic.id())
                    .addToIndex()
                    .item(icon(topic), true, false)
                    .title(topic.name())
                    .description(topic.name())
                    .register();
        }
        // Lesson tags are not added to the index, unlike topic tags. Each uses its subject's item
        // as the icon and lesson.id() for both text fields.
        for (Lessons lesson : Lessons.values()) {
            helper.registerTag(lesson.tagId())
                    .item(lesson.subject.item(), true, false)
                    .title(lesson.id())
                    .description(lesson.id())
                    .register();
        }
        // Topic membership is a fixed item list, and an item may sit in several topics. The
        // jeweler's bench, for instance, is in FIRST_PIECE, SETTING, FINISHING and CARE.
        helper.addToTag(Lessons.Topic.FIRST_PIECE.id())
                .add(id(ModItems.JEWELERS_HANDBOOK.get())).add(id(ModItems.LAPIDARY_WHEEL.get()))
                .add(id(ModItems.JEWELERS_BENCH.get())).add(id(ModItems.RING.get()));
        helper.addToTag(Lessons.Topic.LAPIDARY.id())
                .add(id(ModItems.LAPIDARY_WHEEL.get())).add(id(ModItems.EMERY_LAP.get()))
                .add(id(ModItems.DIAMOND_LAP.get())).add(id(ModItems.ROUGH_GEM.get()))
                .add(id(ModItems.CUT_GEM.get()));
        helper.addToTag(Lessons.Topic.SETTING.id())
                .add(id(ModItems.JEWELERS_BENCH.get())).add(id(ModItems.JEWELERS_PLIERS.get()))
                .add(id(ModItems.FINE_PLIERS.get())).add(id(ModItems.DESIGN_SKETCH.get()))
                .add(id(ModItems.RING_BLANK.get()));
        helper.addToTag(Lessons.Topic.FINISHING.id())
                .add(id(ModItems.POLISHING_COMPOUND.get())).add(id(ModItems.JEWELERS_BENCH.get()));
        helper.addToTag(Lessons.Topic.CARE.id())
                .add(id(ModItems.FINE_PLIERS.get())).add(id(ModItems.UNFINISHED_JEWELRY.get()))
                .add(id(ModItems.JEWELERS_BENCH.get()));
        helper.addToTag(Lessons.Topic.EQUIPMENT.id())
                .add(id(ModItems.RING.get())).add(id(ModItems.AMULET.get()))
                .add(id(ModItems.BRACELET.get())).add(id(ModItems.CIRCLET.get()));
    }

    @Override
    public void registerSharedText(SharedTextRegistrationHelper helper) {
        // Registered under the key "example" so that scenes can refer to this note by that key.
        helper.registerSharedText("example", "Example: the numbers the mod ships with. "
                + "Packs can change them; the handbook shows this server's.");
    }

    /** Drops the rigs and carried items left from the previous scene world. */
    @Override
    public void onPonderLevelRestore(PonderLevel plevel) {
        // Clears both the rig cache and PonderStore, so nothing carried or rigged in one run of a
        // scene shows up after the world is restored.
        JewelryRigs.forget();
        PonderStore.clear();
    }

    /** The items whose Ponder entry shows the lesson's scene. */
    static List<ResourceLocation> components(Lessons lesson) {
        // The subject's own item always comes first in the list. Some subjects add related items.
        // For example, a RING subject yields ring, amulet, bracelet and circlet, so all four
        // entries open the same scene.
        ResourceLocation first = id(lesson.subject.item());
        return switch (lesson.subject) {
            case PLIERS, FINE_PLIERS -> List.of(first, id(ModItems.JEWELERS_BENCH.get()));
            case RING_BLANK -> List.of(first, id(ModItems.AMULET_FRAME.get()),
                    id(ModItems.BRACELET_BLANK.get()), id(ModItems.CIRCLET_FRAME.get()));
            case RING -> List.of(first, id(ModItems.AMULET.get()),
                    id(ModItems.BRACELET.get()), id(ModItems.CIRCLET.get()));
            case SKETCH, COMPOUND, UNFINISHED ->
                    List.of(first, id(ModItems.JEWELERS_BENCH.get()));
            case EMERY_LAP -> List.of(first, id(ModItems.DIAMOND_LAP.get()),
                    id(ModItems.LAPIDARY_WHEEL.get()));
            case ROUGH_GEM, CUT_GEM -> List.of(first, id(ModItems.LAPIDARY_WHEEL.get()));
            default -> List.of(first);
        };
    }

    /**
     * The switch expression has no default, so every Topic constant needs a case here.
     */
    private static Item icon(Lessons.Topic topic) {
        return switch (topic) {
            case FIRST_PIECE -> ModItems.JEWELERS_HANDBOOK.get();
            case LAPIDARY -> ModItems.LAPIDARY_WHEEL.get();
            case SETTING -> ModItems.JEWELERS_PLIERS.get();
            case FINISHING -> ModItems.POLISHING_COMPOUND.get();
            case CARE -> ModItems.FINE_PLIERS.get();
            case EQUIPMENT -> ModItems.RING.get();
        };
    }

    /**
     * Falls back to the handbook item when the registry lookup gives null, so callers always get
     * an item.
     */
    static Item item(ResourceLocation key) {
        Item item = ForgeRegistries.ITEMS.getValue(key);
        return item != null ? item : ModItems.JEWELERS_HANDBOOK.get();
    }

    /**
     * Reverse of item(): the item's registry key, used for component lists and tag contents.
     */
    private static ResourceLocation id(Item item) {
        return ForgeRegistries.ITEMS.getKey(item);
    }
}
