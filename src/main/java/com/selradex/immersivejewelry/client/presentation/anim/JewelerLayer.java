package com.selradex.immersivejewelry.client.presentation.anim;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.lang.ref.WeakReference;
import java.util.Optional;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The per-player animation layer: plays jeweler clips and turns the arms toward the station the
 * player works at.
 */
final class JewelerLayer extends ModifierLayer<IAnimation> {
    /** Clamp for the look-at turn, in degrees. */
    static final float MAX_YAW_DEGREES = 20;

    /**
     * Held weakly so the layer does not keep a player alive; once the player is gone, correction
     * adds nothing.
     */
    private final WeakReference<AbstractClientPlayer> player;
    @Nullable
    private Vec3 target;
    @Nullable
    private JewelerClip clip;

    JewelerLayer(AbstractClientPlayer player) {
        // The layer starts with no animation until play is called.
        super(null);
        this.player = new WeakReference<>(player);
        // The arm correction is the first modifier and stays for the life of the layer.
        this.addModifierLast(new AdjustmentModifier(this::correction));
    }

    /** Start a clip, fading it in when {@code fade} is positive. */
    void play(JewelerClip next, KeyframeAnimation animation, int fade, @Nullable Vec3 target) {
        // Every play starts the clip from tick 0, with first-person mode disabled.
        KeyframeAnimationPlayer fresh = new KeyframeAnimationPlayer(animation, 0)
                .setFirstPersonMode(FirstPersonMode.DISABLED);
        this.clip = next;
        this.target = target;
        if (fade > 0) {
            replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(fade, Ease.INOUTSINE), fresh, true);
        } else {
            setAnimation(fresh);
        }
    }

    /** Fade out and release the pose. */
    void stop(int fade) {
        this.clip = null;
        this.target = null;
        replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn(fade, Ease.INOUTSINE), null);
    }

    /** Instant release: drop every modifier but the arm correction and clear the animation. */
    void stopNow() {
        this.clip = null;
        this.target = null;
        // The arm correction was added first, so it sits at index 0; removing from the end down to
        // size 1 keeps it.
        while (this.size() > 1) {
            removeModifier(this.size() - 1);
        }
        setAnimation(null);
    }

    @Nullable
    JewelerClip clip() {
        return this.clip;
    }

    /** Update the look-at target without restarting the clip. */
    void retarget(@Nullable Vec3 target) {
        this.target = target;
    }

    /**
     * Returns nothing unless the player, target and clip are all present, and only the two arms
     * are ever adjusted.
     */
    private Optional<AdjustmentModifier.PartModifier> correction(String partName) {
        var jeweler = this.player.get();
        if (jeweler == null || this.target == null || this.clip == null) {
            return Optional.empty();
        }
        if (!partName.equals("rightArm") && !partName.equals("leftArm")) {
            return Optional.empty();
        }
        // Yaw both arms toward the station relative to the body yaw; the turn is full within 2 blocks
        // and eases out to nothing at 3.5 blocks.
        double dx = this.target.f_82479_ - jeweler.m_20185_();
        double dz = this.target.f_82481_ - jeweler.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // For example, at 2.75 blocks this is (3.5 - 2.75) / 1.5 = 0.5, so the arms get half the
        // turn.
        float ease = (float) Mth.m_14008_((3.5 - horizontal) / 1.5, 0.0, 1.0);
        if (ease <= 0) {
            return Optional.empty();
        }
        // A target straight along +z gives 0 degrees; one straight along -x gives 90 degrees.
        float wanted = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float delta = Mth.m_14177_(wanted - jeweler.f_20883_);
        // Degrees to radians.
        float turn = Mth.m_14036_(delta, -MAX_YAW_DEGREES, MAX_YAW_DEGREES) * 0.017453292F;
        return Optional.of(new AdjustmentModifier.PartModifier(new Vec3f(0, turn * ease, 0), Vec3f.ZERO));
    }
}
