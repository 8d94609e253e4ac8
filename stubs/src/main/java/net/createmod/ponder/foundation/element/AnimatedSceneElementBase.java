// Stand-in for net.createmod.ponder.foundation.element.AnimatedSceneElementBase (Ponder): plain replacement; drawing is left to subclasses.
package net.createmod.ponder.foundation.element;

import net.createmod.ponder.api.element.AnimatedSceneElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

/** A scene element with a fade (0 hidden .. 1 shown) that draws itself in {@link #renderLast}. */
public abstract class AnimatedSceneElementBase extends PonderElementBase implements AnimatedSceneElement {
    protected float fade;
    protected float prevFade;

    @Override
    public void setFade(float fade) {
        this.fade = fade;
    }

    @Override
    public float getFade() {
        return fade;
    }

    public float getFade(float partialTicks) {
        return prevFade + (fade - prevFade) * partialTicks;
    }

    @Override
    public void tick(PonderScene scene) {
        prevFade = fade;
    }

    @Override
    public void reset(PonderScene scene) {
        fade = 0;
        prevFade = 0;
        visible = false;
    }

    /** Draws the element if it is visible and not fully faded out. */
    public void render(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float pt) {
        float f = getFade(pt);
        if (!visible || f <= 0) {
            return;
        }
        renderLast(world, buffer, graphics, f, pt);
    }

    protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {
    }

    /** Packed block and sky light that brightens with the fade: 0 at fade 0, full (15) at fade 1. */
    protected int lightCoordsFromFade(float fade) {
        int level = Math.round(Math.max(0, Math.min(1, fade)) * 15);
        return level << 20 | level << 4;
    }
}
