// Stand-in for Forge's LazyOptional: a value made on first use, or nothing.
package net.minecraftforge.common.util;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final Supplier<? extends T> supplier;
    private T value;

    private LazyOptional(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private T value() {
        if (value == null && supplier != null) {
            value = Objects.requireNonNull(supplier.get(), "LazyOptional supplier gave null");
        }
        return value;
    }

    public boolean isPresent() {
        return value() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = value();
        if (v != null) {
            consumer.accept(v);
        }
    }

    /**
     * This returns a LazyOptional and applies the mapper at once, while Forge's map returns a
     * java.util.Optional and its lazyMap defers the call.
     */
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        T v = value();
        U mapped = v == null ? null : mapper.apply(v);
        return mapped == null ? empty() : of(() -> mapped);
    }

    public T orElse(T other) {
        T v = value();
        return v != null ? v : other;
    }

    public T orElseGet(Supplier<? extends T> other) {
        T v = value();
        return v != null ? v : other.get();
    }
}
