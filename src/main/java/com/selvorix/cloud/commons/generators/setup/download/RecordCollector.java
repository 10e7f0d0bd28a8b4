package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.ArrayList;
import java.util.HashMap;

public final class RecordCollector {
    public static void collectRecord(fpGenericDataSource ds, ArrayList<HashMap<String, Object>> ld) {
        // Reads the row at the cursor's current position.
        HashMap<String, Object> hValues = pBasics.getRecord(ds.getCursor().getCursor());
        ld.add(hValues);
        // Advances the cursor after reading, so repeated calls walk the result set one row at a
        // time.
        ds.getCursor().moveToNext();
    }
}
