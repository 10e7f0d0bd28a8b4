/*
 * Copies the cursor's current row into a ContentValues, appends it to the list, then advances the
 * cursor, so repeated calls walk the result set row by row.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.ArrayList;

public final class RecordCollector {
    public static void collectRecord(fpGenericDataSource ds, ArrayList<ContentValues> ld) {
        ContentValues hValues = pBasics.getRecord(ds.getCursor().getCursor());
        ld.add(hValues);
        ds.getCursor().moveToNext();
    }
}
