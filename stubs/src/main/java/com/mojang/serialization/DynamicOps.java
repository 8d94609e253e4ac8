// Stand-in for com.mojang.serialization.DynamicOps (DataFixerUpper, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number n);
    default T createByte(byte v) { return createNumeric(v); }
    default T createShort(short v) { return createNumeric(v); }
    default T createInt(int v) { return createNumeric(v); }
    default T createLong(long v) { return createNumeric(v); }
    default T createFloat(float v) { return createNumeric(v); }
    default T createDouble(double v) { return createNumeric(v); }
    T createBoolean(boolean v);
    T createString(String v);
    T createList(Stream<T> input);
    T createMap(Stream<Pair<T, T>> map);
    default T createMap(Map<T, T> map) { return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()))); }

    DataResult<Number> getNumberValue(T input);
    default Number getNumberValue(T input, Number def) { return getNumberValue(input).result().orElse(def); }
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<MapLike<T>> getMap(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<T> mergeToMap(T map, T key, T value);
    DataResult<T> mergeToList(T list, T value);
    T remove(T input, String key);

    default RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }
    /**
     * This stub always throws; in DataFixerUpper this method is abstract, and JsonOps implements
     * it to convert values to another format.
     */
    default <U> U convertTo(DynamicOps<U> outOps, T input) { throw new UnsupportedOperationException("convertTo"); }
}
