// Stand-in for com.selradex.immersivesmithing.api.event.ItemSmithedEvent (Immersive Smithing): written from the callers only.
package com.selradex.immersivesmithing.api.event;

import com.selradex.immersivesmithing.material.MaterialFamily;
import com.selradex.immersivesmithing.quality.QualityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** Posted on MinecraftForge.EVENT_BUS when an item comes off the anvil; listeners may change the item. */
public class ItemSmithedEvent extends Event {
    private final ItemStack item;
    private final QualityData quality;
    private final ResourceLocation family;

    public ItemSmithedEvent(ItemStack item, QualityData quality, ResourceLocation family) {
        this.item = item;
        this.quality = quality;
        this.family = family;
    }

    public ItemSmithedEvent(ItemStack item, QualityData quality, MaterialFamily family) {
        this(item, quality, family.id());
    }

    public ItemStack getItem() {
        return item;
    }

    public QualityData getQuality() {
        return quality;
    }

    /** The id of the metal family the item was smithed from. */
    public ResourceLocation getFamily() {
        return family;
    }
}
