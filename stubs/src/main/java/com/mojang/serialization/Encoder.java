// Stand-in for com.mojang.serialization.Encoder (DataFixerUpper, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.serialization;

public interface Encoder<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }
}
