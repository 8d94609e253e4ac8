// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener (Minecraft 1.20.1): marks the client as connected; packets travel through the network stand-ins.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

/**
 * Handles no packets here, unlike vanilla.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

}
