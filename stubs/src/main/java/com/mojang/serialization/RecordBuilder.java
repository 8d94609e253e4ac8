// Stand-in for com.mojang.serialization.RecordBuilder (DataFixerUpper, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();
    RecordBuilder<T> add(T key, T value);
    RecordBuilder<T> add(T key, DataResult<T> value);
    default RecordBuilder<T> add(String key, T value) { return add(ops().createString(key), value); }
    default RecordBuilder<T> add(String key, DataResult<T> value) { return add(ops().createString(key), value); }
    default <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) { return add(key, encoder.encodeStart(ops(), value)); }
    RecordBuilder<T> withErrorsFrom(DataResult<?> result);
    DataResult<T> build(T prefix);

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        /**
         * A key added twice silently keeps the later value, whereas DataFixerUpper's MapBuilder
         * collects entries in an ImmutableMap builder that fails on duplicate keys.
         */
        private final Map<T, T> entries = new LinkedHashMap<>();
        private String error;
        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }
        @Override public DynamicOps<T> ops() { return ops; }
        @Override public RecordBuilder<T> add(T key, T value) { entries.put(key, value); return this; }
        @Override public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.resultOrPartial(this::fail).ifPresent(v -> entries.put(key, v));
            return this;
        }
        @Override public RecordBuilder<T> withErrorsFrom(DataResult<?> result) { result.error().ifPresent(e -> fail(e.message())); return this; }
        private void fail(String m) { error = error == null ? m : error + "; " + m; }
        @Override public DataResult<T> build(T prefix) {
            DataResult<T> result = DataResult.success(prefix == null || prefix.equals(ops.empty()) ? ops.createMap(entries) : prefix);
            if (prefix != null && !prefix.equals(ops.empty())) {
                for (Map.Entry<T, T> e : entries.entrySet()) {
                    T k = e.getKey(), v = e.getValue();
                    result = result.flatMap(m -> ops.mergeToMap(m, k, v));
                }
            }
            return error == null ? result : DataResult.error(error, result.result().orElse(null));
        }
    }
}
