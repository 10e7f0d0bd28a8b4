/*
 * Background thread that stores the region properties of a sync answer and then reports on the
 * main thread. The CAJA/LASTREGPROPERTIESSYNC date is written only after the properties are stored
 * and the cached region data is cleared. A null or empty answer leaves that date empty. Dismissing
 * the progress dialog and calling finished() both happen on the main looper, after the database
 * work.
 */
package com.selvorix.pos.database;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.structs.cRegionProperty;

import java.util.Date;

public class RegionPropertiesSyncWithDialogThread extends Thread {
    public final RegionPropertiesCallback parent;
    public final Object data;
    public final Date date;
    public final ProgressDialog dialog;
    public final cDBRegionsProperties.iSyncCallback callback;

    public RegionPropertiesSyncWithDialogThread(RegionPropertiesCallback parent, Object data, Date date, ProgressDialog dialog, cDBRegionsProperties.iSyncCallback callback) {
        this.parent = parent;
        this.data = data;
        this.date = date;
        this.dialog = dialog;
        this.callback = callback;
    }

    public void run() {
        if (data != null) {
            cRegionProperty[] propertiesObject = (cRegionProperty[])data;
            if (propertiesObject.length > 0) {
                // Cleared before writing, so if the write stops partway no date is left behind to
                // claim the sync finished.
                fpConfigData.setConfig("CAJA","LASTREGPROPERTIESSYNC","");
                cDBRegionsProperties.writeProperties((cRegionProperty[])data);
                fpRegionData.clearRegionData();
                fpConfigData.setConfig("CAJA","LASTREGPROPERTIESSYNC", pBasics.getStrDateFromDate(date));
            } else {
                fpConfigData.setConfig("CAJA","LASTREGPROPERTIESSYNC","");
            }
        } else {
            fpConfigData.setConfig("CAJA","LASTREGPROPERTIESSYNC","");
        }
        // A dismiss that throws is ignored, so the callback still runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dialog != null) try { dialog.dismiss(); } catch (Exception ex) {}
            if (callback != null) callback.finished();
        });
    }
}
