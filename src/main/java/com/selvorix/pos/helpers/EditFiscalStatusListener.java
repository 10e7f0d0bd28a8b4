/*
 * Reacts to the fiscalization status reported before an edit and chooses, on whatever thread the
 * callback arrives on, between asking for confirmation and reporting a device failure. OK and
 * WARNING lead to the edit confirmation question, and every other status leads to the
 * DISPOSITIVO_FISCAL_NO_CONECTADO_ABONO message. Off the main looper, the UI work goes to
 * EditQuestionRunnable or EditFiscalDeviceMessageRunnable through a main-looper Handler, and those
 * runnables keep this listener to reach searchReceipts. Every change this listener makes to
 * busyDialog happens under cSearchReceipts.LOCK.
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

public class EditFiscalStatusListener  implements cPrintParser.OnFiscalizeStatus {

    public final SearchReceiptsActionListener actionListener;

    public EditFiscalStatusListener(SearchReceiptsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onStatus(Transmission.Status status) {
        // WARNING is handled exactly like OK, so a warning still lets the user confirm the edit.
        if ((status == Transmission.Status.OK) || (status == Transmission.Status.WARNING)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                synchronized (cSearchReceipts.LOCK) {
                    if ((this.actionListener.searchReceipts.busyDialog != null))
                        inoutBusy.destroy(this.actionListener.searchReceipts.busyDialog);

                    this.actionListener.searchReceipts.busyDialog = null;
                }
                pQuestion.RunNoModal(
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("desea_realmente_editar_este_ticket"),
                        cCore.INSTANCE.getContext(),
                        new EditDialogResultHandler(this));
            } else {
                // Off the main thread the busy dialog is dropped here, before the post, and only
                // the question itself waits for the main looper.
                synchronized (cSearchReceipts.LOCK) {
                    if ((this.actionListener.searchReceipts.busyDialog != null))
                        inoutBusy.destroy(this.actionListener.searchReceipts.busyDialog);
                    this.actionListener.searchReceipts.busyDialog = null;
                }
                new Handler(Looper.getMainLooper())
                        .post(new EditQuestionRunnable(this));
            }
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                synchronized (cSearchReceipts.LOCK) {
                    if ((this.actionListener.searchReceipts.busyDialog != null))
                        inoutBusy.destroy(this.actionListener.searchReceipts.busyDialog);

                    this.actionListener.searchReceipts.busyDialog = null;
                }
                // processingActive is cleared only on this failure path; on the confirm path it
                // stays set until a dialog answer handler runs.
                this.actionListener.searchReceipts.processingActive = false;

                pMessage.ShowMessage(
                        this.actionListener.searchReceipts.getContext(),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO_ABONO"));
            } else {
                new Handler(Looper.getMainLooper())
                        .post(new EditFiscalDeviceMessageRunnable(this));
            }
        }
    }
}
