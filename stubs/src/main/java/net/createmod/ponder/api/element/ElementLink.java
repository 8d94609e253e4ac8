// Stand-in for net.createmod.ponder.api.element.ElementLink (Ponder): plain working replacement.
package net.createmod.ponder.api.element;

import java.util.UUID;

/** A handle by which instructions find an element of the scene later. */
public class ElementLink<T extends PonderElement> {
    private final Class<T> type;
    private final UUID id;

    public ElementLink(Class<T> type) {
        this(type, UUID.randomUUID());
    }

    public ElementLink(Class<T> type, UUID id) {
        this.type = type;
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public T cast(PonderElement element) {
        return type.cast(element);
    }
}
