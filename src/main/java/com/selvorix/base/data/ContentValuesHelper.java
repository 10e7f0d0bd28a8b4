/*
 * Builds a new ContentValues holding exactly one column mapped to one string value.
 */
package com.selvorix.base.data;

import android.content.ContentValues;

public final class ContentValuesHelper {
    public static ContentValues createContentValues(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }
}
