package com.selradex.immersivejewelry.client.workstation.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selradex.immersivejewelry.config.ClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The operator's arms at the workstation.
 *
 * <p>Workstation renderers queue one {@link Arm} per hand (pose matrices, skin, opacity, light)
 * while block entities render; the queue is drawn after particles using the player model's arm
 * and sleeve parts.</p>
 */
public final class Hands {

    /**
     * One model pixel, 1/16 of a unit.
     */
    private static final float PX = 0.0625f;

    /**
     * The matrices are copied into the record because the renderer's pose stack moves on once hold
     * returns.
     */
    private record Arm(Matrix4f pose, Matrix3f normal, ResourceLocation skin, boolean slim,
                       boolean right, boolean sleeve, float opacity, int light) {
    }

    /**
     * Arms are filled by hold during block-entity rendering and drained by renderStage.
     */
    private static final List<Arm> PENDING = new ArrayList<>();
    private static final MultiBufferSource.BufferSource BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(4096));

    private static ModelPart classic;
    private static ModelPart slim;

    @Nullable
    private static UUID operator;

    private Hands() {
    }

    /**
     * Places an arm model so that its +Y runs opposite the given direction from the grip, scaled
     * to model units and shifted so the arm's hand end sits at the grip.
     */
    private static void poseArm(PoseStack pose, Vec3 grip, Vec3 direction, boolean slim, boolean right) {
        // A zero-length direction falls back to (0, 0, -1).
        Vec3 axis = direction.m_82556_() < 1e-8 ? new Vec3(0, 0, -1) : direction.m_82541_();
        pose.m_85837_(grip.f_82479_, grip.f_82480_, grip.f_82481_);
        // The model's +Y is turned onto the reversed direction, so the arm runs back from the
        // grip.
        pose.m_252781_(new Quaternionf().rotationTo(
                new Vector3f(0, 1, 0),
                new Vector3f((float) -axis.f_82479_, (float) -axis.f_82480_,
                        (float) -axis.f_82481_)));
        pose.m_85841_(16f, 16f, 16f);
        // The X shift is half a pixel for slim arms and one pixel for classic ones, mirrored for
        // the left arm.
        pose.m_252880_((right ? 1 : -1) * (slim ? 0.5f : 1f) * PX, -0.625f, 0f);
    }

    /** Sets (or clears, with null) the player whose arms are drawn. */
    public static void operator(@Nullable UUID player) {
        operator = player;
    }

    /** A unit direction, mirrored on X when the operator is left-handed. */
    public static Vector3f toolBack(float x, float y, float z) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = operator != null && mc.f_91073_ != null
                ? mc.f_91073_.m_46003_(operator) : null;
        // With no operator or no loaded player, the direction is left unmirrored.
        boolean left = player != null && player.m_5737_() == HumanoidArm.LEFT;
        return new Vector3f(left ? -x : x, y, z).normalize();
    }

    /**
     * Queues one arm holding {@code grip}, pointed along {@code toward}. {@code primary} picks the
     * operator's main hand; nothing is queued when arms are disabled, fully transparent, or the
     * operator is missing or invisible.
     */
    public static void hold(Geo geo, Vector3f grip, Vector3f toward, boolean primary) {
        float opacity = (float) ClientConfig.get(ClientConfig.WORKSTATION_ARM_OPACITY);
        if (!ClientConfig.get(ClientConfig.WORKSTATION_HANDS) || opacity <= 0f || operator == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !(mc.f_91073_.m_46003_(operator) instanceof AbstractClientPlayer player)
                || player.m_20145_()) {
            return;
        }
        // For example, a left-handed player asking for the primary hand gets the left arm.
        boolean right = (player.m_5737_() == HumanoidArm.RIGHT) == primary;
        boolean slim = player.m_108564_().equals("slim");
        boolean sleeve = player.m_36170_(
                right ? PlayerModelPart.RIGHT_SLEEVE : PlayerModelPart.LEFT_SLEEVE);
        // The sign of toward.x is forced: negative X for the right arm and positive for the left,
        // so each arm always comes from its own side.
        Vec3 direction = new Vec3(right ? (double) -Math.abs(toward.x) : Math.abs(toward.x),
                toward.y, toward.z);
        PoseStack pose = geo.pose();
        pose.m_85836_();
        try {
            poseArm(pose, new Vec3(grip.x, grip.y, grip.z), direction, slim, right);
            PENDING.add(new Arm(new Matrix4f(pose.m_85850_().m_252922_()),
                    new Matrix3f(pose.m_85850_().m_252943_()), player.m_108560_(), slim, right,
                    sleeve, opacity, geo.light()));
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * Each variant is built once and cached. clear() drops the cache, so the next call builds it
     * again.
     */
    private static ModelPart model(boolean narrow) {
        ModelPart root = narrow ? slim : classic;
        if (root == null) {
            root = Minecraft.m_91087_().m_167973_()
                    .m_171103_(narrow ? ModelLayers.f_171166_ : ModelLayers.f_171162_);
            // Put the arm and sleeve parts at the origin with no rotation.
            for (String name : List.of("right_arm", "left_arm", "right_sleeve", "left_sleeve")) {
                ModelPart part = root.m_171324_(name);
                // Zeroing offset and rotation lets the queued matrix alone place the part.
                part.m_104227_(0, 0, 0);
                part.m_171327_(0, 0, 0);
            }
            if (narrow) {
                slim = root;
            } else {
                classic = root;
            }
        }
        return root;
    }

    private static void draw(PoseStack pose, MultiBufferSource buffers, ResourceLocation skin,
                             boolean slim, boolean right, boolean sleeve, float opacity, int light) {
        ModelPart root = model(slim);
        String which = right ? "right" : "left";
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110467_(skin));
        // Below full opacity the arm also fades out toward its shoulder end.
        if (opacity < 1f) {
            consumer = new ShoulderFade(consumer, pose.m_85850_().m_252922_());
        }
        root.m_171324_(which + "_arm").m_104306_(pose, consumer, light,
                OverlayTexture.f_118083_, 1f, 1f, 1f, opacity);
        if (sleeve) {
            // The sleeve is drawn at 55% of the arm's opacity.
            root.m_171324_(which + "_sleeve").m_104306_(pose, consumer, light,
                    OverlayTexture.f_118083_, 1f, 1f, 1f, opacity * 0.55f);
        }
    }

    /** Multiplies each vertex's alpha by its height in the arm's local space, so the arm fades
     *  out toward the shoulder. */
    private static final class ShoulderFade implements VertexConsumer {
        private final VertexConsumer inner;
        private final Matrix4f inverse;
        private final Vector3f local = new Vector3f();
        private float fade;

        private ShoulderFade(VertexConsumer inner, Matrix4f pose) {
            this.inner = inner;
            this.inverse = new Matrix4f(pose).invert();
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            // Fade is computed here and used by the next colour call. This relies on position
            // being sent before colour for each vertex.
            inverse.transformPosition(local.set((float) x, (float) y, (float) z));
            float ovY = local.y * 16f;
            // Local height in pixels: fade is 0 at -2 and reaches 1 at 10. For example, 4 gives
            // 0.5.
            fade = Math.max(0f, Math.min(1f, (ovY + 2f) / 12f));
            inner.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            inner.m_6122_(r, g, b, Math.round(a * fade));
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            inner.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            inner.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            inner.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            inner.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            inner.m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            // The bulk path scales alpha by the fade from the last position call.
            inner.m_7404_(r, g, b, Math.round(a * fade));
        }

        @Override
        public void m_141991_() {
            inner.m_141991_();
        }
    }

    /** Drops stale arms at the solid-block stage and draws the queued arms after particles. */
    public static void renderStage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) {
            // Arms queued in an earlier frame and never drawn are dropped before this frame's
            // block entities queue new ones.
            PENDING.clear();
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES
                && !PENDING.isEmpty()) {
            PoseStack pose = new PoseStack();
            try {
                for (Arm arm : PENDING) {
                    pose.m_85850_().m_252922_().set(arm.pose);
                    pose.m_85850_().m_252943_().set(arm.normal);
                    draw(pose, BUFFERS, arm.skin, arm.slim, arm.right, arm.sleeve,
                            arm.opacity, arm.light);
                }
                // A single flush after all arms. The finally block empties the queue even if
                // drawing throws.
                BUFFERS.m_109911_();
            } finally {
                PENDING.clear();
            }
        }
    }

    public static void clear() {
        // Resets the operator and both cached models along with the queue.
        PENDING.clear();
        operator = null;
        slim = null;
        classic = null;
    }
}
