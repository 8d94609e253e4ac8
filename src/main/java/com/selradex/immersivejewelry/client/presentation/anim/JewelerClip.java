package com.selradex.immersivejewelry.client.presentation.anim;

import com.selradex.immersivejewelry.ImmersiveJewelry;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * The workshop body animations. Clip ids are immersive_jewelry:&lt;id&gt;, with a "_reduced" suffix
 * for the reduced variant.
 */
public enum JewelerClip {
    /**
     * The first number is the length in ticks; the flag marks clips that loop.
     */
    WHEEL_READY(20, true),
    WHEEL_GRIND(24, true),
    WHEEL_LIFT(10, false),
    WHEEL_COOL(16, false),
    WHEEL_MOUNT(16, false),
    LAP_CHANGE(20, false),
    INSPECT_LOUPE(20, true),
    BENCH_READY(24, true),
    TWEEZERS_SEAT(30, true),
    PLIERS_SQUEEZE(16, true),
    BEZEL_PUSH(32, true),
    POLISH_WIPE(20, true),
    BURNISH_PASS(24, true),
    PATINA_DAB(14, true),
    PRY_STONE(20, true),
    REPAIR_TRUE(22, true),
    BENCH_PLACE(14, false),
    BENCH_COLLECT(14, false),
    INSPECT_PIECE(30, false);

    /** Animation length in ticks — loops wrap at this, one-shots clamp to it. */
    public final int length;
    public final boolean loop;

    JewelerClip(int length, boolean loop) {
        this.length = length;
        this.loop = loop;
    }

    public String id() {
        // Locale.ROOT keeps the lower-casing independent of the default locale, so WHEEL_READY is
        // always wheel_ready.
        return this.name().toLowerCase(Locale.ROOT);
    }

    /** The id a clip plays under, with the reduced variant suffixed. */
    public ResourceLocation id(boolean reduced) {
        // For example, WHEEL_READY with reduced set plays as
        // immersive_jewelry:wheel_ready_reduced.
        return ImmersiveJewelry.id(reduced ? id() + "_reduced" : id());
    }
}
