package com.selvorix.base.data;

import android.content.ContentValues;

/**
 * The ContentValues of a one-column update (the same as ContentValuesHelper.createContentValues).
 */
public final class FieldValues {

    /**
     * This class only holds the static factory and is never instantiated.
     */
    private FieldValues() {}

    public static ContentValues of(String column, String value) {
        return ContentValuesHelper.createContentValues(column, value);
    }
}
