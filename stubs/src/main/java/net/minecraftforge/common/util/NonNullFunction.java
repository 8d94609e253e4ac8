// Stand-in for net.minecraftforge.common.util.NonNullFunction (Forge 1.20.1): plain working replacement.
package net.minecraftforge.common.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NonNullFunction<T, R> {
    @NotNull
    R apply(@NotNull T t);
}
