/*
 * Handles the reply of a region-properties download. On error it tells the caller's callback that
 * the sync finished. On success it moves to the main thread and hands the downloaded data, the
 * sync date and the callback to a worker thread. The forced flag picks the worker: without it a
 * progress dialog is built first and passed along, and with it a worker without a dialog runs.
 * Other result statuses do nothing.
 */
package com.selvorix.pos.database;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.components.messages.ProgressDialogIndeterminate;

import java.util.Date;

public class RegionPropertiesCallback implements cRestfulBase.RequestCallback {
    public final boolean forced;
    public final Date date;
    public final cDBRegionsProperties.iSyncCallback callback;

    public RegionPropertiesCallback(boolean forced, Date date, cDBRegionsProperties.iSyncCallback callback) {
        this.forced = forced;
        this.date = date;
        this.callback = callback;
    }

    /**
     * Progress steps from the request are ignored.
     */
    @Override
    public void onStep(String step) {

    }

    @Override
    public void onFinished(Object task, cRestfulBase.RequestResultStatus returnStatus, Object data) {
        switch (returnStatus) {
            case Error:
                if (callback != null) callback.finished();
        	    break;
            case Successful: {
                // Posted to the main looper because the progress dialog is a UI object. Inside the
                // lambda, this still refers to this callback instance, which each worker receives.
                new Handler(Looper.getMainLooper()).post(() -> {
                    ProgressDialog dialog = null;
                    if (!forced) {

                        try {
                            dialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(),
                                    psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                                    psCommon.INSTANCE.getMasterLanguageString("PleaseWaitRegionProperties___"),
                                    psCommon.currentPragma.indeterminateColor);
                        } catch (Exception ex) {
                            // If the dialog cannot be built, the worker still runs and is given a
                            // null dialog.
                            dialog = null;
                        }

                        RegionPropertiesSyncWithDialogThread workerThread = new RegionPropertiesSyncWithDialogThread(this, data, date, dialog, callback);
                        workerThread.start();
                    } else {
                        RegionPropertiesSyncThread workerThread = new RegionPropertiesSyncThread(this, data, date, callback);
                        workerThread.start();
                    }
                });
                break;
            }
        }
    }
}
