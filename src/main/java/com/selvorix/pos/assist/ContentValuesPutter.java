/*
 * Writes a string under the first key and an int under the second key into one ContentValues.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

public final class ContentValuesPutter {

    /**
     * The argument order differs: value2 comes before key2.
     */
    public static void putStringAndInt(ContentValues values, String key1, String value1, int value2, String key2) {
        values.put(key1, value1);
        values.put(key2, value2);
    }

}
