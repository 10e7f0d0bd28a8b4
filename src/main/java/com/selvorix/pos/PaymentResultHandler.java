/*
 * Turns a payment gateway result into the next step of a quick payment. A failure marks the
 * payment line and reports failure. A success reconciles the charged total with the line, moves
 * any excess into the tip total, and may print a voucher for credit cards. Success paths end by
 * posting a main-thread task that resumes payUsingPaymentGateway, either at the end of onResult
 * or, after a gateway reprint, from onReprintCompleted.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

import java.io.IOException;

public class PaymentResultHandler implements cExporterPaymentSkeleton.OnExporterPaymentCallBack {
    public final cFastPayment fastPayment;

    public PaymentResultHandler(cFastPayment fastPayment) {
        this.fastPayment = fastPayment;
    }

    // Called once the gateway has reprinted the voucher
    private void onReprintCompleted(boolean flag, Object sender, cExporterPaymentSkeleton.PaymentResult result, String errorCode, int responseCode, cTicket.PaymentStructCommon paymentStruct, sdTicketPayment payment) {
        // Stamps the cashback line with the reference number of the struct handed back by the
        // gateway. It then posts a PaymentGatewayRetryTask with the voucher flag captured before
        // the reprint started. The result, error and response code are not checked.
        if (sender != null) {
            cExporterPaymentSkeleton exporterPayment = (cExporterPaymentSkeleton) sender;
            if (exporterPayment.getCashBackAmount() != null) {
                exporterPayment.getCashBackAmount().setPAYMENT_ID(paymentStruct.referenceNumber);
            }
        }
        new Handler(Looper.getMainLooper()).post(new PaymentGatewayRetryTask(this, paymentStruct, flag));
    }

    @Override
    public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String errorCode, int responseCode, cTicket.PaymentStructCommon paymentStruct, sdTicketPayment payment) {
        // Only Success and PartialSuccess go on. Any other result sets the payment's state to "D"
        // when a payment exists and reports failure through CobroRapidoListener(false).
        switch (result) {
            case Success:
            case PartialSuccess:
                break;
            default:
                if (payment != null) {
                    payment.setEstado("D");
                }
                fastPayment.CobroRapidoListener(false);
                return;
        }

        // sender may be null; the gratuity and cashback lines below both allow for that.
        cExporterPaymentSkeleton exporterPayment = (cExporterPaymentSkeleton) sender;
        // The gratuity string is added to the transaction amount: a transactionAmount of "20.00"
        // with gratuity "2.50" gives totalAmount 22.5, while an empty gratuity counts as 0.
        double gratuity = exporterPayment != null && pBasics.isNotNullAndEmpty(exporterPayment.getGratuity(paymentStruct))
                ? Double.valueOf(exporterPayment.getGratuity(paymentStruct)) : 0.0D;
        double totalAmount = Double.valueOf(paymentStruct.transactionAmount) + gratuity;

        double cashBackAmount = exporterPayment != null && exporterPayment.getCashBackAmount() != null
                ? exporterPayment.getCashBackAmount().getImporte() : 0.0D;

        // payment is dereferenced from here on, so a success result needs a non-null payment. Its
        // amount is rounded to the currency decimals before the exact comparison with totalAmount.
        double paymentAmount = pBasics.roundd(payment.getImporte(), cCore.INSTANCE.getCurrencyDecimals());
        boolean printVoucher = false;

        if (totalAmount != paymentAmount) {
            if (totalAmount > payment.getImporte()) {
                if (!cPersistMedios.isCash(payment.getMedioPago())) {
                    fastPayment.tipAmount += totalAmount - paymentAmount - cashBackAmount;
                }
                printVoucher = true;
            }
            payment.setImporte(totalAmount);
            payment.setTotalRecibido(totalAmount);
            payment.setImporteDivisa(totalAmount);
        } else {
            // Equal amounts also print the voucher; only a total below the line leaves
            // printVoucher false.
            printVoucher = true;
        }

        // totalReceived takes the bare transaction amount, without the gratuity added above.
        cTicket.SaveInfoPaymentToPago(paymentStruct, payment);
        fastPayment.totalReceived = Double.valueOf(paymentStruct.transactionAmount);

        // The gateway device is reloaded and a fresh exporter is instantiated for each check
        // below. The print mode chooses between printing locally (GenericPrint) and asking the
        // gateway to reprint (GatewayLibrary), and PrintVoucherEnum.Never skips both.
        if (cPersistMedios.isCreditCard(payment.getMedioPago()) &&
                fastPayment.tipsCount > 1 &&
                dDevices.loadDevicePaymentGateway() != null) {
            switch (cExporterPaymentSkeleton.instantiatePayment(
                    dDevices.loadDevicePaymentGateway().getDeviceModel().getDeviceCode(),
                    dDevices.loadDevicePaymentGateway().getPort()).printVoucherMode()) {
                case GenericPrint:
                    if (cExporterPaymentSkeleton.instantiatePayment(
                            dDevices.loadDevicePaymentGateway().getDeviceModel().getDeviceCode(),
                            dDevices.loadDevicePaymentGateway().getPort()).mustPrintVoucher() != pEnum.PrintVoucherEnum.Never) {
                        try {
                            cTicket.zTicket ticketPrinter = cTicket.getzTicket();
                            cTicket.voucherKindEnum voucherKind = cTicket.voucherKindEnum.bothCopy;
                            boolean showTips = fastPayment.isTipsEntered(paymentStruct);
                            boolean showMexTips = fastPayment.isTipsEnabled(fastPayment.TICKET);
                            cPrintParser.PrintVoucher(
                                    ticketPrinter, fastPayment.TICKET, paymentStruct, true,
                                    voucherKind, false, showTips, showMexTips
                            );
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case GatewayLibrary:
                    if (cExporterPaymentSkeleton.instantiatePayment(
                            dDevices.loadDevicePaymentGateway().getDeviceModel().getDeviceCode(),
                            dDevices.loadDevicePaymentGateway().getPort()).mustPrintVoucher() != pEnum.PrintVoucherEnum.Never) {
                        cExporterPaymentSkeleton paymentInstance = cExporterPaymentSkeleton.instantiatePayment(
                                dDevices.loadDevicePaymentGateway().getDeviceModel().getDeviceCode(),
                                dDevices.loadDevicePaymentGateway().getPort());
                        if (paymentInstance != null) {
                            paymentInstance.startPaymentProcedure(fastPayment.context);
                            boolean flagCopy = printVoucher;
                            paymentInstance.setOnExporterPaymentCallBack((s, r, e, code, struct, pay) ->
                                    onReprintCompleted(flagCopy, s, r, e, code, struct, pay));
                            paymentInstance.doReprint(fastPayment.context, paymentStruct, null, false, false);
                            // Returning here skips the cashback stamping and continuation below,
                            // since onReprintCompleted does both once the gateway calls back. If
                            // paymentInstance is null, control falls through to the normal
                            // continuation.
                            return;
                        }
                    }
                    break;
            }
        }

        if (exporterPayment != null && exporterPayment.getCashBackAmount() != null) {
            exporterPayment.getCashBackAmount().setPAYMENT_ID(paymentStruct.referenceNumber);
        }
        new Handler(Looper.getMainLooper()).post(new PaymentGatewayContinueTask(this, paymentStruct, printVoucher));
    }
}
