/*
 * Writes downloaded region properties on a worker thread and records the sync date in the CAJA
 * configuration. The date is written only after a non-empty array has been stored and the cached
 * region data cleared; every other case leaves it empty. The completion callback, when given,
 * always runs on the main thread after the work.
 */
package com.selvorix.pos.database;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.structs.cRegionProperty;

import java.util.Date;

/**
 * Same work as RegionPropertiesSyncWithDialogThread but with no dialog. It is used when the sync was requested as
 * forced.
 */
public class RegionPropertiesSyncThread extends Thread {
    public final RegionPropertiesCallback parent;
    public final Object data;
    public final Date date;
    public final cDBRegionsProperties.iSyncCallback callback;

    public RegionPropertiesSyncThread(RegionPropertiesCallback parent, Object data, Date date, cDBRegionsProperties.iSyncCallback callback) {
        this.parent = parent;
        this.data = data;
        this.date = date;
        this.callback = callback;
    }

    public void run() {
        if (data != null) {
            cRegionProperty[] propertiesObject = (cRegionProperty[])data;
            if (propertiesObject.length > 0) {
                // Clearing the date first means an interrupted write leads to a full download next
                // time.
                fpConfigData.setConfig("CAJA","LASTREGPROPERTIESSYNC","");
                cDBRegionsProperties.writeProperties((cRegionProperty[])data);
                // Clears cached region data so later reads see the properties just written.
                fpRegionData.clearRegionData();
                fpConfigData.setConfig("CAJA","LASTREGPROPERTIESSYNC", pBasics.getStrDateFromDate(date));
            } else {
                // An empty array is handled like no data, so the next sync also downloads
                // everything.
                fpConfigData.setConfig("CAJA","LASTREGPROPERTIESSYNC","");
            }
        } else {
            // With no data, the date is cleared so the next sync does a full download.
            fpConfigData.setConfig("CAJA","LASTREGPROPERTIESSYNC","");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.finished();
        });
    }
}
