package com.selradex.immersivejewelry.client.workstation.scene;

import java.util.function.BooleanSupplier;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * A looping scene sound that follows the work. Volume and pitch move
 * towards what was last asked for each tick. When asked to fade out (or
 * the view is gone) the loop fades out and stops itself.
 */
final class StationLoop extends AbstractTickableSoundInstance {
    private final BooleanSupplier alive;
    private float wantVolume;
    private float wantPitch;

    StationLoop(SoundEvent sound, double x, double y, double z, float pitch, BooleanSupplier alive) {
        super(sound, SoundSource.BLOCKS, RandomSource.m_216327_());
        f_119575_ = x;
        f_119576_ = y;
        f_119577_ = z;
        f_119578_ = true;
        f_119579_ = 0;
        // Starts near silence, so the first ticks after want() fade the loop in rather than
        // jumping to full volume.
        f_119573_ = 0.01f;
        f_119574_ = pitch;
        wantPitch = pitch;
        f_119580_ = SoundInstance.Attenuation.LINEAR;
        this.alive = alive;
    }

    void want(float volume, float pitch) {
        wantVolume = Math.max(0f, volume);
        // Pitch is held at 0.05 or above, so it stays positive even for a zero or negative
        // request.
        wantPitch = Math.max(0.05f, pitch);
    }

    void fadeOut() {
        wantVolume = 0f;
    }

    @Override
    public void m_7788_() {
        // The view that owns this loop is gone, so it stops at once instead of fading.
        if (!alive.getAsBoolean()) {
            m_119609_();
            return;
        }
        // Each tick closes 35% of the remaining gap. From 0.01 towards 1.0 that gives about 0.36
        // after one tick and 0.58 after two.
        f_119573_ += (wantVolume - f_119573_) * 0.35f;
        f_119574_ += (wantPitch - f_119574_) * 0.35f;
        // Stops only after a fade-out was asked and the volume has sunk below 0.01. From 1.0 that
        // takes about 11 ticks.
        if (wantVolume <= 0f && f_119573_ < 0.01f) {
            m_119609_();
        }
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    boolean done() {
        return m_7801_();
    }
}
