// Stand-in for net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction (Ponder): plain working replacement.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.AnimatedSceneElement;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/** Adds an element to the scene and fades it in over the given ticks (not blocking). */
public abstract class FadeIntoSceneInstruction<T extends AnimatedSceneElement> extends TickingInstruction {
    protected final Direction fadeInFrom;
    protected final T element;
    @Nullable
    private ElementLink<T> link;

    protected FadeIntoSceneInstruction(int fadeInTicks, Direction fadeInFrom, T element) {
        super(false, fadeInTicks);
        this.fadeInFrom = fadeInFrom;
        this.element = element;
    }

    protected abstract Class<T> getElementClass();

    public T getElement() {
        return element;
    }


    /** A link by which later instructions resolve the element in that scene. */
    public ElementLink<T> createLink(PonderScene scene) {
        link = new ElementLink<>(getElementClass());
        scene.linkElement(element, link);
        return link;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        scene.addElement(element);
        if (link != null) {
            scene.linkElement(element, link);
        }
        element.setVisible(true);
        element.setFade(0);
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        // The fade rises linearly and fadeInFrom is never read; Ponder eases the fade in and
        // slides the element in from that side.
        element.setFade(totalTicks <= 0 ? 1 : (totalTicks - remainingTicks) / (float) totalTicks);
    }
}
