// Stand-in for net.createmod.ponder.foundation.element.TextWindowElement (Ponder): plain data holder; not drawn.
package net.createmod.ponder.foundation.element;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A text window of a scene: its text (own or shared), colour, target and how long it shows. */
public class TextWindowElement extends PonderElementBase {
    private final int duration;
    @Nullable private String text;
    @Nullable private ResourceLocation sharedText;
    private PonderPalette color = PonderPalette.WHITE;
    @Nullable private Vec3 pointAt;
    private boolean nearTarget;
    private boolean keyFrame;
    private int independentY = -1;
    private int shownAt = -1;

    public TextWindowElement(int duration) {
        this.duration = duration;
    }

    public void setText(String text) { this.text = text; }
    public void setSharedText(ResourceLocation key) { this.sharedText = key; }
    public void setColor(PonderPalette color) { this.color = color; }
    public void setPointAt(Vec3 pointAt) { this.pointAt = pointAt; }
    public void setNearTarget(boolean nearTarget) { this.nearTarget = nearTarget; }
    public void setKeyFrame(boolean keyFrame) { this.keyFrame = keyFrame; }
    public void setIndependent(int y) { this.independentY = y; }
    public void setShownAt(int time) { this.shownAt = time; }

    public int getDuration() { return duration; }
    @Nullable public ResourceLocation getSharedTextKey() { return sharedText; }
    public PonderPalette getColor() { return color; }
    @Nullable public Vec3 getPointAt() { return pointAt; }
    public boolean isKeyFrame() { return keyFrame; }
    public int getShownAt() { return shownAt; }

    /** The shown text: the shared text registered under the key (the key itself when none), else its own text. */
    public String getText() {
        if (sharedText != null) {
            String shared = PonderIndex.getSharedText(sharedText);
            return shared != null ? shared : sharedText.toString();
        }
        return text == null ? "" : text;
    }

    @Override
    public String toString() {
        return "Text[" + getText() + "]";
    }
}
