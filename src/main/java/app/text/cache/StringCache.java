/*
 * Returns one shared String for equal character ranges, using a 512-slot direct-mapped table where
 * each slot holds the last string that hashed there. Equal text gives the same instance until a
 * colliding string replaces it in that slot.
 */
package app.text.cache;

public final class StringCache {
    public final String[] slots = new String[1 << 9];

    /**
     * The range from start to start+length must lie inside data. For example "ab" hashes to 3105,
     * spreads to 3323 and lands in slot 251; an empty range hashes to 0 and uses slot 0.
     */
    public String intern(char[] data, int start, int length) {
        int hash = 0;
        for (int i = start; i < start + length; i++) {
            hash = 31 * hash + data[i];
        }
        // spread the high bits before masking to the table size
        hash ^= hash >>> 20 ^ hash >>> 12;
        hash ^= hash >>> 7 ^ hash >>> 4;

        // Masking works as a modulo only because the slot count is a power of two.
        int index = hash & (slots.length - 1);
        String cached = slots[index];

        if (cached != null && cached.length() == length) {
            boolean equal = true;
            for (int i = 0; i < length; i++) {
                if (data[start + i] != cached.charAt(i)) {
                    equal = false;
                    break;
                }
            }
            if (equal) {
                return cached;
            }
        }

        // A miss or a collision overwrites the slot, so the earlier string there is no longer
        // returned.
        String newStr = new String(data, start, length);
        slots[index] = newStr;
        return newStr;
    }
}
