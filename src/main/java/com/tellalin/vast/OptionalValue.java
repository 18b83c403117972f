package com.tellalin.vast;

/** A value that may be absent. */
public final class OptionalValue<T> {

    private static final OptionalValue<?> EMPTY = new OptionalValue<Object>(null);
    private final T value;

    private OptionalValue(T value) { this.value = value; }

    public static <T> OptionalValue<T> of(T value) { return new OptionalValue<T>(value); }

    @SuppressWarnings("unchecked")
    public static <T> OptionalValue<T> empty() { return (OptionalValue<T>) EMPTY; }

    public boolean isPresent() { return value != null; }

    public T get() { return value; }
}
