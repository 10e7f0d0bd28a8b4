/*
 * Shows invoice upload progress on a plain ProgressDialog. onSending posts a caption with the user
 * id and the formatted date. onFinished posts an OK message when the upload succeeded and
 * dismisses the dialog either way.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.os.Handler;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.process.SendReceiptToCloud;
import com.selvorix.pos.cCommon;

public class InvoicesUploadNotifier implements
        SendReceiptToCloud.IGenerateInvoices {

    public final pCloudMainActivity activity;
    public final Handler handler;
    public final ProgressDialog dialog;

    public InvoicesUploadNotifier(
            pCloudMainActivity activity,
            Handler handler,
            ProgressDialog dialog) {

        this.activity = activity;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onFinished(boolean success) {
        // The OK message is posted only when the upload succeeded.
        if (success) {
            handler.post(this::showOkMessage);
        }
        // Called directly rather than posted, and reached on failure too, so the dialog never
        // stays open after completion.
        dialog.dismiss();
    }

    @Override
    public void onSending(String userId, String date) {
        // The date string is parsed as passed, without a time suffix, then formatted
        // day-month-year in the user's culture. The user id and formatted date fill the pattern in
        // that order.
        handler.post(() ->
                dialog.setMessage(String.format(
                        cCommon.getLanguageString(
                                "SENDING_INVOICE_NUMBER_DATE_TO_FACTORYCLOUD"),
                        userId,
                        pBasics.getStringFromDateDDMMYYYYCulture(
                                pBasics.getDateFromField(date))))
        );
    }

    /**
     * Runs on the handler's thread after the dialog is gone.
     */
    private void showOkMessage() {
        pMessage.ShowMessage(
                activity,
                cComponentsCommon.INSTANCE
                        .getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE
                        .getMasterLanguageString("INVOICES_SENT_FACTORYCLOUD_OK")
        );
    }
}
