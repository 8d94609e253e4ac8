// Stand-in for net.minecraft.network.protocol.game.ClientGamePacketListener (Minecraft 1.20.1): plain working replacement.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Declares only the block-entity-data handler, unlike vanilla's ClientGamePacketListener, which
 * has a handler for every clientbound game packet.
 */
public interface ClientGamePacketListener extends PacketListener {
    /** handleBlockEntityData */
    void m_5547_(ClientboundBlockEntityDataPacket packet);
}
