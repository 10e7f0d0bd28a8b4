/*
 * Reacts to the gateway's answer to a payment void on the receipts screen. On Success or
 * PartialSuccess it copies the returned payment data into the matching voidPayments entry and the
 * payment, and registers the new reference. It then handles the voucher by the gateway's
 * printVoucherMode and resumes doVoid_Internal through a posted runnable. Any other result shows
 * ERROR_GATEWAY_VOID. voidPayments is shared with the screen and later read by
 * ConciliateAndSaveCallback.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

import java.io.IOException;

/**
 * Handles a gateway void result. It records the new payment info, prints or reprints the voucher,
 * and then continues with doVoid_Internal.
 */
public class VoidPaymentResultHandler implements cExporterPaymentSkeleton.OnExporterPaymentCallBack {
    public final cSearchReceipts outer;

    public VoidPaymentResultHandler(final cSearchReceipts outer) {
        this.outer = outer;
    }

    /**
     * Reprint callback. Whatever the reprint outcome, doVoid_Internal is resumed.
     */
    private void onPaymentCallback(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentSend, sdTicketPayment payment) {
        new Handler(Looper.getMainLooper()).post(new ProcessVoidAfterReprintRunnable(this));
    }

    @Override
    public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentSend, sdTicketPayment payment) {
        // Read before the switch. The GenericPrint branch parses it with Double.valueOf, so there
        // it must be numeric text.
        String paymentAmount = payment.getPAYMENT_AMOUNT();

        switch (paymentResult) {
            case Success:
            case PartialSuccess:
                cTicket.zTicket.VoidInfoPayment infoPaymentOrig = null;
                // Keeps the last entry whose original reference number equals the payment's
                // PAYMENT_ID. With no match, infoPaymentOrig stays null and nothing is copied.
                for (cTicket.zTicket.VoidInfoPayment infoPayment : this.outer.voidPayments) {
                    if (pBasics.isEquals(infoPayment.infopaymentOriginal.referenceNumber, payment.getPAYMENT_ID())) {
                        infoPaymentOrig = infoPayment;
                    }
                }
                // With no paymentSend, nothing is recorded, but the voucher and doVoid_Internal steps
                // still run.
                if (paymentSend != null) {
                    paymentSend.transactionAmount = payment.getPAYMENT_AMOUNT();
                    if (infoPaymentOrig != null) {
                        // The assignment inside the call creates a fresh infopaymentNew on the
                        // matched entry, and DuplicateInfoPayment then fills it from paymentSend.
                        cTicket.DuplicateInfoPayment(paymentSend, infoPaymentOrig.infopaymentNew = new cTicket.PaymentStructCommon());
                        infoPaymentOrig.infopaymentNew.onlyAuth = false;
                        cTicket.SaveInfoPaymentToPago(infoPaymentOrig.infopaymentNew, payment);
                        boolean found = false;
                        // Adds the new reference as an original unless an entry has it already.
                        // Example: originals 101 and 102, PAYMENT_ID 102 and new reference 205
                        // match 102, find no 205, and add an entry with original 205.
                        for (cTicket.zTicket.VoidInfoPayment evalPayment : this.outer.voidPayments) {
                            if (pBasics.isEquals(evalPayment.infopaymentOriginal.referenceNumber, infoPaymentOrig.infopaymentNew.referenceNumber))
                                found = true;
                        }
                        if (!found) {
                            cTicket.zTicket.VoidInfoPayment infoReg = cTicket.getzTicket().new VoidInfoPayment();
                            infoReg.infopaymentOriginal = new cTicket.PaymentStructCommon();
                            infoReg.infopaymentOriginal.referenceNumber = infoPaymentOrig.infopaymentNew.referenceNumber;
                            this.outer.voidPayments.add(infoReg);
                        }
                    }
                }


                // Without a gateway, there is no voucher step and doVoid_Internal goes ahead directly.
                if (dDevices.loadDevicePaymentGateway() != null) {
                    cExporterPaymentSkeleton payGateway = cExporterPaymentSkeleton.instantiatePayment(dDevices.loadDevicePaymentGateway().getDeviceModel().getDeviceCode(), dDevices.loadDevicePaymentGateway().getPort());

                    switch (payGateway.printVoucherMode()) {
                        case GenericPrint:
                            // A second instance is built just to ask mustPrintVoucher, and any
                            // answer but Never prints both voucher copies.
                            if (cExporterPaymentSkeleton.instantiatePayment(dDevices.loadDevicePaymentGateway().getDeviceModel().getDeviceCode(), dDevices.loadDevicePaymentGateway().getPort()).mustPrintVoucher() != pEnum.PrintVoucherEnum.Never) {
                                try {
                                    cTicket.getzTicket().PrintVoucher(this.outer.currentTicket, paymentSend, true, cTicket.voucherKindEnum.bothCopy, false, true, false, Double.valueOf(paymentAmount));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            new Handler(Looper.getMainLooper()).post(new ProcessVoidAfterPrintRunnable(this));
                            break;
                        case GatewayLibrary:

                            payGateway.startPaymentProcedure(this.outer.getContext());
                            // The callback is set before doReprint so its answer reaches
                            // onPaymentCallback, and nothing is posted in this branch itself.
                            payGateway.setOnExporterPaymentCallBack(this::onPaymentCallback);

                            // The reprint amount comes from getImporte, while the printed voucher
                            // uses PAYMENT_AMOUNT.
                            Double importe = payment.getImporte();

                            payGateway.doReprint(this.outer.getContext(), paymentSend, importe, false, false);
                            break;
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new ProcessVoidNoGatewayRunnable(this));
                }
                break;
            // On failure or any other result, doVoid_Internal is not resumed, and the error is
            // shown with processingActive cleared.
            default:
                pMessage.ShowMessage(this.outer.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("ERROR_GATEWAY_VOID"), pEnum.MessageKind.Error);
                this.outer.processingActive = false;
                break;
        }
    }
}
