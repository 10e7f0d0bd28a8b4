/*
 * Background thread that replaces the stored allergens with the downloaded array and records the
 * sync date under CAJA/LASTALLERGENSSYNC. It then posts back to the main thread to dismiss the
 * progress dialog and signal completion.
 */
package com.selvorix.pos.database;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.structs.cAllergen;

import java.util.Date;

public class AllergenSyncThread extends Thread {

    private final AllergenSyncCallback owner;
    private final Object data;
    private final Date date;
    private final ProgressDialog dialog;
    private final cDBAllergens.iSyncCallback syncCallback;

    public AllergenSyncThread(final AllergenSyncCallback owner, final Object data, final Date d, final ProgressDialog dialog, final cDBAllergens.iSyncCallback callback) {
        this.owner = owner;
        this.data = data;
        this.date = d;
        this.dialog = dialog;
        this.syncCallback = callback;
    }

    @Override
    public void run() {

        // data is cast to a cAllergen array here; any other type throws ClassCastException, and
        // then the dialog and callback are never reached.
        cDBAllergens.replaceAllergens((cAllergen [])data);
        // The saved date is the one captured when the sync began, so the next incremental check
        // asks for changes since that start.
        fpConfigData.setConfig("CAJA", "LASTALLERGENSSYNC", pBasics.getStrDateFromDate(date));

        new Handler(Looper.getMainLooper()).post(
                () -> {

                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }


                    if (syncCallback != null) syncCallback.finished();
                }

        );

    }

}
