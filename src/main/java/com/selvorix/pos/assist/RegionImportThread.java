/*
 * Worker thread that imports a downloaded region into the local tables, starting with taxes. From
 * there importRegionData chains through payment methods, currencies and receipt kinds, then calls
 * back. The progress dialog, context and caller callback are read from the RegionDownloadCallback
 * that created the thread. The result is posted to the main looper, where showResultMessage closes
 * the dialog and shows an information or alert message. That message's listener then forwards
 * completion to the caller.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.cloud.commons.structs.cRegion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

class RegionImportThread extends Thread {
    private final RegionDownloadCallback outer;
    private final Object payload;

    RegionImportThread(final RegionDownloadCallback callback, final Object region) {
        this.outer = callback;
        this.payload = region;
    }

    /**
     * Must run on the main thread, because it dismisses the dialog and shows a message, and
     * postResult makes sure of that. Both branches close the progress dialog before showing their
     * message.
     */
    private void showResultMessage(boolean success, ProgressDialog dialog, Context context, final com.selvorix.pos.assist.aRegions.CompletionCallback callback) {
        if (success) {
            dialog.dismiss();
            fpGatewayMessage message = new fpGatewayMessage(context);
            message.setKind(pEnum.MessageKind.Information);
            message.setMessage(cCommon.getLanguageString(R.string.Se_han_generado_las_tablas_de_impuestos__formas_de_pago_y_divisas));
            message.setExtendedInfo("");
            message.setOnDialogResult(new ImportSuccessListener(this, callback));
            message.RunNoModal();
        } else {
            dialog.dismiss();
            fpGatewayMessage errorMessage = new fpGatewayMessage(context);
            errorMessage.setKind(pEnum.MessageKind.Alert);
            errorMessage.setMessage(cCommon.getLanguageString(R.string.Error_procesando_region));
            errorMessage.setExtendedInfo("");
            errorMessage.setOnDialogResult(new ImportErrorListener(this, callback));
            errorMessage.RunNoModal();
        }
    }

    private void postResult(ProgressDialog dialog, Context context, final com.selvorix.pos.assist.aRegions.CompletionCallback callback, boolean success) {
        final RegionImportThread self = this;
        // A Handler on the main looper moves the UI work off this worker thread, and the lambda
        // carries the dialog, context, callback and flag along with it.
        new Handler(Looper.getMainLooper()).post(() -> self.showResultMessage(success, dialog, context, callback));
    }

    @Override
    public void run() {
        final RegionImportThread self = this;
        final ProgressDialog dialog = outer.dialog;
        final Context context = outer.context;
        final com.selvorix.pos.assist.aRegions.CompletionCallback callback = outer.callback;
        // Index 0 starts the tax step, which clears and refills its table. Because
        // importRegionData recurses synchronously, the lambda runs on this worker thread at the
        // end of the receipt-kind step.
        aRegions.importRegionData((cRegion)payload, com.selvorix.pos.assist.aRegions.RegionDataKind.Taxes, 0, success -> self.postResult(dialog, context, callback, success));
    }
}
