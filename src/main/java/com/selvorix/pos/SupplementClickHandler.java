/*
 * Handles the supplements button when a receipt is parked, and returns true on every path. If the
 * park condition holds, the ticket header is frozen and named. A ticket under the Belgium fiscal
 * engine is then stamped with fiscal fields and sent to fiscalization. Under any other engine the
 * ticket is saved, or the ticket code is unlocked, or the view is cleared or the activity is
 * closed, in that order of preference. If the condition fails, the activity is only marked as not
 * initialized.
 */
package com.selvorix.pos;

import android.content.Intent;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSalesChangeReceiptName;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SupplementClickHandler implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {
    public final pSales sales; // reference to the enclosing class
    public final cSalesChangeReceiptName receiptName;
    public final String action;
    public final com.selvorix.pos.pSales.ActionCallback callback;

    public SupplementClickHandler(final pSales ownerActivity, final cSalesChangeReceiptName receiptNameParam, final String lastActionParam, final com.selvorix.pos.pSales.ActionCallback callbackParam) {
        this.sales = ownerActivity;
        this.receiptName = receiptNameParam;
        this.action = lastActionParam;
        this.callback = callbackParam;
    }

    @Override
    public Boolean ValueButtonClick(Object Receipt,int totalSuplementos, ArrayList<String> supKeys) {
        // && binds tighter than ||, so this branch runs when a PRX device is configured and its
        // last read equals the empty sequence, or whenever totalSuplementos is not exactly 1. For
        // example, 2 always enters, while 1 enters only under the PRX condition.
        if ((cCommon.IsPRXDeviceConfigured()) && (pBasics.isEquals(cCommon.GetPRXLastValueReaded(), cCommon.GetPRXEmptySequence())) || (totalSuplementos!=1)) {
            if (totalSuplementos==0) {
                // Freezing the header and setting its parking name happen before fiscalizing or
                // saving, so both of those paths see the named header.
                pSales.getCurrentTicket(sales).GetCabecera().Freeze();
                sales.ticket.GetCabecera().setNombreParking(receiptName.GetCurrentValue());
            } else {
                pSales.getCurrentTicket(sales).GetCabecera().Freeze();
                sales.ticket.GetCabecera().setNombreParking(receiptName.GetCurrentValue());
            }

            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

                try {
                    cPrintParser.FiscalKindEnum lFiscalKind;
                    // An amount of 0 or more is fiscalized as a proforma sale and a negative
                    // amount as a proforma refund. For example, -5.00 gives ProformaRefund.
                    if (pSales.getCurrentTicket(sales).GetCabecera().getImporte() >= 0)
                        lFiscalKind = cPrintParser.FiscalKindEnum.ProformaSale;
                    else
                        lFiscalKind = cPrintParser.FiscalKindEnum.ProformaRefund;

                    new SimpleDateFormat("yyyyMMddHHmmss");
                    // The ticket number is reused as the fiscal number, and the charge date and
                    // user are stamped with now and the current user. FiscalTransmissionRunnable
                    // clears these same fields again after a successful transmission.
                    sales.ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
                    sales.ticket.GetCabecera().setNumfiscal(sales.ticket.GetCabecera().getNumticket());
                    sales.ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                    sales.ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
                    sales.ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));

                    cPrintParser.FiscalizeTicket(sales.ticket, lFiscalKind, new FiscalizeFinishListener(this));
                } catch (IOException e) {
                    e.printStackTrace();
                    pSales.setInitialized(sales, false);
                }

                return true;
            } else {
                // Every exit below relies on this fresh callingIntent: the save and unlock
                // listeners, and the close branch that fills extras into it.
                sales.callingIntent = new Intent();
                if (sales.ticket != null) {
                    sales.ticketView.SaveTicket(new SaveTicketCompleteListener(this));
                    return true;
                } else {
                    if (sales.ticketCode.intValue() > -1) {
                        sales.ticketView.UnlockTicket(cMainObject.INSTANCE.getTRAINING(),sales.cashRegister,sales.ticketCode,new SaveTicketHandlerListener(this));
                    } else {
                        // Action "C" keeps the activity open with an empty ticket and notifies the
                        // callback. Any other action finishes the activity with result 1.
                        if (pBasics.isEquals(action,"C")) {
                            sales.ticketView.ShowTicket(null);
                            sales.ticketView.ShowEmptyTicket();
                            sales.salesComponent.setCurrentTicket(null);
                            sales.ticket = null;
                            sales.isClosing = false;
                            if (callback != null)
                                callback.onClosed();
                        } else {
                            // CAJA "" and CODIGO 0 tell the caller that no ticket is being carried
                            // back, and LASTACTION passes the action on.
                            sales.callingIntent.putExtra("CAJA", "");
                            sales.callingIntent.putExtra("CODIGO", 0);
                            sales.callingIntent.putExtra("LASTACTION", action);
                            sales.ticket = null;
                            // Views are closed and destroyed before the references are set to
                            // null, and the null checks allow either one to be missing already.
                            if (sales.ticketView != null) {
                                sales.ticketView.CloseView();
                                sales.ticketView.Destroy();
                            }
                            sales.ticketView = null;
                            if (sales.salesComponent != null) {
                                sales.salesComponent.closeView();
                                sales.salesComponent.destroy();
                            }
                            sales.salesComponent = null;
                            sales.keyboard = null;
                            sales.setResult(1, sales.callingIntent);
                            sales.finish();
                            sales.isClosing = false;
                        }
                    }
                    return true;
                }
            }
        } else {
            pSales.setInitialized(sales, false);
            return true;
        }
    }
}
