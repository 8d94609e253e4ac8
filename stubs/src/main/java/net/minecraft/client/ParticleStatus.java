// Stand-in for net.minecraft.client.ParticleStatus (Minecraft 1.20.1).
package net.minecraft.client;

public enum ParticleStatus {
    /**
     * These carry no id or translation key, unlike vanilla.
     */
    ALL, DECREASED, MINIMAL
}
