/*
 * Receives the result of a company download request and routes it by status. On success it moves
 * to the main thread, where postCallback picks a save thread: one with a progress dialog while
 * cDBOrderingCompanies is not initialized, one without afterwards. On error it calls the
 * completion callback at once without storing anything; any other status is ignored, so the
 * callback is then never called.
 */
package com.selvorix.pos.database;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.components.messages.ProgressDialogIndeterminate;

/**
 * Turns a company download result into storage plus a completion call.
 */
public class OrderingCompaniesSyncCallback implements RequestCallback {
    private final cDBOrderingCompanies.iSyncCallback callback;

    public OrderingCompaniesSyncCallback(cDBOrderingCompanies.iSyncCallback callback) {
        this.callback = callback;
    }

    /**
     * Step reports are ignored; only onFinished has an effect.
     */
    public void onStep(String step) {}

    public void onFinished(Object extraData, RequestResultStatus status, Object result) {
        switch (status) {
            case Error:
                // On error the callback runs on the request's thread, not posted to the main
                // thread.
                if (callback != null) callback.finished();
                break;
            case Successful:
                // Posted because the progress dialog must be created on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> postCallback(this, result, callback));
                break;
            default:
                break;
            }
        }

    private static void postCallback(final OrderingCompaniesSyncCallback adapter, final Object companies, final cDBOrderingCompanies.iSyncCallback callback) {
        // A dialog is shown only while not initialized; storing happens off the main thread either
        // way.
        if (!cDBOrderingCompanies.initialized) {
            psCommon instance = psCommon.INSTANCE;
            ProgressDialog dialog = ProgressDialogIndeterminate.newInstance(instance.getContext(), instance.getMasterLanguageString("Procesando____"), instance.getMasterLanguageString("PleaseWaitRegionProperties___"), psCommon.currentPragma.indeterminateColor);
            new OrderingCompaniesSaveWithDialog(adapter, companies, dialog, callback).start();
        } else {
            new OrderingCompaniesSaveWithoutDialog(adapter, companies, callback).start();
        }
    }

}
