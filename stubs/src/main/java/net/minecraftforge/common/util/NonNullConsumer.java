// Stand-in for net.minecraftforge.common.util.NonNullConsumer (Forge 1.20.1): plain working replacement.
package net.minecraftforge.common.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NonNullConsumer<T> {
    void accept(@NotNull T t);
}
