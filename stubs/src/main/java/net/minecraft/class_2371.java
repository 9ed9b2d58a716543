// Stand-in for Minecraft's DefaultedList (class_2371).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> values;

    private class_2371(List<E> values) {
        this.values = values;
    }

    public static <E> class_2371<E> method_10211() {
        return new class_2371<>(new ArrayList<>());
    }

    public static <E> class_2371<E> method_10213(int size, E fallback) {
        // The game fixes this list's size and rejects null; this one grows on add and takes null.
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, fallback)));
    }

    @Override
    public E get(int index) {
        return values.get(index);
    }

    @Override
    public E set(int index, E value) {
        return values.set(index, value);
    }

    @Override
    public void add(int index, E value) {
        values.add(index, value);
    }

    @Override
    public int size() {
        return values.size();
    }
}
