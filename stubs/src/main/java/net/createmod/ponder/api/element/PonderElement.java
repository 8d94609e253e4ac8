// Stand-in for net.createmod.ponder.api.element.PonderElement (Ponder): plain working replacement.
package net.createmod.ponder.api.element;

import net.createmod.ponder.foundation.PonderScene;

/** Anything a scene holds: ticked with the scene, reset when the scene starts again. */
public interface PonderElement {
    default void tick(PonderScene scene) {
    }

    default void reset(PonderScene scene) {
    }

    boolean isVisible();

    void setVisible(boolean visible);
}
