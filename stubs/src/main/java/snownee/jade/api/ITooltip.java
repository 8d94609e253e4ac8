// Stand-in for snownee.jade.api.ITooltip (Jade 11, Forge 1.20.1): plain working replacement.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    /** Adds a new line. */
    void add(Component component);

    /** Appends to the last line (starts one if there is none). */
    void append(Component component);

    int size();

    default boolean isEmpty() {
        return size() == 0;
    }

    void clear();
}
