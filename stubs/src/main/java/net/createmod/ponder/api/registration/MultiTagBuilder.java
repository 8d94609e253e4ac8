// Stand-in for net.createmod.ponder.api.registration.MultiTagBuilder (Ponder): plain working replacement.
package net.createmod.ponder.api.registration;

/** Files components under tags. */
public interface MultiTagBuilder {
    /** Files components under one tag. */
    interface Tag<T> {
        Tag<T> add(T component);
    }
}
