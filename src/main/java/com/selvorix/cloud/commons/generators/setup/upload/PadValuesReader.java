package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

/**
 * Reads the first record of a data source.
 */
public final class PadValuesReader {

    /**
     * Moves the cursor to the first row before reading it, so any earlier cursor position is lost.
     */
    public static ContentValues readFirstRecord(fpGenericDataSource dataSource) {
        // moves to the first row and returns it as ContentValues
        dataSource.getCursor().moveToFirst();
        return pBasics.getRecord(dataSource.getCursor().getCursor());
    }
}
