// Stand-in for Minecraft's NonNullList: a fixed-size list that refuses nulls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final Object[] values;

    private NonNullList(Object[] values) { this.values = values; }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Object[] values = new Object[size];
        Arrays.fill(values, Objects.requireNonNull(defaultValue));
        return new NonNullList<>(values);
    }

    @SuppressWarnings("unchecked")
    @Override public E get(int i) { return (E) values[i]; }

    @Override public E set(int i, E value) {
        E old = get(i);
        values[i] = Objects.requireNonNull(value);
        return old;
    }

    @Override public int size() { return values.length; }
}
