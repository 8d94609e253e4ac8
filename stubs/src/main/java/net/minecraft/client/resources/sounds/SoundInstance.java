// Stand-in for net.minecraft.client.resources.sounds.SoundInstance (Minecraft 1.20.1).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** getLocation. */
    ResourceLocation m_7904_();

    /** getSource. */
    SoundSource m_8070_();

    /** isLooping. */
    boolean m_7775_();

    /** getDelay. */
    int m_7766_();

    /** getVolume / getPitch. */
    float m_7769_();

    float m_7783_();

    /** getX / getY / getZ. */
    double m_7772_();

    double m_7780_();

    double m_7778_();

    /** getAttenuation. */
    Attenuation m_7438_();

    /** canStartSilent. */
    default boolean m_7784_() {
        return false;
    }

    enum Attenuation { NONE, LINEAR }
}
