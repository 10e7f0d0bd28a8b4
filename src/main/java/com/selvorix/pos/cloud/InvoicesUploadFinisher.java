/*
 * Reports an invoice upload on a plain ProgressDialog. Each onSending posts a caption with the
 * invoice user id and its date. onFinished posts an OK message when successful and dismisses the
 * dialog in either case.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.os.Handler;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.process.SendReceiptToCloud;
import com.selvorix.pos.cCommon;

public class InvoicesUploadFinisher implements
        SendReceiptToCloud.IGenerateInvoices {

    public final pCloudMainActivity activity;
    public final Handler handler;
    public final ProgressDialog dialog;

    public InvoicesUploadFinisher(
            pCloudMainActivity activity,
            Handler handler,
            ProgressDialog dialog) {
        this.activity = activity;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onFinished(boolean success) {
        // The OK message is posted only when success is true.
        if (success) {
            handler.post(this::showOkMessage);
        }
        // Runs directly on the calling thread and also on failure, where no message is posted.
        dialog.dismiss();
    }

    @Override
    public void onSending(String userId, String date) {
        // The user id fills the first slot of the language pattern and the formatted date the
        // second. Unlike the daily-sales listeners, the date string is parsed exactly as passed,
        // with no time appended.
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
     * Posted through the handler only on success, so it runs after the dialog is already
     * dismissed.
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
