// Stand-in for com.mojang.serialization.MapLike (DataFixerUpper, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import org.jetbrains.annotations.Nullable;

import java.util.stream.Stream;

public interface MapLike<T> {
    @Nullable T get(T key);
    @Nullable T get(String key);
    Stream<Pair<T, T>> entries();
}
