/*
 * Holds the ids of the four built-in forms, ring, amulet, bracelet and circlet, each made by
 * ImmersiveJewelry.id from its bare path.
 */
package com.selradex.immersivejewelry.jewelry;

import com.selradex.immersivejewelry.ImmersiveJewelry;

import net.minecraft.resources.ResourceLocation;

/** Ids of the built-in forms. */
public final class JewelryForms {
    public static final ResourceLocation RING = ImmersiveJewelry.id("ring");
    public static final ResourceLocation AMULET = ImmersiveJewelry.id("amulet");
    public static final ResourceLocation BRACELET = ImmersiveJewelry.id("bracelet");
    public static final ResourceLocation CIRCLET = ImmersiveJewelry.id("circlet");

    /**
     * The constructor is private, so the class only carries constants.
     */
    private JewelryForms() {
    }
}
