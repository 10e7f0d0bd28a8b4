/*
 * Adds the string's length to i and offsets; "abc", 2, 1 gives 6.
 */
package com.selvorix.pos.commons.persistence;

public final class LengthOffsetHelper {
    public static int lengthPlusOffsets(String str, int i, int offsets) {
        return str.length() + i + offsets;
    }
}
