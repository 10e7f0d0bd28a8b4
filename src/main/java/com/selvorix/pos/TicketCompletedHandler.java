/*
 * Finishes a fast payment once the ticket save reports back. On syOK it credits loyalty, marks
 * voucher payments as used and duplicates the ticket. Unless the payment is a RECOBRO, it then
 * opens the drawer and prints the ticket and/or the card voucher, as the CAJA/IMPRACTIVA setting,
 * the printer configuration, tipsCount and the mEXPY voucher modes decide, before calling
 * finishCobroAndSendHotel. A RECOBRO ends straight in CobroRapidoListener(true). Any other save
 * result is queued to SaveErrorRunnable on the main looper. The ticket, payment struct and payment
 * captured at construction are read throughout.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

import java.io.IOException;

public class TicketCompletedHandler implements cDBTicket.OncCommCompleted {
    public final cFastPayment outer;
    public final sdTicket savedTicket;
    /**
     * Payment struct used for voucher printing and for finishCobroAndSendHotel. When it is null,
     * the printing path prints only the ticket, and the non-printing path just opens the drawer
     * and finishes.
     */
    public final cTicket.PaymentStructCommon savedCommon;
    public final sdTicketPayment savedPayment;
    public final Integer savedNumber;

    public TicketCompletedHandler(cFastPayment outer, sdTicket ticket, cTicket.PaymentStructCommon common,
                                  sdTicketPayment payment, Integer number) {
        this.outer = outer;
        this.savedTicket = ticket;
        this.savedCommon = common;
        this.savedPayment = payment;
        this.savedNumber = number;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket completedTicket) {
        // Only syOK carries on with the payment; every other result goes to SaveErrorRunnable at
        // the bottom.
        if (result == syTickets.syResult.syOK) {
            // The paid ticket credits its loyalty card and uses up the vouchers it was paid with.
            cPersistLoyaltyCards.syncTicket(savedTicket, null);
            // Payments whose voucher code is null or empty are skipped; each remaining payment
            // line marks its code once, so a code that appears on two lines is marked twice.
            for (sdTicketPayment voucher : savedTicket.GetPagosTicket())
                if (pBasics.isNotNullAndEmpty(voucher.getVale())) setVoucherUsed(voucher.getVale());
            cTicket.getzTicket().DuplicarTicketCompleto(savedTicket, outer.TICKET);
            // A RECOBRO skips the drawer, the printing and finishCobroAndSendHotel, and ends
            // directly with CobroRapidoListener(true).
            if (!outer.RECOBRO) {
                // Printing happens only when CAJA/IMPRACTIVA is exactly "S"; otherwise the else
                // branch below opens the drawer and at most prints a card voucher.
                if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "IMPRACTIVA"), "S")) {
                    // When ticketMustPrint is false, nothing is printed and the drawer is not
                    // opened; the payment just finishes.
                    if (outer.ticketMustPrint()) {
                        // An IOException anywhere in this block is caught at the bottom, where it
                        // is logged, the drawer is opened and finishCobroAndSendHotel is still
                        // reached.
                        try {
                            // CLNT/FORMATO selects the ticket format throughout this method: for
                            // example "3" prints with format 3, while an empty value falls back to
                            // format 1.
                            String format = fpConfigData.getConfig("CLNT", "FORMATO");
                            // Without any printer configured, the drawer is still opened and the
                            // payment finishes without printing.
                            if (dDevices.isDevicePrinterOrTicketPrinterConfigured()) {
                                // The drawer opens before the already-printed check, so it opens
                                // even when printing is then skipped.
                                outer.DRA_OpenDrawer(savedTicket);
                                // If the ticket was already printed, the payment finishes with no
                                // second print and no voucher.
                                if (outer.isAlreadyPrinted()) {
                                    outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                    return;
                                }

                                // With no payment struct there is no voucher to print, so only the
                                // ticket goes out.
                                if (savedCommon == null) {
                                    if (cCommon.isNotNullAndEmpty(format)) {
                                        cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, Integer.parseInt(format), true);
                                    } else {
                                        cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, 1, true);
                                    }
                                    outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                    return;
                                }

                                // tipsCount picks the print path: 1 may add a card voucher
                                // according to mEXPY, while 0 and any other count print only the
                                // ticket.
                                switch (outer.tipsCount) {
                                    case 1:
                                        // Without an mEXPY object, the else branch below prints
                                        // only the ticket.
                                        if (outer.mEXPY != null) {
                                            switch(outer.mEXPY.printVoucherMode()) {
                                                // GenericPrint prints both the ticket and a bothCopy
                                                // voucher on the device printer, passing whether
                                                // tips were entered and enabled; without a device
                                                // printer neither is printed, and the payment still
                                                // finishes.
                                                case GenericPrint:
                                                    if (dDevices.isDevicePrinterConfigured()) {
                                                        // A print failure here is logged and swallowed, so
                                                        // the payment still finishes just below.
                                                        try {
                                                            if (cCommon.isNotNullAndEmpty(format)) {
                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, Integer.parseInt(format), true);
                                                            } else {
                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, 1, true);
                                                            }
                                                            cPrintParser.PrintVoucher(cTicket.getzTicket(), savedTicket, savedCommon, true, cTicket.voucherKindEnum.bothCopy, true, outer.isTipsEntered(savedCommon), outer.isTipsEnabled(savedTicket));
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                                    break;
                                                // With GatewayLibrary, the mEXPY object's
                                                // mustPrintVoucher decides how the gateway itself
                                                // handles the voucher.
                                                case GatewayLibrary:
                                                    switch (outer.mEXPY.mustPrintVoucher()) {
                                                        // Embedded prints the ticket with false as the last
                                                        // PrintTicket argument, where every other path in
                                                        // this method passes true, and then asks the gateway
                                                        // to reprint the voucher.
                                                        case Embedded:
                                                            if (cCommon.isNotNullAndEmpty(format)) {
                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, Integer.parseInt(format), false);
                                                            } else {
                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, 1, false);
                                                            }
                                                            // The gateway object is built from the configured
                                                            // payment gateway's device code and port; if it is
                                                            // null, the payment finishes with the saved struct
                                                            // and no voucher.
                                                            cExporterPaymentSkeleton skeletonObject = cExporterPaymentSkeleton.instantiatePayment(dDevices.loadDevicePaymentGateway().getDeviceModel().getDeviceCode(), dDevices.loadDevicePaymentGateway().getPort());
                                                            if (skeletonObject != null) {
                                                                skeletonObject.startPaymentProcedure(outer.context);
                                                                // Registered before doReprint so that the reprint's
                                                                // outcome reaches it; that outcome ends the payment
                                                                // with the transaction info the gateway reports, in
                                                                // place of savedCommon.
                                                                skeletonObject.setOnExporterPaymentCallBack((exporterPaymentInterface, result1, message, buttonObject, transactionInfo, voucherContent) -> {
                                                                    outer.finishCobroAndSendHotel(transactionInfo, savedTicket);
                                                                });
                                                                // The fourth argument is true here and false in the
                                                                // Standalone case below; it is the only difference
                                                                // between the two reprint calls.
                                                                skeletonObject.doReprint(outer.context, savedCommon, null, true, false);
                                                            } else {
                                                                outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                                            }
                                                            break;
                                                        // Standalone differs from Embedded only in printing
                                                        // the ticket with true and in calling doReprint with
                                                        // false as its fourth argument.
                                                        case Standalone:
                                                            if (cCommon.isNotNullAndEmpty(format)) {
                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, Integer.parseInt(format), true);
                                                            } else {
                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, 1, true);
                                                            }
                                                            // Reuses the variable declared in the Embedded case,
                                                            // since Java scopes a local declared in a case to
                                                            // the whole switch block.
                                                            skeletonObject = cExporterPaymentSkeleton.instantiatePayment(dDevices.loadDevicePaymentGateway().getDeviceModel().getDeviceCode(), dDevices.loadDevicePaymentGateway().getPort());
                                                            if (skeletonObject != null) {
                                                                skeletonObject.startPaymentProcedure(outer.context);
                                                                skeletonObject.setOnExporterPaymentCallBack((exporterPaymentInterface, result1, message, buttonObject, transactionInfo, voucherContent) -> {
                                                                    outer.finishCobroAndSendHotel(transactionInfo, savedTicket);
                                                                });
                                                                skeletonObject.doReprint(outer.context, savedCommon, null, false, false);
                                                            } else {
                                                                outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                                            }
                                                            break;
                                                        // Never prints only the ticket; the gateway produces
                                                        // no voucher.
                                                        case Never:
                                                            if (cCommon.isNotNullAndEmpty(format)) {
                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, Integer.parseInt(format), true);
                                                            } else {
                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, 1, true);
                                                            }
                                                            outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                                            break;
                                                    }
                                                    break;
                                            }
                                        } else {
                                            if (cCommon.isNotNullAndEmpty(format)) {
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, Integer.parseInt(format), true);
                                            } else {
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, 1, true);
                                            }
                                            outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                        }
                                        break;
                                    // A count of 0 prints the ticket only, the same as the default
                                    // branch.
                                    case 0:
                                        if (cCommon.isNotNullAndEmpty(format)) {
                                            cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, Integer.parseInt(format), true);
                                        } else {
                                            cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, 1, true);
                                        }
                                        outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                        break;
                                    default:
                                        if (cCommon.isNotNullAndEmpty(format)) {
                                            cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, Integer.parseInt(format), true);
                                        } else {
                                            cPrintParser.PrintTicket(cTicket.getzTicket(), savedTicket, 1, true);
                                        }
                                        outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                        break;
                                }
                            } else {
                                outer.DRA_OpenDrawer(savedTicket);
                                outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                            }
                        } catch (IOException e) {
                            // Reached from any IOException in the printing block above: the drawer
                            // is opened and the payment finishes with the saved struct.
                            e.printStackTrace();
                            outer.DRA_OpenDrawer(savedTicket);
                            outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                        }
                    } else {
                        outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                    }
                } else {
                    // Without ticket printing, the drawer opens first. A card voucher is printed
                    // only with a payment struct, an mEXPY object and a tipsCount of at least 1.
                    // For example, a count of 2 qualifies here, yet on the printing path it takes
                    // the ticket-only default branch.
                    outer.DRA_OpenDrawer(savedTicket);
                    if (savedCommon != null && outer.mEXPY != null && outer.tipsCount >= 1) {
                        switch(outer.mEXPY.printVoucherMode()) {
                            case GenericPrint:
                                // Without a device printer the voucher is skipped, but the payment
                                // still finishes.
                                if (dDevices.isDevicePrinterConfigured()) {
                                    try {
                                        // A voucher print failure is logged and the payment still
                                        // finishes.
                                        cPrintParser.PrintVoucher(cTicket.getzTicket(), savedTicket, savedCommon, true, cTicket.voucherKindEnum.bothCopy, true, outer.isTipsEntered(savedCommon), outer.isTipsEnabled(savedTicket));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                } else {
                                    outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                }
                                break;
                            case GatewayLibrary:
                                switch (outer.mEXPY.mustPrintVoucher()) {
                                    // Embedded and Standalone share one path here and both reprint
                                    // with false as the fourth argument, unlike the printing path,
                                    // where Embedded passes true.
                                    case Embedded:
                                    case Standalone:
                                        cExporterPaymentSkeleton skeletonObject = cExporterPaymentSkeleton.instantiatePayment(dDevices.loadDevicePaymentGateway().getDeviceModel().getDeviceCode(), dDevices.loadDevicePaymentGateway().getPort());
                                        if (skeletonObject != null) {
                                            skeletonObject.startPaymentProcedure(outer.context);
                                            // Unlike the printing path, the gateway's outcome goes
                                            // to an ExporterPaymentCallback built around this
                                            // handler rather than to an inline lambda.
                                            skeletonObject.setOnExporterPaymentCallBack(new ExporterPaymentCallback(this));
                                            skeletonObject.doReprint(outer.context, savedCommon, null, false, false);
                                        } else {
                                            outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                        }
                                        break;
                                    // Any other mustPrintVoucher value finishes with no voucher.
                                    default:
                                        outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                        break;
                                }
                                break;
                            // Any other print mode finishes with no voucher.
                            default:
                                outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                                break;
                        }
                    } else {
                        outer.finishCobroAndSendHotel(savedCommon, savedTicket);
                    }
                }
            } else {
                outer.CobroRapidoListener(true);
            }
        } else {
            // A failed save is handed, with its result, to SaveErrorRunnable on the main thread;
            // no loyalty update, voucher marking or printing happens.
            new Handler(Looper.getMainLooper()).post(new SaveErrorRunnable(this, result));
        }
    }

    /** Marks a voucher as used where it was issued (its code decoded as the payment screen decodes it). */
    private static void setVoucherUsed(String code) {
        // DesglosaCodigoVale splits the code into LEGACY, CAJA, DOCUMENTO and KIND, which fill the
        // request below.
        cTicket.zTicket.ValeStruct vale = cTicket.getzTicket().DesglosaCodigoVale(code);
        cDBTicket.cCommSetValeUsadoData data = new cDBTicket.cCommSetValeUsadoData();
        // The current TRAINING flag travels with the voucher identity in the request.
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        data.LEGACY = vale.LEGACY;
        data.CAJA = vale.CAJA;
        // DOCUMENTO and KIND are converted to Integer for the CODIGO and TIPO fields.
        data.CODIGO = Integer.valueOf(vale.DOCUMENTO);
        data.TIPO = Integer.valueOf(vale.KIND);
        // The request is started with execute, and its outcome is not checked here.
        new cDBTicket.cCommSetVoucherAsUsed().execute(data);
    }
}
