package com.selradex.immersivejewelry.jewelry;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Suppliers the tooltip and screen code read on the client. They are plain suppliers so common code can
 * query client state without referencing client classes; the defaults answer when nothing replaced them.
 */
public final class ClientHooks {
    /** Whether shift is held. */
    public static volatile BooleanSupplier shiftDown = () -> false;

    /** Whether advanced tooltips are turned on. */
    public static volatile BooleanSupplier advancedTooltipsEnabled = () -> false;

    /** The designs available for sketching; empty by default. */
    public static volatile Supplier<List<ResourceLocation>> sketchDesigns = List::of;

    /**
     * Only static, volatile hooks live here, so a replacement assigned on one thread is seen by
     * readers on others; the class is never instantiated.
     */
    private ClientHooks() {
    }
}
