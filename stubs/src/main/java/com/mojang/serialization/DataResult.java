// Stand-in for com.mojang.serialization.DataResult (DataFixerUpper, as used by Minecraft 1.20.1): plain working replacement.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R result;
    private final String error;
    private final R partial;

    private DataResult(R result, String error, R partial) { this.result = result; this.error = error; this.partial = partial; }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, null, null); }
    /**
     * The supplier is called at once, so the message is built even when nobody reads it;
     * DataFixerUpper keeps the supplier and builds the message only when it is asked for.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get(), null); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(null, message.get(), partial); }
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message, null); }
    public static <R> DataResult<R> error(String message, R partial) { return new DataResult<>(null, message, partial); }

    public Optional<R> result() { return Optional.ofNullable(error == null ? result : null); }
    public Optional<PartialResult<R>> error() { return error == null ? Optional.empty() : Optional.of(new PartialResult<>(error, Optional.ofNullable(partial))); }
    public boolean isSuccess() { return error == null; }
    public boolean isError() { return error != null; }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) return Optional.ofNullable(result);
        onError.accept(error);
        return Optional.ofNullable(partial);
    }
    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (error == null) return result;
        onError.accept(error);
        if (allowPartial && partial != null) return partial;
        throw new RuntimeException(error);
    }
    public R getOrThrow() {
        if (error == null) return result;
        throw new IllegalStateException(error);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (error == null) return success(f.apply(result));
        return new DataResult<>(null, error, partial == null ? null : f.apply(partial));
    }
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (error == null) return f.apply(result);
        if (partial == null) return new DataResult<>(null, error, null);
        DataResult<T> second = f.apply(partial);
        return new DataResult<>(null, second.error == null ? error : error + "; " + second.error, second.error == null ? second.result : second.partial);
    }

    @Override public String toString() { return error == null ? "DataResult.Success[" + result + "]" : "DataResult.Error['" + error + "'" + (partial != null ? ": " + partial : "") + "]"; }

    public static final class PartialResult<R> {
        private final String message;
        private final Optional<R> partial;
        PartialResult(String message, Optional<R> partial) { this.message = message; this.partial = partial; }
        public String message() { return message; }
        @Override public String toString() { return "DynamicException[" + message + " " + partial + "]"; }
    }
}
