// Stand-in for com.mojang.datafixers.util.Function3 (DataFixerUpper, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.datafixers.util;

/**
 * Only apply is declared; DataFixerUpper's Function3 also has curry default methods.
 */
@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
