/*
 * Registers BuiltinSlots as a capability type on the mod event bus, so the CAPABILITY token that
 * BuiltinSlots takes from CapabilityManager resolves and per-player handlers can be attached.
 */
package com.selradex.immersivejewelry.equipment.builtin;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the built-in slot capability. */
@Mod.EventBusSubscriber(modid = "immersive_jewelry", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BuiltinSlotCapability {

    @SubscribeEvent
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(BuiltinSlots.class);
    }

    private BuiltinSlotCapability() {
    }
}
