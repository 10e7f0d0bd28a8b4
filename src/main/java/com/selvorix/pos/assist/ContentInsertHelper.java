/*
 * Inserts the values into the named table through the data source, then returns a new
 * ContentValues holding only the one given key and value.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

import com.selvorix.base.data.database.fpGenericDataSource;

// Inserts the values and builds a new ContentValues with a single entry
public final class ContentInsertHelper {

    public static ContentValues insertAndBuildValues(fpGenericDataSource source, String tableName,
                                                      ContentValues values, String associatedKey, String associatedValue) {
        source.insert(tableName, values);

        // The returned object is new, so the values passed to insert stay apart from it.
        ContentValues returnValues = new ContentValues();
        returnValues.put(associatedKey, associatedValue);

        return returnValues;
    }

}
