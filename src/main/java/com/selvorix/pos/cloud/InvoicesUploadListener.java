/*
 * Tracks an invoice upload on a plain ProgressDialog. Every onSending posts a caption built from
 * the user id and the invoice date. When the upload ends, an OK message is posted only on success,
 * and the dialog is dismissed regardless.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.os.Handler;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.process.SendReceiptToCloud;
import com.selvorix.pos.cCommon;

public class InvoicesUploadListener implements SendReceiptToCloud.IGenerateInvoices {
    public final pCloudMainActivity activity;
    public final Handler handler;
    public final ProgressDialog dialog;

    public InvoicesUploadListener(pCloudMainActivity activity,
                                  Handler handler,
                                  ProgressDialog dialog) {
        this.activity = activity;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onFinished(boolean success) {
        // The OK message is posted only when the send succeeded.
        if (success) {
            handler.post(this::showOkMessage);
        }
        // Dismissed without going through the handler, so the dialog closes on the reporting
        // thread even when the send failed.
        dialog.dismiss();
    }

    @Override
    public void onSending(String userId, String date) {
        // The language pattern takes two arguments, the user id first and the date second. The
        // date is parsed by pBasics as given, with no time suffix, then formatted day-month-year
        // for the user's culture.
        handler.post(() ->
                dialog.setMessage(
                        String.format(
                                cCommon.getLanguageString(
                                        "SENDING_INVOICE_NUMBER_DATE_TO_FACTORYCLOUD"
                                ),
                                userId,
                                pBasics.getStringFromDateDDMMYYYYCulture(
                                        pBasics.getDateFromField(date)
                                )
                        )
                )
        );
    }

    /**
     * Uses master-language strings for both the title and the body.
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
