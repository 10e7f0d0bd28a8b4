package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.data.database.fpGenericDataSource;

/**
 * The name most callers use for PadValuesReader.readFirstRecord: the first record of a data source
 * as ContentValues (the cursor is moved to the first row).
 */
public final class FirstRecordReader {

    public static ContentValues readFirstRecord(fpGenericDataSource dataSource) {
        // Adds nothing: its result and any cursor movement are those of
        // PadValuesReader.readFirstRecord.
        return PadValuesReader.readFirstRecord(dataSource);
    }
}
