/*
 * Associates a store id with a list of ZData terminal records.
 */
package com.selvorix.cloud.commons.structs;

import com.selvorix.pos.commons.structs.ZData;

import java.util.ArrayList;

public class cStoreTerminals {
    public String storeId;
    public ArrayList<ZData.ZTerminalesData> terminals;

    /**
     * Leaves terminals null, so a caller must assign a list before adding to it.
     */
    public cStoreTerminals() {
        terminals=null;
    }
}
