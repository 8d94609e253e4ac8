// Stand-in base of the scene elements of Ponder (net.createmod.ponder.foundation.element): plain working replacement.
package net.createmod.ponder.foundation.element;

import net.createmod.ponder.api.element.PonderElement;

/** Keeps the visible flag of an element. */
public abstract class PonderElementBase implements PonderElement {
    protected boolean visible = true;

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
