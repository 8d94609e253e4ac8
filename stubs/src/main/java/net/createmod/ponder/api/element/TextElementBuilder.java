// Stand-in for net.createmod.ponder.api.element.TextElementBuilder (Ponder): plain working replacement.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.foundation.element.TextWindowElement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Fills in the text window that a showText instruction will show. */
public class TextElementBuilder {
    private final TextWindowElement element;

    public TextElementBuilder(TextWindowElement element) {
        this.element = element;
    }

    public TextElementBuilder text(String text) {
        element.setText(text);
        return this;
    }

    /** Text registered as shared text under that key. */
    public TextElementBuilder sharedText(ResourceLocation key) {
        element.setSharedText(key);
        return this;
    }

    public TextElementBuilder colored(PonderPalette color) {
        element.setColor(color);
        return this;
    }

    public TextElementBuilder pointAt(Vec3 vec) {
        element.setPointAt(vec);
        return this;
    }

    public TextElementBuilder independent(int y) {
        element.setIndependent(y);
        return this;
    }

    public TextElementBuilder independent() {
        return independent(0);
    }

    public TextElementBuilder placeNearTarget() {
        element.setNearTarget(true);
        return this;
    }

    public TextElementBuilder attachKeyFrame() {
        element.setKeyFrame(true);
        return this;
    }

    public TextWindowElement getElement() {
        return element;
    }
}
