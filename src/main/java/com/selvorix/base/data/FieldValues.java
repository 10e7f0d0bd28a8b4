package com.selvorix.base.data;

import android.content.ContentValues;

/**
 * Builds the ContentValues of a one-column update.
 */
public final class FieldValues {

    private FieldValues() {}

    public static ContentValues of(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }
}
