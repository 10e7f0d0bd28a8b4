/*
 * Turns the outcome of a fiscal signing attempt for one sale ticket into the next step of the
 * payment flow. The constructor stores the ticket, payment, flag, index, struct and owning
 * cFastPayment. processed either continues straight to continueFinalizePostFiscal or shows a
 * non-modal dialog, and the dialog's answer goes to one of the resolve or finish methods. On a
 * positive answer those methods retry through continueFinalizePreFiscal; otherwise they roll the
 * fiscal fields back on both the passed ticket and outer.TICKET, or keep the number and hand the
 * document off. The resolve and finish methods run their continuations on the Android main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruDocument;

public class FiscalizeCallback implements cSignatureSkeleton.iFiscalizeCallback {
    final sdTicket saleTicket;
    final sdTicketPayment ticketPayment;
    /**
     * Passed as the dialog-result argument of continueFinalizePostFiscal when fiscalization
     * succeeds.
     */
    final Boolean flag;
    final Integer index;
    final cTicket.PaymentStructCommon paymentStruct;
    /**
     * Owning payment screen, which supplies the context for every dialog, the shared TICKET header
     * that is rolled back on failure, and the continuation methods.
     */
    final cFastPayment outer;

    public FiscalizeCallback(cFastPayment outer, sdTicket saleTicket, sdTicketPayment ticketPayment, Boolean flag, Integer index, cTicket.PaymentStructCommon paymentStruct) {
        this.saleTicket = saleTicket;
        this.ticketPayment = ticketPayment;
        this.flag = flag;
        this.index = index;
        this.paymentStruct = paymentStruct;
        this.outer = outer;
    }

    @Override
    public void processed(cSignatureSkeleton.FiscalizeResult result, String serverResponse) {
        // Only four results are handled. Any other value leaves the switch without a dialog or a
        // continuation, so this callback takes no further step. Switching on a null result throws
        // NullPointerException.
        switch (result) {
            case FiscalizedOK:
                // Copies the signed header's series, fiscal register and number into the instance
                // returned by cTicket.getzTicket() before any engine-specific step runs.
                cTicket.getzTicket().ForceFiscalNumber(saleTicket.GetCabecera().getSerieFiscal(),
                        saleTicket.GetCabecera().getCajaFiscal(),
                        saleTicket.GetCabecera().getNumfiscal());
                // Only the Chile engine has an extra step; every other engine goes straight to the
                // post-fiscal continuation below.
                switch (cTicket.getFiscalEngineInternal()) {
                    case Chile:
                        if (saleTicket!=null && saleTicket.GetInfoExtraTicket()!=null) {
                            sdTicketInfoExtra infoExtra = saleTicket.GetInfoExtraTicket("CLOUD_FOLIOS");
                            if (infoExtra!=null && infoExtra.getValor()!=null) {
                                try {
                                    // The CLOUD_FOLIOS value is parsed as a double. A value that
                                    // cannot be parsed throws, and the empty catch swallows it, so
                                    // the warning is skipped and the sale still continues.
                                    double folios = Double.valueOf(infoExtra.getValor());
                                    // Warns at every tenth remaining folio below 200. For example,
                                    // "150" gives 150 < 200 and 150 % 10 == 0, so the alert shows.
                                    // "155" fails the modulus and "200" fails the bound, so
                                    // neither does. A fractional value such as "150.5" also fails
                                    // the modulus.
                                    if ((folios<200) && (folios % 10==0)) {
                                        // The raw string, not the parsed number, fills the
                                        // placeholder in the LOW_REMAINING_FOLIOS text.
                                        inoutMessageBox message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), String.format(cComponentsCommon.INSTANCE.getMasterLanguageString("LOW_REMAINING_FOLIOS"), infoExtra.getValor()), outer.context);
                                        message.setKind(pEnum.MessageKind.Alert);
                                        // The continuation below is called right after this call
                                        // returns, without waiting for the user to close the
                                        // warning.
                                        message.RunNoModal();
                                    }
                                } catch (Exception ignored) {}
                            }
                        }
                        break;
                }

                outer.continueFinalizePostFiscal(ticketPayment, flag, index, paymentStruct, saleTicket);
                break;
            case ServerNotFound:
                // Declared inside this case but still in scope for the later case labels, because
                // the whole switch body is one block; each case assigns it before use.
                inoutMessageBox message;
                final String strDescription = serverResponse;

                // Engines that can sign asynchronously get the retry wording and a listener
                // object. Other engines get the must-retry wording and an inline listener.
                if (cSignatureSkeleton.canSignAsync(cCommon.getFiscalEngineInternal())) {
                    // When the server response is present, it is placed between the error line and
                    // the retry line, separated by blank lines.
                    if (strDescription != null)
                        message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + strDescription + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER_RETRY"), outer.context);
                    else
                        message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER_RETRY"), outer.context);
                    message.setKind(pEnum.MessageKind.Question);
                    message.setOnDialogResult(new FiscalMainThreadDialogListener(this));
                    message.RunNoModal();

                } else {
                    if (strDescription != null)
                        message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + strDescription + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_MUST_RETRY"), outer.context);
                    else
                        message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_MUST_RETRY"), outer.context);

                    // For engines that cannot be cancelled, the No button text is set to the
                    // "*HIDE*" marker; otherwise it is left as the message box sets it.
                    if (!cSignatureSkeleton.canBeCancelled(cCommon.getFiscalEngineInternal())) message.setTextNo("*HIDE*");

                    message.setKind(pEnum.MessageKind.Question);
                    message.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean resultdialog) {
                            // Hands the answer and the fields this callback stored to
                            // resolveServerNotFoundDialogImpl, which decides between retry and
                            // rollback.
                            resolveServerNotFoundDialogImpl(ticketPayment, index, paymentStruct,
                                    saleTicket, sender, resultdialog);
                        }
                    });

                    message.RunNoModal();
                }
                break;
            case FiscalizationError:
                final String strDescription2 = serverResponse;

                // Same split as for ServerNotFound, but with the fiscalization-error wording and
                // FiscalConfirmDialogListener on the asynchronous branch.
                if (cSignatureSkeleton.canSignAsync(cCommon.getFiscalEngineInternal())) {
                    if (strDescription2 != null)
                        message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + strDescription2 + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_RETRY"), outer.context);
                    else
                        message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_RETRY"), outer.context);
                    message.setKind(pEnum.MessageKind.Question);
                    message.setOnDialogResult(new FiscalConfirmDialogListener(this));
                    message.RunNoModal();

                } else {
                    if (strDescription2 != null)
                        message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + strDescription2 + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_MUST_RETRY"), outer.context);
                    else
                        message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_MUST_RETRY"), outer.context);

                    if (!cSignatureSkeleton.canBeCancelled(cCommon.getFiscalEngineInternal())) message.setTextNo("*HIDE*");

                    message.setKind(pEnum.MessageKind.Question);
                    message.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean dialogResult) {
                            // Routes the answer to resolveFiscalErrorDialogImpl together with the
                            // fields this callback stored.
                            resolveFiscalErrorDialogImpl(ticketPayment, index, paymentStruct,
                                    saleTicket, sender, dialogResult);
                        }
                    });

                    message.RunNoModal();
                }
                break;
            case ReceiptIsNull:
                // Receipt-null dialogs are alerts rather than questions, and they carry no server
                // text.
                if (cSignatureSkeleton.canSignAsync(cCommon.getFiscalEngineInternal())) {
                    message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT"), outer.context);
                    message.setKind(pEnum.MessageKind.Alert);
                    // On asynchronous engines the No button is set to the "*SHOW*" marker. The
                    // answer goes to finishReceiptNullDialogImpl, whose negative branch keeps the
                    // fiscal number instead of rolling it back.
                    message.setTextNo("*SHOW*");
                    message.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean resultdialog) {
                            finishReceiptNullDialogImpl(ticketPayment, index, paymentStruct,
                                    saleTicket, sender, resultdialog);
                        }
                    });
                    message.RunNoModal();
                } else {
                    message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT"), outer.context);
                    message.setKind(pEnum.MessageKind.Alert);
                    // On the other engines the answer goes to resolveReceiptNullFallbackImpl,
                    // which rolls back on a negative answer.
                    if (!cSignatureSkeleton.canBeCancelled(cCommon.getFiscalEngineInternal())) message.setTextNo("*HIDE*");
                    message.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean dialogResult) {
                            resolveReceiptNullFallbackImpl(ticketPayment, index, paymentStruct,
                                    saleTicket, sender, dialogResult);
                        }
                    });

                    message.RunNoModal();
                }
                break;
        }

    }

    // Retry on a positive answer; otherwise clear the fiscal data and leave the ticket pending.
    void resolveFiscalErrorDialogImpl(sdTicketPayment payment, Integer paymentIndex, cTicket.PaymentStructCommon struct,
            sdTicket ticket, Object sender, Boolean dialogResult) {
        // dialogResult is unboxed here, so a null answer throws NullPointerException. On retry,
        // true is passed on as the dialog result of continueFinalizePreFiscal.
        if (dialogResult) {
            // The retry runs inline when already on the main thread. Otherwise it is posted to the
            // main looper, and this method returns before the retry starts.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                outer.continueFinalizePreFiscal(payment, dialogResult, paymentIndex, struct, ticket);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> outer.continueFinalizePreFiscal(payment, dialogResult, paymentIndex, struct, ticket));
            return;
        }
        // Rollback clears the fiscal register, number, charge date and charging user on the passed
        // ticket, then repeats the same clearing on outer.TICKET. The number becomes null while
        // the text fields become empty strings.
        ticket.GetCabecera().setCajaFiscal("");
        ticket.GetCabecera().setNumfiscal(null);
        ticket.GetCabecera().setFechaCobro("");
        ticket.GetCabecera().setUsuarioCobro("");
        ticket.GetCabecera().setUsuarioCobro_Nombre("");
        // Only outer.TICKET gets the "P" state; the passed ticket's state is left as it was.
        outer.TICKET.GetCabecera().setEstado("P");
        outer.TICKET.GetCabecera().setCajaFiscal("");
        outer.TICKET.GetCabecera().setNumfiscal(null);
        outer.TICKET.GetCabecera().setFechaCobro("");
        outer.TICKET.GetCabecera().setUsuarioCobro("");
        outer.TICKET.GetCabecera().setUsuarioCobro_Nombre("");
        // Ends with CobroRapidoListener(false), called inline on the main thread or posted to it
        // from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            outer.CobroRapidoListener(false);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> outer.CobroRapidoListener(false));
    }

    // Retry on a positive answer; otherwise clear the fiscal data and leave the ticket pending.
    void resolveServerNotFoundDialogImpl(sdTicketPayment payment, Integer paymentIndex, cTicket.PaymentStructCommon struct,
            sdTicket ticket, Object sender, Boolean dialogResult) {
        // Same retry and rollback steps as resolveFiscalErrorDialogImpl, and likewise a null
        // answer throws on unboxing.
        if (dialogResult) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                outer.continueFinalizePreFiscal(payment, dialogResult, paymentIndex, struct, ticket);
                return;
            }
            // Posts a ContinuePreFiscalRunnable rather than a lambda. It reaches the same
            // continueFinalizePreFiscal through this callback's outer field, with the same
            // arguments.
            new Handler(Looper.getMainLooper()).post(new ContinuePreFiscalRunnable(this, payment, dialogResult, paymentIndex, struct, ticket));
            return;
        }
        ticket.GetCabecera().setCajaFiscal("");
        ticket.GetCabecera().setNumfiscal(null);
        ticket.GetCabecera().setFechaCobro("");
        ticket.GetCabecera().setUsuarioCobro("");
        ticket.GetCabecera().setUsuarioCobro_Nombre("");
        // As in the other rollbacks, the "P" state is set only on outer.TICKET.
        outer.TICKET.GetCabecera().setEstado("P");
        outer.TICKET.GetCabecera().setCajaFiscal("");
        outer.TICKET.GetCabecera().setNumfiscal(null);
        outer.TICKET.GetCabecera().setFechaCobro("");
        outer.TICKET.GetCabecera().setUsuarioCobro("");
        outer.TICKET.GetCabecera().setUsuarioCobro_Nombre("");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            outer.CobroRapidoListener(false);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> outer.CobroRapidoListener(false));
    }

    // Retry on a positive answer; otherwise keep the fiscal number and queue the document for later signing.
    void finishReceiptNullDialogImpl(sdTicketPayment payment, Integer paymentIndex, cTicket.PaymentStructCommon struct,
            sdTicket ticket, Object sender, Boolean dialogResult) {
        // When already on the main thread, the whole decision runs inline. Otherwise
        // finishReceiptNullOnMainThread repeats the same steps after being posted, so the two
        // bodies must be kept in step.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            psCommon.INSTANCE.getContext();
            // A positive answer retries fiscalization; a null answer throws on unboxing.
            if (dialogResult) {
                outer.continueFinalizePreFiscal(payment, dialogResult, paymentIndex, struct, ticket);
                return;
            }
            // The header's series, register and number are forced into the cTicket instance, just
            // as after a successful signing.
            cTicket.getzTicket().ForceFiscalNumber(ticket.GetCabecera().getSerieFiscal(),
                    ticket.GetCabecera().getCajaFiscal(),
                    ticket.GetCabecera().getNumfiscal());
            // A fresh signature object for the current engine decides the hand-off. Non-cloud
            // signing queues the ticket through cEnqueuePendingPeruDocument, while cloud signing
            // marks its cloud status Disabled without the final flag.
            if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud()) {
                cEnqueuePendingPeruDocument.add(ticket, true);
            } else {
                cTicket.getzTicket().updateTicketCloudStatus(ticket, cTicket.ReceiptCloudStatus.Disabled, false);
            }
            // The flow then continues as if the ticket were fiscalized, with false passed as the
            // dialog result.
            outer.continueFinalizePostFiscal(payment, dialogResult, paymentIndex, struct, ticket);
            return;
        }
        // The posted lambda captures the arguments, so the main thread sees the same payment,
        // index, struct and ticket.
        new Handler(Looper.getMainLooper()).post(() -> finishReceiptNullOnMainThread(dialogResult, payment, paymentIndex, struct, ticket));
    }

    /**
     * Main-thread body of finishReceiptNullDialogImpl, run after posting. It performs the same
     * retry, number forcing, hand-off and post-fiscal continuation.
     */
    void finishReceiptNullOnMainThread(Boolean dialogResult, sdTicketPayment payment, Integer paymentIndex,
            cTicket.PaymentStructCommon struct, sdTicket ticket) {
        psCommon.INSTANCE.getContext();
        if (dialogResult) {
            outer.continueFinalizePreFiscal(payment, dialogResult, paymentIndex, struct, ticket);
            return;
        }
        cTicket.getzTicket().ForceFiscalNumber(ticket.GetCabecera().getSerieFiscal(),
                ticket.GetCabecera().getCajaFiscal(),
                ticket.GetCabecera().getNumfiscal());
        if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud()) {
            cEnqueuePendingPeruDocument.add(ticket, true);
        } else {
            cTicket.getzTicket().updateTicketCloudStatus(ticket, cTicket.ReceiptCloudStatus.Disabled, false);
        }
        outer.continueFinalizePostFiscal(payment, dialogResult, paymentIndex, struct, ticket);
    }

    // Retry on a positive answer; otherwise clear the fiscal data and leave the ticket pending.
    void resolveReceiptNullFallbackImpl(sdTicketPayment payment, Integer paymentIndex, cTicket.PaymentStructCommon struct,
            sdTicket ticket, Object sender, Boolean dialogResult) {
        // Same retry and rollback steps as resolveFiscalErrorDialogImpl, used for engines without
        // asynchronous signing when the receipt is null.
        if (dialogResult) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                outer.continueFinalizePreFiscal(payment, dialogResult, paymentIndex, struct, ticket);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> outer.continueFinalizePreFiscal(payment, dialogResult, paymentIndex, struct, ticket));
            return;
        }
        ticket.GetCabecera().setCajaFiscal("");
        ticket.GetCabecera().setNumfiscal(null);
        ticket.GetCabecera().setFechaCobro("");
        ticket.GetCabecera().setUsuarioCobro("");
        ticket.GetCabecera().setUsuarioCobro_Nombre("");
        outer.TICKET.GetCabecera().setEstado("P");
        outer.TICKET.GetCabecera().setCajaFiscal("");
        outer.TICKET.GetCabecera().setNumfiscal(null);
        outer.TICKET.GetCabecera().setFechaCobro("");
        outer.TICKET.GetCabecera().setUsuarioCobro("");
        outer.TICKET.GetCabecera().setUsuarioCobro_Nombre("");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            outer.CobroRapidoListener(false);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> outer.CobroRapidoListener(false));
    }
}
