// Stand-in for net.minecraft.network.PacketListener (Minecraft 1.20.1): plain working replacement.
package net.minecraft.network;

public interface PacketListener {
    /** isAcceptingMessages */
    default boolean m_6198_() { return true; }
}
