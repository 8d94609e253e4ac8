/*
 * Draws a player-shaped figure in Ponder scenes at a movable position and facing, with an optional
 * item in its right hand. Scene code changes its state through play, hold, move, face and item,
 * and each render reads that state to pose the model. A one-shot clip takes priority, and a
 * looping held clip fills in when none is active. One player model is built lazily and shared by
 * every actor; reload drops it so the next render builds it again.
 */
package com.selradex.immersivejewelry.client.compat.ponder;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selradex.immersivejewelry.client.presentation.OptionalLibraries;
import com.selradex.immersivejewelry.client.presentation.anim.JewelerClip;
import com.selradex.immersivejewelry.client.presentation.anim.JewelerPoses;
import com.selradex.immersivejewelry.config.ClientConfig;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A player-shaped demonstrator drawn in Ponder scenes, posed by jeweler clips and able to hold an
 * item in its right hand.
 */
final class JewelerActor extends AnimatedSceneElementBase {

	/**
	 * Every actor is drawn with this single default skin texture.
	 */
	private static final ResourceLocation SKIN = DefaultPlayerSkin.m_118626_();

	/**
	 * Shared by all actors; null until model() first runs and again after reload().
	 */
	@Nullable
	private static PlayerModel<AbstractClientPlayer> model;

	/**
	 * The start values restore() goes back to, so a replayed scene begins where the actor was
	 * constructed.
	 */
	private final Vec3 startPos;
	private final float startYaw;
	private Vec3 pos;
	private float yaw;
	private ItemStack main = ItemStack.f_41583_;
	/**
	 * The one-shot clip and the scene tick it started at; posture stops using it two ticks after
	 * its length has passed.
	 */
	@Nullable
	private JewelerClip clip;
	private int clipStart;
	/**
	 * The loop shown whenever no one-shot clip is active; it is timed from scene time zero, not
	 * from when it was set.
	 */
	@Nullable
	private JewelerClip held;

	JewelerActor(final Vec3 pos, final float yaw) {
		this.startPos = pos;
		this.startYaw = yaw;
		// The constructor and reset share restore(), so both start from the same state.
		this.restore();
	}

	private void restore() {
		this.pos = this.startPos;
		this.yaw = this.startYaw;
		this.main = ItemStack.f_41583_;
		this.held = null;
		this.clip = null;
		this.clipStart = 0;
	}

	@Override
	public void reset(final PonderScene scene) {
		super.reset(scene);
		this.restore();
	}

	/**
	 * Replaces any running clip and restarts its timing; for example, play(c, 40) with c.length 20
	 * keeps c active until scene time 62.
	 */
	void play(final JewelerClip next, final int now) {
		this.clip = next;
		this.clipStart = now;
	}

	/**
	 * Passing null stops the loop, leaving the reset pose once the one-shot clip ends.
	 */
	void hold(@Nullable final JewelerClip loop) {
		this.held = loop;
	}

	void move(final Vec3 to) {
		this.pos = to;
	}

	void face(final float degrees) {
		this.yaw = degrees;
	}

	void item(final ItemStack stack) {
		this.main = stack.m_41777_();
	}

