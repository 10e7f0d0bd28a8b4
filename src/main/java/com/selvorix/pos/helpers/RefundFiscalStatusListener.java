/*
 * Reacts to the fiscalization status reported before a refund and chooses, on whatever thread the
 * callback arrives on, between the refund confirmation and a device failure message. OK and
 * WARNING both lead to the question, and any other status leads to the
 * DISPOSITIVO_FISCAL_NO_CONECTADO_ABONO message. Off the main looper, the work goes to
 * RefundQuestionRunnable or RefundFiscalDeviceMessageRunnable through a main-looper Handler. Every
 * busyDialog change in this listener is made under cSearchReceipts.LOCK.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class RefundFiscalStatusListener implements cPrintParser.OnFiscalizeStatus {

    public final SearchReceiptsActionListener actionListener;

    public RefundFiscalStatusListener(SearchReceiptsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onStatus(Transmission.Status status) {
        // WARNING counts as success here, so a warning status still lets the user confirm the
        // refund.
        if ((status == Transmission.Status.OK) || (status == Transmission.Status.WARNING)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                synchronized (cSearchReceipts.LOCK) {
                    if ((this.actionListener.searchReceipts.busyDialog != null))
                        inoutBusy.destroy(this.actionListener.searchReceipts.busyDialog);

                    this.actionListener.searchReceipts.busyDialog = null;
                }
                pQuestion.RunNoModal(
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("¿Desea realmente abonar este ticket?."),
                        cCore.INSTANCE.getContext(),
                        new RefundDialogResultHandler(this));
            } else {
                // On a background thread the busy dialog is removed at once, and only the question
                // is deferred to the main looper.
                synchronized (cSearchReceipts.LOCK) {
                    if ((this.actionListener.searchReceipts.busyDialog != null))
                        inoutBusy.destroy(this.actionListener.searchReceipts.busyDialog);

                    this.actionListener.searchReceipts.busyDialog = null;
                }
                new Handler(Looper.getMainLooper())
                    .post(new RefundQuestionRunnable(this));
            }
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                synchronized (cSearchReceipts.LOCK) {
                    if ((this.actionListener.searchReceipts.busyDialog != null))
                        inoutBusy.destroy(this.actionListener.searchReceipts.busyDialog);

                    this.actionListener.searchReceipts.busyDialog = null;
                }
                // Only the failure path clears processingActive; after the question, the flag
                // stays set until RefundDialogResultHandler or RefundQuestionResultHandler handles
                // the answer.
                this.actionListener.searchReceipts.processingActive = false;

                pMessage.ShowMessage(
                    this.actionListener.searchReceipts.getContext(),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO_ABONO"));
            } else {
                // On failure off the main thread nothing is touched here; the runnable does the
                // dialog cleanup, the flag reset and the message.
                new Handler(Looper.getMainLooper())
                    .post(new RefundFiscalDeviceMessageRunnable(this));
            }
        }
    }
}
