// Stand-in for net.createmod.ponder.api.element.InputElementBuilder (Ponder): plain working replacement.
package net.createmod.ponder.api.element;

import net.createmod.ponder.foundation.element.InputWindowElement;
import net.minecraft.world.item.ItemStack;

/** Fills in the control hint that a showControls instruction will show. */
public class InputElementBuilder {
    private final InputWindowElement element;

    public InputElementBuilder(InputWindowElement element) {
        this.element = element;
    }

    public InputElementBuilder rightClick() {
        element.setAction("right_click");
        return this;
    }


    public InputElementBuilder withItem(ItemStack stack) {
        element.setItem(stack);
        return this;
    }

    public InputWindowElement getElement() {
        return element;
    }
}