	@Override
	protected void renderLast(final PonderLevel world, final MultiBufferSource buffer,
			final GuiGraphics graphics, final float fade, final float pt) {
		final PonderScene scene = world.scene;
		// Without a scene there is no clock to pose from, so nothing is drawn.
		if (scene == null) {
			return;
		}
		// The partial tick is added so poses move smoothly between ticks.
		final double now = scene.getCurrentTime() + pt;
		final PlayerModel<AbstractClientPlayer> m = model();

		final PoseStack pose = graphics.m_280168_();
		pose.m_85836_();
		pose.m_85837_(this.pos.f_82479_, this.pos.f_82480_, this.pos.f_82481_);
		pose.m_252781_(Axis.f_252436_.m_252977_(180f - this.yaw));
		pose.m_85841_(-1f, -1f, 1f);
		pose.m_85841_(0.9375f, 0.9375f, 0.9375f);
		pose.m_252880_(0f, -1.501f, 0f);

		// Posing must happen before the model is drawn below; otherwise it would render the
		// previous frame's pose.
		this.posture(m, now);

		// The light value comes from the fade passed in by the base class, so the figure follows
		// the fade-in driven by ActorInstruction.
		final int light = lightCoordsFromFade(fade);
		m.m_7695_(pose, buffer.m_6299_(RenderType.m_110458_(SKIN)), light,
				OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);

		// The item gets its own nested transform, placed from the posed model's right arm, so it
		// follows the arm's current pose.
		if (!this.main.m_41619_()) {
			pose.m_85836_();
			m.m_6002_(HumanoidArm.RIGHT, pose);
			pose.m_252781_(Axis.f_252529_.m_252977_(-90f));
			pose.m_252781_(Axis.f_252436_.m_252977_(180f));
			pose.m_252880_(0.0625f, 0.125f, -0.625f);
			Minecraft.m_91087_().m_91291_().m_269491_(null, this.main,
					ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, pose, buffer, world,
					light, OverlayTexture.f_118083_, 0);
			pose.m_85849_();
		}

		pose.m_85849_();
	}

	private void posture(final PlayerModel<AbstractClientPlayer> m, double now) {
		// The model is shared, so every part is reset each frame; otherwise a pose from an earlier
		// frame or another actor would carry over.
		m.f_102808_.m_233569_();
		m.f_102810_.m_233569_();
		m.f_102811_.m_233569_();
		m.f_102812_.m_233569_();
		m.f_102813_.m_233569_();
		m.f_102814_.m_233569_();
		m.f_102817_ = false;
		m.f_102610_ = false;

		JewelerClip playing = this.clip;
		double elapsed = now - this.clipStart;
		// For example, with a clip of length 30 started at tick 100, it still plays at 131.5
		// (elapsed 31.5) and is dropped from 132 onward.
		if (playing != null && elapsed >= playing.length + 2) {
			playing = null;
		}
		if (playing == null && this.held != null) {
			playing = this.held;
			// The held loop uses absolute scene time, so its phase does not depend on when hold
			// was called.
			elapsed = now;
		}
		if (playing != null) {
			apply(m, playing, elapsed);
		}

		// These copies run after posing so the paired parts match the final pose.
		m.f_102809_.m_104315_(m.f_102808_);
		m.f_103378_.m_104315_(m.f_102810_);
		m.f_103375_.m_104315_(m.f_102811_);
		m.f_103374_.m_104315_(m.f_102812_);
		m.f_103377_.m_104315_(m.f_102813_);
		m.f_103376_.m_104315_(m.f_102814_);
	}

	/** Poses the model from the clip when body poses are available. */
	private static void apply(final PlayerModel<AbstractClientPlayer> m, final JewelerClip clip,
			final double time) {
		// Without body poses the model keeps the reset pose it was given in posture.
		if (!OptionalLibraries.bodyPoses()) {
			return;
		}
		// Either config setting alone switches the clip to reduced motion.
		final boolean reduced = ClientConfig.reducedTutorialMotion()
				|| ClientConfig.bodyAnimation() == ClientConfig.BodyAnimation.REDUCED;
		JewelerPoses.pose(m, clip, time, reduced);
	}

	private static PlayerModel<AbstractClientPlayer> model() {
		// Built on first use rather than at class load, because it needs the client's loaded model
		// layers.
		if (model == null) {
			model = new PlayerModel<>(Minecraft.m_91087_().m_167973_()
					.m_171103_(ModelLayers.f_171162_), false);
		}
		return model;
	}

	/** Dropped on resource reload so the model is baked again from the new layers. */
	static void reload() {
		model = null;
	}

	static float clampYaw(final float yaw) {
		return Mth.m_14177_(yaw);
	}
}
