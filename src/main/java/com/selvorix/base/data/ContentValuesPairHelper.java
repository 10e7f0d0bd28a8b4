package com.selvorix.base.data;

import android.content.ContentValues;

public final class ContentValuesPairHelper {
    /**
     * Builds a ContentValues holding these two columns and values.
     */
    public static ContentValues createContentValues(String column1, String value1, String column2, String value2) {
        ContentValues values = ContentValuesHelper.createContentValues(column1, value1);
        // ContentValues.put replaces an existing key, so if column2 equals column1 the second
        // value wins.
        values.put(column2, value2);
        return values;
    }
}
