// Stand-in for net.createmod.ponder.api.element.AnimatedSceneElement (Ponder): plain working replacement.
package net.createmod.ponder.api.element;

/** A scene element that fades in (0) to fully shown (1). */
public interface AnimatedSceneElement extends PonderElement {
    void setFade(float fade);

    float getFade();
}
