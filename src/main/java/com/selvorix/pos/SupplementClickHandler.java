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

/**
 * Handles the supplements button on the sales screen by parking the current ticket, and also
 * fiscalizing it when the fiscal engine is Belgium.
 */
public class SupplementClickHandler implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {
    public final pSales owner; // reference to the enclosing class
    public final cSalesChangeReceiptName receiptName;
    public final String lastAction;
    public final com.selvorix.pos.pSales.ActionCallback callback;

    public SupplementClickHandler(final pSales ownerActivity, final cSalesChangeReceiptName receiptNameParam, final String lastActionParam, final com.selvorix.pos.pSales.ActionCallback callbackParam) {
        this.owner = ownerActivity;
        this.receiptName = receiptNameParam;
        this.lastAction = lastActionParam;
        this.callback = callbackParam;
    }

    @Override
    public Boolean ValueButtonClick(Object Receipt,int totalSuplementos, ArrayList<String> supKeys) {
        // The && binds tighter than ||, so this branch runs when a PRX device is configured with
        // an empty last read, or whenever the supplement count is not exactly 1.
        if ((cCommon.IsPRXDeviceConfigured()) && (pBasics.isEquals(cCommon.GetPRXLastValueReaded(), cCommon.GetPRXEmptySequence())) || (totalSuplementos!=1)) {
            // Both arms freeze the header and copy the receipt name into the parking name, so a
            // count of zero behaves like any other count here.
            if (totalSuplementos==0) {
                pSales.getCurrentTicket(owner).GetCabecera().Freeze();
                owner.ticket.GetCabecera().setNombreParking(receiptName.GetCurrentValue());
            } else {
                pSales.getCurrentTicket(owner).GetCabecera().Freeze();
                owner.ticket.GetCabecera().setNombreParking(receiptName.GetCurrentValue());
            }

            // Under the Belgium engine the ticket is fiscalized as a proforma first, and saving
            // happens later in the fiscalize listener chain.
            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

                try {
                    cPrintParser.FiscalKindEnum lFiscalKind;
                    // A total of zero counts as a sale, and only a negative total is fiscalized as
                    // a refund.
                    if (pSales.getCurrentTicket(owner).GetCabecera().getImporte() >= 0)
                        lFiscalKind = cPrintParser.FiscalKindEnum.ProformaSale;
                    else
                        lFiscalKind = cPrintParser.FiscalKindEnum.ProformaRefund;

                    new SimpleDateFormat("yyyyMMddHHmmss");
                    // These fiscal header fields are filled only for the proforma; both
                    // FiscalTransmissionRunnable and FiscalFailureRunnable clear them again
                    // afterwards.
                    owner.ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
                    owner.ticket.GetCabecera().setNumfiscal(owner.ticket.GetCabecera().getNumticket());
                    owner.ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                    owner.ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
                    owner.ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));

                    cPrintParser.FiscalizeTicket(owner.ticket, lFiscalKind, new SupplementFiscalizeListener(this));
                } catch (IOException e) {
                    // If fiscalization cannot start, the screen is marked uninitialized and the
                    // method still returns true.
                    e.printStackTrace();
                    pSales.setInitialized(owner, false);
                }

                return true;
            } else {
                owner.callingIntent = new Intent();
                if (owner.ticket != null) {
                    // Closing continues in the save listener once the save completes.
                    owner.ticketView.SaveTicket(new SupplementSaveTicketListener(this));
                    return true;
                } else {
                    // With no ticket loaded but a known code, that stored ticket is unlocked
                    // before the screen closes.
                    if (owner.ticketCode.intValue() > -1) {
                        owner.ticketView.UnlockTicket(cMainObject.INSTANCE.getTRAINING(),owner.cashRegister,owner.ticketCode,new SupplementUnlockTicketListener(this));
                    } else {
                        // Action "C" keeps the activity open and only resets it to an empty
                        // ticket; any other action finishes the activity.
                        if (pBasics.isEquals(lastAction,"C")) {
                            owner.ticketView.ShowTicket(null);
                            owner.ticketView.ShowEmptyTicket();
                            owner.salesComponent.setCurrentTicket(null);
                            owner.ticket = null;
                            owner.isClosing = false;
                            if (callback != null)
                                callback.onClosed();
                        } else {
                            // No ticket was saved, so the result carries an empty register and
                            // code 0.
                            owner.callingIntent.putExtra("CAJA", "");
                            owner.callingIntent.putExtra("CODIGO", 0);
                            owner.callingIntent.putExtra("LASTACTION", lastAction);
                            owner.ticket = null;
                            if (owner.ticketView != null) {
                                owner.ticketView.CloseView();
                                owner.ticketView.Destroy();
                            }
                            owner.ticketView = null;
                            if (owner.salesComponent != null) {
                                owner.salesComponent.closeView();
                                owner.salesComponent.destroy();
                            }
                            owner.salesComponent = null;
                            owner.keyboard = null;
                            // Result code 1 with CAJA, CODIGO and LASTACTION extras is returned to
                            // the caller.
                            owner.setResult(1, owner.callingIntent);
                            owner.finish();
                            owner.isClosing = false;
                        }
                    }
                    return true;
                }
            }
        } else {
            // This is reached only when a PRX device is configured with a non-empty read and
            // exactly one supplement is chosen.
            pSales.setInitialized(owner, false);
            return true;
        }
    }
}
