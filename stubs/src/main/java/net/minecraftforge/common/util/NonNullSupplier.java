// Stand-in for net.minecraftforge.common.util.NonNullSupplier (Forge 1.20.1): plain working replacement.
package net.minecraftforge.common.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NonNullSupplier<T> {
    @NotNull
    T get();
}
