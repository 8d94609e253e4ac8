/*
 * A request with no body: encode writes nothing and decode builds a fresh record, so its arrival
 * alone is the message. handle reads the sender on the network thread. It then moves the menu
 * opening onto the main server thread through enqueueWork, where the builtin check and the screen
 * call run.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.equipment.builtin.JewelrySlotsMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * Client to server: opens the built-in jewelry slots menu for the sender.
 */
public record OpenJewelrySlotsPacket() {
    public void encode(FriendlyByteBuf buf) {
    }

    public static OpenJewelrySlotsPacket decode(FriendlyByteBuf buf) {
        return new OpenJewelrySlotsPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // getSender is null when the packet did not come from a player, and the queued check then
        // skips it.
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            // With Curios in charge there are no built-in slots to open.
            if (player != null && JewelryEquipment.builtinActive()) {
                NetworkHooks.openScreen(player, new SimpleMenuProvider(
                        (id, inventory, p) -> new JewelrySlotsMenu(id, inventory),
                        Component.m_237115_("container.immersive_jewelry.jewelry_slots")));
            }
        });
        // Marked handled straight away, whether or not a menu is later opened.
        context.setPacketHandled(true);
    }
}
