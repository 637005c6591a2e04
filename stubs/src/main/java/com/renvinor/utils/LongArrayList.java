/* Stand-in for the map engine's growable list of longs (com.renvinor core, outside code). */
package com.renvinor.utils;

import java.util.Arrays;

public class LongArrayList {
    private long[] values;
    private int size;

    public LongArrayList() {
        this(8);
    }

    public LongArrayList(int capacity) {
        values = new long[Math.max(1, capacity)];
    }

    public void add(long value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }

    public long get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return values[index];
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }
}
