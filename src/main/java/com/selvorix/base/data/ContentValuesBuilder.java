/*
 * Builds an Android ContentValues holding two string fields put in order; if both names are equal,
 * the second value replaces the first.
 */
package com.selvorix.base.data;

import android.content.ContentValues;

public final class ContentValuesBuilder {

    public static ContentValues create(String firstFieldName, String firstFieldValue,
            String secondFieldName, String secondFieldValue) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(firstFieldName, firstFieldValue);
        contentValues.put(secondFieldName, secondFieldValue);
        return contentValues;
    }
}
