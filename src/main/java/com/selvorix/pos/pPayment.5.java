package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.process.SendProformaToCloud;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cTicketLineasCobro;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cPersistMedios;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;

import calc.TicketTotals;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class pPayment extends cGenericActivity implements ITransactionDoneListener {

    public cTicketView ticketView;
    public cTicketPreview ticketPreview;
    public cTicketLineasCobro paymentLines;
    public sdTicket ticket = null;
    public boolean ticketFinished;

    protected Intent callingIntent;
    public DecimalFormat numberFormat;
    public DecimalFormat quantityFormat;
    public double currencyRate;

    public fpDeviceCustomerDisplay customerDisplay;
    public int pendingCount;
    public double cashTendered;
    public double cardTendered;
    public double dueAmount;

    public boolean autoCheckDisabled = false;

    public final void saveProformaTicket() {
        // With proforma printing disabled, the ticket is only flagged as printed and saved.
        // Payments are not marked "D" and the fiscal extras are kept, unlike the printing paths
        // below.
        if (!fpConfigData.isProformaPrintEnabled()) {
            ticket.GetCabecera().setProformaPrinted("S");
            cDBTicket.cCommSaveTicket ctask = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData cdata = new cDBTicket.cCommSaveTicketData();
            cdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
            cdata.TICKET = ticket;
            cdata.PRINT = false;
            cdata.UNLOCK = false;

            ctask.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult args, sdTicket ticket) {
                    if (args != syTickets.syResult.syOK) {
                        // The save callback may arrive off the UI thread, so the dialog and the
                        // finish are posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(pPayment.this,
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                        pEnum.MessageKind.Error);
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pPayment.finishProforma(pPayment.this);
                            }
                        });
                    }
                }
            });
            ctask.execute(cdata);
        } else {
            if (dDevices.isDevicePrinterConfigured()) {
                try {
                    String sformato = fpConfigData.getConfig("CLNT", "FORMATO");
                    // This repeats the check on the enclosing branch, so it is always true here.
                    if (dDevices.isDevicePrinterConfigured()) {
                        // An empty FORMATO setting falls back to format 1. A non-numeric value
                        // throws NumberFormatException, which the IOException catch does not
                        // handle.
                        if (cCommon.isNotNullAndEmpty(sformato)) {
                            cTicket.getzTicket().PrintProforma(ticket, Integer.parseInt(sformato), Boolean.TRUE);
                        } else
                            cTicket.getzTicket().PrintProforma(ticket, 1, Boolean.TRUE);
                    }

                    for (sdTicketPayment p : ticket.GetPagosTicket()) {
                        p.setEstado("D");
                    }

                    ticket.GetCabecera().setProformaPrinted("S");
                    cDBTicket.cCommSaveTicket ctask = new cDBTicket.cCommSaveTicket();
                    cDBTicket.cCommSaveTicketData cdata = new cDBTicket.cCommSaveTicketData();
                    cdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    cdata.TICKET = ticket;
                    cdata.PRINT = false;
                    cdata.UNLOCK = false;

                    ctask.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult args, sdTicket ticket) {
                            if (args != syTickets.syResult.syOK) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pMessage.ShowMessage(pPayment.this,
                                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                                pEnum.MessageKind.Error);
                                    }
                                });
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pPayment.finishProforma(pPayment.this);
                                    }
                                });
                            }
                        }
                    });
                    ctask.execute(cdata);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ticket.GetCabecera().setProformaPrinted("S");
                cDBTicket.cCommSaveTicket ctask = new cDBTicket.cCommSaveTicket();
                cDBTicket.cCommSaveTicketData cdata = new cDBTicket.cCommSaveTicketData();
                cdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                cdata.TICKET = ticket;
                cdata.PRINT = false;
                cdata.UNLOCK = false;

                ctask.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                    @Override
                    public void onCompleted(syTickets.syResult args, sdTicket ticket) {
                        // When the save fails on this path the activity finishes without an error
                        // message, unlike the other two save paths.
                        if (args != syTickets.syResult.syOK) {
                            pPayment.finishProforma(pPayment.this);
                        } else {
                            cDBTicket.cCommGetTicket ctask = new cDBTicket.cCommGetTicket();
                            cDBTicket.cCommGetTicketData cdata = new cDBTicket.cCommGetTicketData();
                            cdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                            cdata.CAJA = pPayment.getTicket(pPayment.this).GetCabecera().getCaja();
                            cdata.CODIGO = pPayment.this.ticket.GetCabecera().getNumticket();

                            ctask.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult args, sdTicket ticket) {
                                    if (args == syTickets.syResult.syOK) {
                                        if (ticket != null) {
                                            cTicket.getzTicket().DuplicarTicketCompleto(ticket, pPayment.getTicket(pPayment.this));
                                        }

                                        // Only windows and android connections run the server
                                        // proforma step before clearing the ticket. Any other kind
                                        // except local leaves the activity open without finishing.
                                        switch (cCore.INSTANCE.getConnectionKind()) {
                                            case windows:
                                            case android:
                                                // The ticket is reloaded from storage first and
                                                // copied onto the in-memory ticket, so the proforma
                                                // call and the reset below act on the saved state.
                                                cDBTicket.cCommProformaTicket ctask = new cDBTicket.cCommProformaTicket();
                                                cDBTicket.cCommProformaTicketData cdata = new cDBTicket.cCommProformaTicketData();
                                                cdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                                cdata.CAJA = pPayment.getTicket(pPayment.this).GetCabecera().getCaja();
                                                cdata.CODIGO = pPayment.this.ticket.GetCabecera().getNumticket();

                                                ctask.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                    @Override
                                                    public void onCompleted(syTickets.syResult args, sdTicket ticket) {
                                                        if (args != syTickets.syResult.syOK) {
                                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    pMessage.ShowMessage(pPayment.this,
                                                                            cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                                                            cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                                                            pEnum.MessageKind.Error);
                                                                }
                                                            });
                                                        } else {
                                                            // Once the server accepts the proforma, the ticket
                                                            // is turned back into an unpaid draft. Payments
                                                            // become "D", the fiscal and signature extras are
                                                            // removed, and the payment date and user are
                                                            // blanked, so it can be charged again later.
                                                            for (sdTicketPayment p : pPayment.getTicket(pPayment.this).GetPagosTicket()) {
                                                                p.setEstado("D");
                                                            }
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("FB_SIGNATURE");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("PLU_HASH");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_DATE");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_TIME");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
                                                            pPayment.this.ticket.GetCabecera().setCajaFiscal("");
                                                            pPayment.this.ticket.GetCabecera().setNumfiscal(null);
                                                            pPayment.this.ticket.GetCabecera().setFechaCobro("");
                                                            pPayment.this.ticket.GetCabecera().setUsuarioCobro("");
                                                            pPayment.this.ticket.GetCabecera().setUsuarioCobro_Nombre("");
                                                            callingIntent = new Intent();
                                                            callingIntent.putExtra("COBRADO", false);

                                                            if (ticketPreview != null) {
                                                                ticketPreview.Destroy();
                                                            }
                                                            ticketPreview = null;
                                                            if (paymentLines != null) {
                                                                paymentLines.Destroy();
                                                            }
                                                            paymentLines = null;
                                                            sendProformaAndFinish();
                                                        }
                                                    }
                                                });
                                                ctask.execute(cdata);
                                                break;
                                            // The local connection prints the proforma directly
                                            // here. A print IOException is only logged, and the
                                            // reset and finish still happen.
                                            case local:
                                                try {
                                                    String sformato = fpConfigData.getConfig("CLNT", "FORMATO");
                                                    if (dDevices.isDevicePrinterConfigured()) {
                                                        if (cCommon.isNotNullAndEmpty(sformato)) {
                                                            cTicket.getzTicket().PrintProforma(pPayment.getTicket(pPayment.this), Integer.parseInt(sformato), Boolean.TRUE);
                                                        } else
                                                            cTicket.getzTicket().PrintProforma(pPayment.getTicket(pPayment.this), 1, Boolean.TRUE);

                                                    }
                                                } catch (IOException ex) {
                                                    ex.printStackTrace();
                                                }

                                                for (sdTicketPayment p : pPayment.getTicket(pPayment.this).GetPagosTicket()) {
                                                    p.setEstado("D");
                                                }
                                                pPayment.this.ticket.DeleteInfoExtraTicket("FB_SIGNATURE");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("PLU_HASH");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_DATE");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_TIME");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
                                                pPayment.this.ticket.GetCabecera().setCajaFiscal("");
                                                pPayment.this.ticket.GetCabecera().setNumfiscal(null);
                                                pPayment.this.ticket.GetCabecera().setFechaCobro("");
                                                pPayment.this.ticket.GetCabecera().setUsuarioCobro("");
                                                pPayment.this.ticket.GetCabecera().setUsuarioCobro_Nombre("");
                                                sendProformaAndFinish();
                                                break;
                                            default:
                                                break;
                                        }
                                    } else
                                        pPayment.finishProforma(pPayment.this);

                                }
                            });
                            ctask.execute(cdata);
                        }
                    }
                });
                ctask.execute(cdata);
            }
        }
    }

    /**
     * Result code 2 with COBRADO=true tells the caller the ticket was paid. If the ticket has
     * already finished, no result is set and the caller gets the default result.
     */
    public final void finishPaidWithResult() {
        if (!ticketFinished) {
            callingIntent = new Intent();
            callingIntent.putExtra("COBRADO", true);

            if (ticketPreview != null) {
                ticketPreview.Destroy();
            }
            ticketPreview = null;
            if (paymentLines != null) {
                paymentLines.Destroy();
            }
            paymentLines = null;

            setResult(2, callingIntent);
            autoCheckDisabled = false;
            finish();
        } else {
            autoCheckDisabled = false;
            finish();
        }
    }

    /**
     * When cloud proforma is enabled, the activity finishes only after the cloud send returns. The
     * send result is ignored, and the activity finishes either way.
     */
    public final void sendProformaAndFinish() {

        if (fpConfigData.isProformaCloudEnabled()) {
            SendProformaToCloud.SendV2(psCommon.INSTANCE.getMTrainingUsuario(), this.ticket, new SendProformaToCloud.ISendV2Callback() {
                @Override
                public void completed(boolean result) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Here the proforma-done flag is checked, while the non-cloud branch
                            // checks ticketFinished.
                            if (!pPayment.isProformaDone(pPayment.this)) {
                                callingIntent = new Intent();
                                callingIntent.putExtra("COBRADO", false);

                                if (ticketPreview != null) {
                                    ticketPreview.Destroy();
                                }
                                ticketPreview = null;
                                if (paymentLines != null) {
                                    paymentLines.Destroy();
                                }
                                paymentLines = null;

                                setResult(2, callingIntent);
                                finish();
                            } else
                                finish();
                        }
                    });
                }
            });
        } else {
            if (!ticketFinished) {
                callingIntent = new Intent();
                callingIntent.putExtra("COBRADO", false);

                if (ticketPreview != null) {
                    ticketPreview.Destroy();
                }
                ticketPreview = null;
                if (paymentLines != null) {
                    paymentLines.Destroy();
                }
                paymentLines = null;

                setResult(2, callingIntent);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * A null or empty currency means the configured base currency. An unknown currency, or the
     * base currency itself, returns the amount unchanged. Otherwise the amount is multiplied, so
     * 10 at a conversion of 1.1 gives 11.
     */
    public final double convertToCurrency(double importe, String currency) {
        if (!pBasics.isNotNullAndEmpty(currency))
            currency = fpConfigData.getConfig("CLNT", "DIVISA");

        if (!pBasics.isEquals(currency, fpConfigData.getConfig("CLNT", "DIVISA"))) {
            ContentValues divisa = cDBCurrencies.GetDivisa(currency);
            if (divisa != null) {
                double rate = divisa.getAsDouble("Conversion");
                return importe * rate;
            }
        }
        return importe;
    }

    public double calculateTips(sdTicket ticket) {
        // The ticket amount is rounded to a whole unit before the percentage is applied. For 47.60
        // with a setting of 10, the threshold is 48 * 10 / 100 = 4.8.
        double importe = Math.round(ticket.GetCabecera().getImporte());
        String tips = "";
        tips = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJEAVISO");

        if (!pBasics.isNotNullAndEmpty(tips)) {
            // A missing or unparsable setting returns 999999999, a threshold so high that no tip
            // reaches it.
            return 999999999;
        } else {
            try {
                double dtips = Double.valueOf(tips);
                return (importe * dtips) / 100;
            } catch (Exception ex) {
                return 999999999;
            }
        }
    }

    public final double getPendingAmount() {
        double payments = 0f;
        double prepayments = 0f;
        double autorizedprepayments = 0f;

        // With no ticket the pending amount is 0, so callers cannot tell "nothing loaded" from
        // "fully paid".
        if (this.ticket == null) {
            return 0;
        }


        for (sdTicketPayment p : this.ticket.GetPagosTicket()) {
            // Payments in state "D" are ignored everywhere in this method, which is why the
            // proforma paths mark every payment "D" before finishing.
            if (!pBasics.isEquals(p.getEstado(), "D")) {
                // Prepayment ("P") and fiscal ("F") media raise the amount owed instead of
                // counting as paid. A medium of both types would be added once to each bucket.
                if (isPrepaymentType(p.getMedioPago()) || isFiscalPaymentType(p.getMedioPago())) {
                    if (isPrepaymentType(p.getMedioPago()))
                        prepayments += p.getImporte();

                    if (isFiscalPaymentType(p.getMedioPago()))
                        autorizedprepayments += p.getImporte();

                } else {
                    payments += p.getImporte();
                    // Cash back without a payment id does not count as paid
                    if ((isCashBack(p.getMedioPago()) && (!pBasics.isNotNullAndEmpty(p.getPAYMENT_ID()))))
                        payments -= p.getImporte();

                    // A cashback with a payment id first adds its amount and then removes it
                    // twice, so the net effect is minus its amount. It is handed out rather than
                    // received. In state "T" only the single added amount is taken back, so it
                    // nets to zero.
                    if ((isCashBack(p.getMedioPago()) && (pBasics.isNotNullAndEmpty(p.getPAYMENT_ID())))) {
                        if (!pBasics.isEquals("T", p.getEstado()))
                            payments -= (p.getImporte() * 2);
                        else
                            payments -= p.getImporte();
                    }
                }
            }

        }

        // The payments are converted with the ticket's currency rate, the same factor applied to
        // the total below, so both sides of the subtraction are in the same currency. A rate of 0
        // makes the result 0.
        payments = payments * this.currencyRate;

        // Example with a total of 10.00, a prepayment of 2.00, a rate of 1 and 2 decimals: the due
        // amount is 12.00 less the effective payments. If 5.00 cash and a 1.00 cashback with an id
        // in state "T" are recorded, payments = 5 + 1 - 1 = 5, so 7.00 is pending.
        return pBasics.roundd((pBasics.roundd(TicketTotals.getTotal(this.ticket), psCommon.INSTANCE.getCurrencyDecimals()) + prepayments + autorizedprepayments) * this.currencyRate, cMainObject.INSTANCE.getCurrencyDecimals()) - payments;
    }

    /**
     * Only the first payment not in state "D" decides the result. Later payments are never
     * inspected.
     */
    public final boolean isLastPaymentMethod(sdTicket ticket) {
        if (ticket != null) {
            for (sdTicketPayment p : ticket.GetPagosTicket()) {
                if (!pBasics.isEquals(p.getEstado(), "D")) {
                    if (cPersistMedios.getPosition(p.getMedioPago()) == cPersistMedios.Position.POSITION_LAST) {
                        return true;
                    } else
                        return false;
                }
            }
        }
        return false;
    }

    public final boolean hasLoyaltyCardPayment() {
        if (this.ticket != null) {
            for (sdTicketPayment p : this.ticket.GetPagosTicket()) {
                // Only payments in state "A" count, so a loyalty-card payment in state "T" or "D"
                // is not reported.
                if (pBasics.isEquals("A", p.getEstado())) {
                    if (pBasics.isEquals(cTicket.GetTipoMedioPagoByCodigo(p.getMedioPago()), "L")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public final boolean isFiscalPaymentType(String mediopago) {
        if (pBasics.isEquals(cPersistMedios.getTipo(mediopago), "F")) {
            return true;
        } else
            return false;
    }

    public final boolean isPrepaymentType(String mediopago) {
        if (pBasics.isEquals(cPersistMedios.getTipo(mediopago), "P")) {
            return true;
        } else
            return false;
    }


    /**
     * Zeroing the cache makes the next VFD_Preview resend to the display, unless the new values
     * are all zero too.
     */
    public void VFD_Clear() {
        this.pendingCount = 0;
        this.cashTendered = 0;
        this.cardTendered = 0;
        this.dueAmount = 0;
        if (this.customerDisplay != null)
            this.customerDisplay.Command_SendClear();
    }

    /**
     * The display is sent a new payment screen only when the ticket number, total, prepayments or
     * change differ from the last values sent. This avoids redundant device writes on repeated
     * refreshes. The ticket must not be null.
     */
    public void VFD_Preview() {
        Double TotalPrepayments = 0.0;
        for (sdTicketPayment p : this.ticket.GetPagosTicket()) {
            // Both "A" and "T" payments are counted using the amount received, not the amount
            // applied.
            if ((pBasics.isEquals(p.getEstado(), "A")) || (pBasics.isEquals(p.getEstado(), "T"))) {
                TotalPrepayments += p.getTotalRecibido();
            }
        }

        Double dueamount = cTicket.CalcularCambio(this.ticket);
        if (
                (this.pendingCount != TicketNumbers.getTicketNumber(this.ticket)) ||
                        (this.cashTendered != TicketTotals.getTotal(this.ticket)) ||
                        (this.cardTendered != TotalPrepayments) ||
                        (this.dueAmount != dueamount)
        ) {
            if (this.customerDisplay != null) {
                this.customerDisplay.Command_ShowPayment(TicketNumbers.getTicketNumber(this.ticket),
                        this.ticket.GetCabecera().getImporte(),
                        TotalPrepayments,
                        dueamount,
                        cMainObject.INSTANCE.getNFormatNoSymbol());
            }
        }

        this.pendingCount = TicketNumbers.getTicketNumber(this.ticket);
        this.cashTendered = TicketTotals.getTotal(this.ticket);
        this.cardTendered = TotalPrepayments;
        this.dueAmount = dueamount;
    }

    public final void applyLoyaltyCard(final cPersistLoyaltyCards.LoyaltyCard loyaltyCard) {
        if (loyaltyCard != null) {
            checkLoyaltyCard(loyaltyCard.code, null);
        }
    }

    public final void chooseLoyaltyCard(boolean onlyvalidcards, ArrayList mustbelongedtocustomer) {
        // An empty or null customer list shows an alert instead of the picker. Cards are never
        // offered without a customer filter.
        if ((mustbelongedtocustomer != null) && (!mustbelongedtocustomer.isEmpty())) {
            pPayment me = this;
            cPersistLoyaltyCards.selectOneLoyaltyCard(me, mustbelongedtocustomer, false, loyaltyCard -> me.applyLoyaltyCard(loyaltyCard));
        } else {
            pMessage.ShowMessage(pPayment.this,
                    cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("loyalty_cards_customer_empty"),
                    pEnum.MessageKind.Alert);
        }
    }

    public final void showCardAssigned(ContentValues data, cPersistLoyaltyCards.LoyaltyCard loyaltyCard, ILoyaltyCardAutoCheck callback) {
        pMessage.ShowMessage(this,
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                String.format(cCore.INSTANCE.getMasterLanguageString("loyalty_card_assigned"), data.get("Nombre")),
                pEnum.MessageKind.Information,
                new LoyaltyCardAssignCallbackCopy(this, loyaltyCard, callback));
    }

    public final void onLoyaltyCardFound(ILoyaltyCardAutoCheck callback, boolean allowupdatecustomer, cPersistLoyaltyCards.LoyaltyCard loyaltyCard) {
        if (loyaltyCard != null) {
            if (!loyaltyCard.isValid()) {
                pMessage.ShowMessage(this,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("loyalty_card_expired"),
                        pEnum.MessageKind.Alert,
                        () -> {
                            // An expired card reports cancel=true, while a missing card reports
                            // false.
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        });
            } else {
                // A card already owned by the ticket's customer is confirmed directly. Otherwise
                // the card's customer is set on the ticket first, and the confirmation is shown
                // after the change completes.
                if (pBasics.isEquals(loyaltyCard.customerCode, this.ticket.GetCabecera().getCliente())) {
                    pMessage.ShowMessage(this,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("loyalty_card_assigned_2"),
                            pEnum.MessageKind.Information,
                            new LoyaltyCardAssignCallback(this, loyaltyCard, callback));
                } else {
                    ContentValues data = cTicket.GetClienteByCodigo(loyaltyCard.customerCode);
                    ticketView.setCliente(data, () -> {
                        showCardAssigned(data, loyaltyCard, callback);
                    });
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    public final void processCardApplied(IProcessIdentityCard callback) {
        refreshCashlessState();

        if (callback != null) callback.applied();
    }

    /**
     * This posts to the main looper so callers on background threads can refresh the cashless UI
     * safely.
     */
    public final void postCardApplied(IProcessIdentityCard callback) {
        pPayment me = this;
        new Handler(Looper.getMainLooper()).post(() -> {
            me.processCardApplied(callback);
        });
    }

    public final void processCardNotApplied(IProcessIdentityCard callback) {
        refreshCashlessState();

        if (callback != null) callback.notApplied();
    }

    public interface IProcessIdentityCard {
        void applied();

        void notApplied();
    }


    public interface ILoyaltyCardAutoCheck {
        void onResult(boolean cancel);

    }
}
