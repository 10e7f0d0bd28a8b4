/*
 * Turns a fiscalization result into the next step of voiding a receipt, running on the main thread
 * after FiscalizeCallback posts it. Each handled case first removes the receipt screen's busy
 * dialog under cSearchReceipts.LOCK. Success goes straight on to doVoid_InternalPostFiscal. The
 * three failure cases show a question or alert box whose answer goes to a separate result class,
 * which either retries doVoid_InternalPreFiscal or continues past fiscalization. The dialog text
 * and handler depend on whether the current fiscal engine can sign asynchronously.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;

public class FiscalizeResultTask implements Runnable {
    public final FiscalizeCallback callback;
    public final cSignatureSkeleton.FiscalizeResult result;
    public final String message;

    public FiscalizeResultTask(FiscalizeCallback callback, cSignatureSkeleton.FiscalizeResult result, final String message) {
        this.callback = callback;
        this.result = result;
        this.message = message;
    }

    @Override
    public void run() {
        // Only four results are handled; any other value leaves the switch without touching the
        // busy dialog or the void.
        switch (result) {
            case FiscalizedOK: {
                // busyDialog is shared with cSearchReceipts and is read and cleared under its
                // LOCK; it is set to null after destroy so the null check stops the same dialog
                // being destroyed twice.
                synchronized (cSearchReceipts.LOCK) {
                    if (callback.receipts.busyDialog != null) inoutBusy.destroy(callback.receipts.busyDialog);
                    callback.receipts.busyDialog = null;
                }
                // Fiscalization succeeded, so the void moves straight to its post-fiscal step with
                // the same three tickets that started it.
                callback.receipts.doVoid_InternalPostFiscal(callback.currentTicket,callback.newTicket,callback.cloudTicket);
            }
            break;
            case FiscalizationError: {
                synchronized (cSearchReceipts.LOCK) {
                    if (callback.receipts.busyDialog != null) inoutBusy.destroy(callback.receipts.busyDialog);
                    callback.receipts.busyDialog = null;
                }
                // With an engine that can sign asynchronously, the user is given a choice and the
                // failure need not stop the void; otherwise the text ends with the MUST_RETRY
                // string and a different handler takes the answer.
                if (cSignatureSkeleton.canSignAsync(cCommon.getFiscalEngineInternal())) {
                    inoutMessageBox message1;

                    // The engine's detail text, when present, sits between the error and retry
                    // strings with a blank line on each side: for the message "timeout" the body
                    // reads ERROR_FISCALIZING_RECEIPT, blank line, timeout, blank line,
                    // ERROR_FISCALIZING_RECEIPT_RETRY, each as translated. When it is null it is
                    // left out, so no empty gap appears.
                    if (message != null) {
                        message1 = new inoutMessageBox(
                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + message + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_RETRY"),
                                callback.receipts.getContext());
                    } else {
                        message1 = new inoutMessageBox(
                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_RETRY"),
                                callback.receipts.getContext());
                    }
                    message1.setKind(pEnum.MessageKind.Question);
                    // VoidMainThreadResultHandler receives the answer; it holds this task and so
                    // reaches the tickets through callback.
                    message1.setOnDialogResult(new VoidMainThreadResultHandler(this));
                    message1.RunNoModal();
                } else {
                    inoutMessageBox message1;

                    if (message != null) {
                        message1 = new inoutMessageBox(
                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + message + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_MUST_RETRY"),
                                callback.receipts.getContext());
                    } else {
                        message1 = new inoutMessageBox(
                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_MUST_RETRY"),
                                callback.receipts.getContext());
                    }
                    // The No text is set to the *HIDE* marker only when the engine reports that it
                    // cannot be cancelled; otherwise the dialog keeps its default No text.
                    if (!cSignatureSkeleton.canBeCancelled(cCommon.getFiscalEngineInternal())) message1.setTextNo("*HIDE*");
                    message1.setKind(pEnum.MessageKind.Question);
                    // VoidPreFiscalDialogHandler receives the answer in this non-async case.
                    message1.setOnDialogResult(new VoidPreFiscalDialogHandler(this));
                    message1.RunNoModal();
                }
            }
            break;
            // The server could not be reached; the dialog is built the same way as for
            // FiscalizationError, but with the ERROR_CONTACTING_FISCALIZATION_SERVER strings.
            case ServerNotFound: {
                synchronized (cSearchReceipts.LOCK) {
                    if (callback.receipts.busyDialog != null) inoutBusy.destroy(callback.receipts.busyDialog);
                    callback.receipts.busyDialog = null;
                }
                if (cSignatureSkeleton.canSignAsync(cCommon.getFiscalEngineInternal())) {
                    inoutMessageBox message1;

                    if (message != null) {
                        message1 = new inoutMessageBox(
                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + message + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER_RETRY"),
                                callback.receipts.getContext());
                    } else {
                        message1 = new inoutMessageBox(
                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER_RETRY"),
                                callback.receipts.getContext());
                    }
                    message1.setKind(pEnum.MessageKind.Question);
                    // ServerErrorVoidDialogResult retries the pre-fiscal step on Yes; on No it
                    // queues the documents or disables the ticket's cloud status, then carries on
                    // with the post-fiscal step.
                    message1.setOnDialogResult(new ServerErrorVoidDialogResult(this));
                    message1.RunNoModal();
                } else {
                    inoutMessageBox message1;

                    if (message != null) {
                        // The non-async server text reuses ERROR_FISCALIZING_RECEIPT_MUST_RETRY as
                        // its closing line rather than a server-specific string.
                        message1 = new inoutMessageBox(
                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + message + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_MUST_RETRY"),
                                callback.receipts.getContext());
                    } else {
                        message1 = new inoutMessageBox(
                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_MUST_RETRY"),
                                callback.receipts.getContext());
                    }
                    if (!cSignatureSkeleton.canBeCancelled(cCommon.getFiscalEngineInternal())) message1.setTextNo("*HIDE*");
                    message1.setKind(pEnum.MessageKind.Question);
                    // ServerErrorDialogResult acts only on Yes, retrying the pre-fiscal step; No
                    // leaves the void where it stopped.
                    message1.setOnDialogResult(new ServerErrorDialogResult(this));
                    message1.RunNoModal();
                }
            }
            break;
            // No receipt came back to sign, so the engine's message is not shown here, only
            // ERROR_FISCALIZING_RECEIPT, and the box is an Alert rather than a Question.
            case ReceiptIsNull: {
                synchronized (cSearchReceipts.LOCK) {
                    if (callback.receipts.busyDialog != null) inoutBusy.destroy(callback.receipts.busyDialog);
                    callback.receipts.busyDialog = null;
                }
                if (cSignatureSkeleton.canSignAsync(cCommon.getFiscalEngineInternal())) {
                    inoutMessageBox message1 = new inoutMessageBox(
                            cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                            cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT"),
                            callback.receipts.getContext());
                    message1.setKind(pEnum.MessageKind.Alert);
                    // In the async case the No text is set to the *SHOW* marker, while the
                    // non-async case below may set *HIDE* instead.
                    message1.setTextNo("*SHOW*");
                    // ReceiptNullAlertDialogResult then chooses between a retry and carrying on
                    // past fiscalization.
                    message1.setOnDialogResult(new ReceiptNullAlertDialogResult(this));
                    message1.RunNoModal();
                } else {
                    inoutMessageBox message1 = new inoutMessageBox(
                            cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                            cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT"),
                            callback.receipts.getContext());
                    if (!cSignatureSkeleton.canBeCancelled(cCommon.getFiscalEngineInternal())) message1.setTextNo("*HIDE*");
                    message1.setKind(pEnum.MessageKind.Alert);
                    // ReceiptNullDialogResult retries on Yes and does nothing on No.
                    message1.setOnDialogResult(new ReceiptNullDialogResult(this));
                    message1.RunNoModal();
                }
            }
            break;
        }
    }
}
