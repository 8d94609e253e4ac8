// Stand-in for net.minecraftforge.eventbus.api.Event (Forge EventBus): plain working replacement.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Event {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface HasResult {
    }

    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    private boolean canceled;
    private Result result = Result.DEFAULT;
    private EventPriority phase;

    public Event() {
    }

    /** True when this class or a superclass carries {@link Cancelable}. */
    public boolean isCancelable() {
        return annotated(getClass(), Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        this.canceled = cancel;
    }


    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        this.result = value;
    }


    /**
     * Any value is stored here, null included; Forge's setPhase rejects null and any phase that
     * does not come after the current one.
     */
    public void setPhase(EventPriority value) {
        this.phase = value;
    }

    private static boolean annotated(Class<?> c, Class<? extends java.lang.annotation.Annotation> a) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(a)) return true;
        }
        return false;
    }
}
