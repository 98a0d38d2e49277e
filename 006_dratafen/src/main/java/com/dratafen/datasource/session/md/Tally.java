/*
 * Sums counts and bytes per row key into three parallel arrays, with a map from key to slot. The
 * totals take in every add, key 0 included, but key 0 never gets a slot.
 */
package com.dratafen.datasource.session.md;

import java.util.Arrays;

/**
 * Counts and byte sums per row id, rows kept in the order first seen. Row id 0 is never a row.
 */
final class Tally {
    private final LongIntMap slots = new LongIntMap(16);
    private long[] keys = new long[16];
    private long[] counts = new long[16];
    private long[] bytes = new long[16];
    private int size;
    long totalCount;
    long totalBytes;

    /**
     * Worked case: add(5, 2, 48) then add(5, 1, 16) leaves count(5) = 3, bytes(5) = 64 and raises
     * both totals by the same amounts.
     */
    void add(long key, long count, long byteCount) {
        totalCount += count;
        totalBytes += byteCount;
        if (key == 0) {
            return;
        }
        int slot = slots.get(key);
        // A negative slot means the key is new; it takes the next slot, so slots follow first-seen
        // order.
        if (slot < 0) {
            // The three arrays double together, so a slot index stays valid in all of them.
            if (size == keys.length) {
                keys = Arrays.copyOf(keys, size * 2);
                counts = Arrays.copyOf(counts, size * 2);
                bytes = Arrays.copyOf(bytes, size * 2);
            }
            slot = size++;
            slots.put(key, slot);
            keys[slot] = key;
        }
        counts[slot] += count;
        bytes[slot] += byteCount;
    }

    long count(long key) {
        // Key 0 and keys never added both read as 0.
        int slot = key == 0 ? -1 : slots.get(key);
        return slot < 0 ? 0 : counts[slot];
    }

    long bytes(long key) {
        int slot = key == 0 ? -1 : slots.get(key);
        return slot < 0 ? 0 : bytes[slot];
    }

    /**
     * Only the first size keys are filled; the copy keeps first-seen order.
     */
    long[] keys() {
        return Arrays.copyOf(keys, size);
    }
}
