// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode (Minecraft 1.20.1): container clicks applied to the client menu, then (as the click packet would) to the server player's menu.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.LocalConnection;

public class MultiPlayerGameMode {
    /** handleInventoryMouseClick: ignored unless it is for the player's open menu. */
    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = player.f_36096_;
        if (containerId != menu.f_38840_) return;
        menu.m_150399_(slotId, button, type, player);
        ServerPlayer server = LocalConnection.clientServerPlayer();
        if (server == null) return;
        // Replays the click on the server menu without vanilla's server-side state-id and
        // still-valid checks.
        LocalConnection.deliver(LogicalSide.SERVER, () -> {
            if (server.f_36096_.f_38840_ == containerId) {
                server.f_36096_.m_150399_(slotId, button, type, server);
                server.f_36096_.m_38946_();
            }
        });
    }
}
