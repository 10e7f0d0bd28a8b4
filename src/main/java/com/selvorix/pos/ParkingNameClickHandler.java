/*
 * Handles the buttons of the parking-name editor. Button 1 does nothing. Any other button may
 * rename the ticket, then saves or unlocks it and reloads the screen by ticketKey through
 * RecoverOrCreateTicket once the database reports syOK.
 */
package com.selvorix.pos;

import android.content.Intent;

import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSalesChangeReceiptName;

import java.util.ArrayList;

public class ParkingNameClickHandler implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {
    public final pSales sales;
    public final cSalesChangeReceiptName receiptName;
    public final String ticketKey;

    public ParkingNameClickHandler(pSales owner, cSalesChangeReceiptName receiptName, String ticketKey) {
        this.sales = owner;
        this.receiptName = receiptName;
        this.ticketKey = ticketKey;
    }

    @Override
    public Boolean ValueButtonClick(Object sender, int nButton, ArrayList<String> ArrayStrings) {
        // Button 1 returns at once and leaves the ticket and the intent unchanged.
        if (nButton == 1) {
            return true;
        }

        // Only button 0 with a loaded ticket freezes the header and writes the edited name;
        // another button, such as 2, skips the rename but still saves below.
        if (nButton == 0 && this.sales.ticket != null) {
            pSales.getCurrentTicket(this.sales).GetCabecera().Freeze();
            this.sales.ticket.GetCabecera().setNombreParking(receiptName.GetCurrentValue());
        }

        this.sales.callingIntent = new Intent();

        // A loaded ticket is saved, and SaveTicketOkCallback handles the result.
        if (this.sales.ticket != null) {
            cDBTicket.cCommSaveTicket oCommEngine = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData oData = new cDBTicket.cCommSaveTicketData();
            oData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            oData.TICKET = this.sales.ticket;

            oCommEngine.SetOncCommCompleted(new SaveTicketOkCallback(this));
            oCommEngine.execute(oData);
        } else if (sales.ticketCode > -1) {
            cDBTicket.cCommUnlockTicket oCommEngine = new cDBTicket.cCommUnlockTicket();
            cDBTicket.cCommUnlockTicketData oData = new cDBTicket.cCommUnlockTicketData();
            oData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            oData.CAJA = this.sales.cashRegister;
            oData.CODIGO = this.sales.ticketCode;

            oCommEngine.SetOncCommCompleted(new SaveTicketCompletion(this));
            oCommEngine.execute(oData);
        }
        return true;
    }
}
