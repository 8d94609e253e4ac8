// Stand-in for dev.kosmx.playerAnim.api.layered.ModifierLayer (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * An animation seen through a chain of modifiers: modifier 0 wraps modifier 1 ... wraps the animation.
 * Ticking ticks the modifiers and the animation and drops finished modifiers (ended fades).
 */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    @Nullable
    private T animation;

    public ModifierLayer(@Nullable T animation, AbstractModifier... modifiers) {
        this.animation = animation;
        for (AbstractModifier m : modifiers) addModifierLast(m);
        link();
    }

    public ModifierLayer() {
        this(null);
    }

    @Nullable
    public T getAnimation() {
        return animation;
    }

    public void setAnimation(@Nullable T animation) {
        this.animation = animation;
        link();
    }

    /** Fades from the current animation to the new one; without fadeFromNothing only an active animation fades. */
    public void replaceAnimationWithFade(AbstractFadeModifier fade, @Nullable T newAnimation, boolean fadeFromNothing) {
        if (fadeFromNothing || (animation != null && animation.isActive())) {
            fade.setBeginAnimation(animation);
            addModifierLast(fade);
        }
        setAnimation(newAnimation);
    }

    public void replaceAnimationWithFade(AbstractFadeModifier fade, @Nullable T newAnimation) {
        replaceAnimationWithFade(fade, newAnimation, false);
    }

    public void addModifier(AbstractModifier modifier, int index) {
        modifier.setHost(this);
        modifiers.add(index, modifier);
        link();
    }


    public void addModifierLast(AbstractModifier modifier) {
        addModifier(modifier, modifiers.size());
    }

    public void removeModifier(int index) {
        modifiers.remove(index).setHost(null);
        link();
    }

    public boolean removeModifier(AbstractModifier modifier) {
        boolean removed = modifiers.remove(modifier);
        if (removed) {
            modifier.setHost(null);
            link();
        }
        return removed;
    }

    public int size() {
        return modifiers.size();
    }


    private void link() {
        for (int i = 0; i < modifiers.size(); i++) {
            modifiers.get(i).setAnim(i + 1 < modifiers.size() ? modifiers.get(i + 1) : animation);
        }
    }

    @Nullable
    private IAnimation head() {
        return modifiers.isEmpty() ? animation : modifiers.get(0);
    }

    @Override
    public void tick() {
        for (AbstractModifier m : List.copyOf(modifiers)) m.tick();
        if (animation != null) animation.tick();
        if (modifiers.removeIf(AbstractModifier::canRemove)) link();
    }

    @Override
    public boolean isActive() {
        IAnimation head = head();
        return head != null && head.isActive();
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        IAnimation head = head();
        return head == null ? value0 : head.get3DTransform(modelName, type, tickDelta, value0);
    }

    @Override
    public void setupAnim(float tickDelta) {
        IAnimation head = head();
        if (head != null) head.setupAnim(tickDelta);
    }

    @Override
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        return animation == null ? FirstPersonMode.NONE : animation.getFirstPersonMode(tickDelta);
    }
}
