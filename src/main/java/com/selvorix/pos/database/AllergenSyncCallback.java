/*
 * Receives the result of a full allergen download and, on success, moves to the main thread to
 * show an indeterminate progress dialog and start an AllergenSyncThread that stores the data. On
 * error it only tells the sync callback that it has finished. The date and callback given to the
 * constructor are handed on unchanged to the thread, which dismisses the dialog and calls
 * finished() once the data is saved.
 */
package com.selvorix.pos.database;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.components.messages.ProgressDialogIndeterminate;

import java.util.Date;

public class AllergenSyncCallback implements cRestfulBase.RequestCallback {

    private final Date date;
    private final cDBAllergens.iSyncCallback syncCallback ;

    public AllergenSyncCallback(final Date d, final cDBAllergens.iSyncCallback callback) {
        super();
        this.date = d;
        this.syncCallback = callback;
    }

    @Override
    public void onStep(String stepName) {
        // Does nothing
    }

    @Override
    public void onFinished(Object request, cRestfulBase.RequestResultStatus resultStatus, Object data) {

        switch (resultStatus) {

            case Successful: {

                // The progress dialog is a UI object, so its creation is posted to the main looper
                // rather than run on the thread that delivers the request result.
                new Handler(Looper.getMainLooper()).post(
                        () -> showDialogAndStartSync(data, date, syncCallback)
                );

                break;
            }

            case Error: {
                if (syncCallback != null) syncCallback.finished();
                break;
            }
        }
    }

    private void showDialogAndStartSync(final Object data, final Date d, final cDBAllergens.iSyncCallback callback) {

        ProgressDialog mProgress = null;

        // If the dialog cannot be created, the exception is swallowed and a null dialog is passed
        // on; the thread checks for null before dismissing it, so the sync still runs without a
        // dialog.
        try {
            mProgress = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(),
                    psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                    psCommon.INSTANCE.getMasterLanguageString("PleaseWaitAllergens___"), psCommon.currentPragma.indeterminateColor);

        } catch (Exception ex) {
        }

        final Thread tmpThread = new AllergenSyncThread(this, data, d, mProgress, callback);

        tmpThread.start();

    }

    /**
     * Starts the same dialog-and-thread sequence through an existing instance, but runs it
     * directly on the calling thread instead of posting to the main looper as onFinished does.
     */
    public static void startSyncWithDialog(final AllergenSyncCallback owner, final Object data, final Date d, final cDBAllergens.iSyncCallback callback) {

        owner.showDialogAndStartSync(data, d, callback);
    }

}
