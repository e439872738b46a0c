// Stand-in for the immutable list of Play Billing's shaded Guava (ImmutableList): m is copyOf, n is of().
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.Collection;

public final class zzco<E> extends AbstractList<E> {
    private final Object[] items;

    private zzco(Object[] items) {
        this.items = items;
    }

    public static <E> zzco<E> m(Collection<? extends E> items) {
        // Null elements are kept here, unlike ImmutableList.copyOf, which throws
        // NullPointerException on one.
        return new zzco<>(items.toArray());
    }

    public static <E> zzco<E> n() {
        return new zzco<>(new Object[0]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
