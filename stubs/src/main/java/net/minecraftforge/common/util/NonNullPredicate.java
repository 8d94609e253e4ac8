// Stand-in for net.minecraftforge.common.util.NonNullPredicate (Forge 1.20.1): plain working replacement.
package net.minecraftforge.common.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NonNullPredicate<T> {
    boolean test(@NotNull T t);
}
