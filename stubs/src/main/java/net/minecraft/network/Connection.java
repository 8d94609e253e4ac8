// Stand-in for net.minecraft.network.Connection (Minecraft 1.20.1): plain replacement; packets are handed over in-process.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

/**
 * Always connected here, unlike Minecraft, whose check tests its channel.
 */
public class Connection {
    private final PacketFlow receiving;
    private PacketListener listener;

    public Connection(PacketFlow receiving) { this.receiving = receiving; }

    /** getReceiving */ public PacketFlow m_178313_() { return receiving; }
    /** getPacketListener */ public PacketListener m_129538_() { return listener; }
    /** setListener */ public void m_129505_(PacketListener l) { this.listener = l; }
    /** isConnected */ public boolean m_129536_() { return true; }
}
