/*
 * Declares the mod's item tag keys, used to match tools, gems, jewelry and blanks.
 */
package com.selradex.immersivejewelry.registry;

import com.selradex.immersivejewelry.ImmersiveJewelry;

import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class ModTags {
    /**
     * A TagKey only names a tag; which items belong to it is decided by tag data loaded at
     * runtime, so an empty tag matches nothing.
     */
    public static final TagKey<Item> PLIERS = ItemTags.create(ImmersiveJewelry.id("pliers"));
    public static final TagKey<Item> LAPS = ItemTags.create(ImmersiveJewelry.id("laps"));
    public static final TagKey<Item> QUICKDRAW = ItemTags.create(ImmersiveJewelry.id("quickdraw"));
    public static final TagKey<Item> GEM_SOURCES = ItemTags.create(ImmersiveJewelry.id("gem_sources"));
    public static final TagKey<Item> JEWELRY = ItemTags.create(ImmersiveJewelry.id("jewelry"));
    public static final TagKey<Item> BLANKS = ItemTags.create(ImmersiveJewelry.id("blanks"));

    private ModTags() {}
}
