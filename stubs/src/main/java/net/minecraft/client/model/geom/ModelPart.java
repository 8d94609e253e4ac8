// Stand-in for net.minecraft.client.model.geom.ModelPart (Minecraft 1.20.1): a named part tree with pose fields; transforms a PoseStack for real, draws nothing.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Has no cubes, so there is never anything to draw, unlike the game's part, which is built from a
 * cube list as well as its children.
 */
public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    public boolean f_233556_;
    private final Map<String, ModelPart> children;
    private float[] initial = new float[6];

    public ModelPart(Map<String, ModelPart> children) {
        this.children = new LinkedHashMap<>(children);
    }

    /** A leaf or branch at a pose, which also becomes its initial pose. */
    public static ModelPart at(float x, float y, float z, Map<String, ModelPart> children) {
        ModelPart part = new ModelPart(children);
        part.m_104227_(x, y, z);
        part.m_233566_();
        return part;
    }

    /** getChild. */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }


    public Map<String, ModelPart> children() {
        return children;
    }

    /** setPos. */
    public void m_104227_(float x, float y, float z) {
        f_104200_ = x;
        f_104201_ = y;
        f_104202_ = z;
    }

    /** setRotation. */
    public void m_171327_(float xRot, float yRot, float zRot) {
        f_104203_ = xRot;
        f_104204_ = yRot;
        f_104205_ = zRot;
    }

    /** storePose as the initial pose (setInitialPose of the current values). */
    public void m_233566_() {
        initial = new float[] {f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_};
    }

    /** resetPose: back to the initial pose, unit scale. */
    public void m_233569_() {
        f_104200_ = initial[0];
        f_104201_ = initial[1];
        f_104202_ = initial[2];
        f_104203_ = initial[3];
        f_104204_ = initial[4];
        f_104205_ = initial[5];
        f_233553_ = f_233554_ = f_233555_ = 1.0F;
    }

    /** copyFrom. */
    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    /** translateAndRotate. */
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            pose.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }


    /** render(pose, consumer, light, overlay, r, g, b, a): nothing is drawn. */
    public void m_104306_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
    }
}
