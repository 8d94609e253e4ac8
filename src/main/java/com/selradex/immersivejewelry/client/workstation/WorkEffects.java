/*
 * Defines the ids of the workstation particle styles and registers a configured style under each
 * id through ParticleStyle. Three sprite sets back them. The dust set is shared by four styles,
 * the sparkle set serves GLINT alone, and the splash set serves SPLASH. Spawning code such as the
 * workstation behaviours refers to these ids, and WorkstationBehavior.burst scales only GLINT by
 * the sparkle intensity setting.
 */
package com.selradex.immersivejewelry.client.workstation;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.client.workstation.scene.ParticleStyle;

import net.minecraft.resources.ResourceLocation;

/**
 * The particle styles the interactive workstations spawn, registered with
 * {@link ParticleStyle}.
 */
public final class WorkEffects {
    /** Slurry spray. */
    public static final ResourceLocation SLURRY = ImmersiveJewelry.id("slurry");
    /** Stone dust. */
    public static final ResourceLocation STONE_DUST = ImmersiveJewelry.id("stone_dust");
    /** Flying chips. */
    public static final ResourceLocation CHIP = ImmersiveJewelry.id("chip");
    /** Emissive sparkle bursts. */
    public static final ResourceLocation GLINT = ImmersiveJewelry.id("glint");
    /** Fine specks. */
    public static final ResourceLocation FLECK = ImmersiveJewelry.id("fleck");
    /** Splashes. */
    public static final ResourceLocation SPLASH = ImmersiveJewelry.id("splash");

    /**
     * Registers all workstation particle styles.
     */
    static void register() {
        // The dust and sparkle sprite ids use this mod's namespace through ImmersiveJewelry.id.
        ResourceLocation[] dust = {
                ImmersiveJewelry.id("gem_dust_0"), ImmersiveJewelry.id("gem_dust_1"),
                ImmersiveJewelry.id("gem_dust_2"), ImmersiveJewelry.id("gem_dust_3")};
        ResourceLocation[] sparkle = {
                ImmersiveJewelry.id("gem_sparkle_0"), ImmersiveJewelry.id("gem_sparkle_1"),
                ImmersiveJewelry.id("gem_sparkle_2"), ImmersiveJewelry.id("gem_sparkle_3")};
        // These ids are built with the one-argument ResourceLocation constructor, so they resolve
        // in the default minecraft namespace, not this mod's.
        ResourceLocation[] splash = {
                new ResourceLocation("splash_0"), new ResourceLocation("splash_1"),
                new ResourceLocation("splash_2"), new ResourceLocation("splash_3")};

        // SLURRY, STONE_DUST, CHIP and FLECK draw from the same dust sprites and differ only in
        // their builder settings. SLURRY is the only one of them marked with stretch.
        ParticleStyle.register(SLURRY, ParticleStyle.builder(dust)
                .color(0xC09A9488).size(0.12f, 0.22f)
                .life(0.35f, 0.7f).gravity(-30).drag(0.6f)
                .stretch().build());

        ParticleStyle.register(STONE_DUST, ParticleStyle.builder(dust)
                .size(0.08f, 0.16f)
                .life(0.6f, 1.3f).gravity(-4).drag(0.85f).wobble(0.15f)
                .build());

        ParticleStyle.register(CHIP, ParticleStyle.builder(dust)
                .size(0.18f, 0.3f)
                .life(0.4f, 0.8f).gravity(-45).drag(0.3f)
                .build());

        // the emissive one
        ParticleStyle.register(GLINT, ParticleStyle.builder(sparkle)
                .size(0.2f, 0.38f)
                .life(0.25f, 0.55f).emissive().pop()
                .build());

        // FLECK, like STONE_DUST, sets a wobble, but with a smaller value and its own color.
        ParticleStyle.register(FLECK, ParticleStyle.builder(dust)
                .color(0xD0E8E8A0).size(0.06f, 0.12f)
                .life(0.4f, 0.9f).gravity(-6).drag(0.8f).wobble(0.1f)
                .build());

        // SPLASH shares pop with GLINT, but unlike GLINT it is not emissive and it sets gravity
        // and drag.
        ParticleStyle.register(SPLASH, ParticleStyle.builder(splash)
                .color(0xFFB8D8E8).size(0.5f, 0.9f)
                .life(0.4f, 0.7f).gravity(-40).drag(0.3f).pop()
                .build());
    }

    /**
     * Only static members, so instances are blocked.
     */
    private WorkEffects() {
    }
}
