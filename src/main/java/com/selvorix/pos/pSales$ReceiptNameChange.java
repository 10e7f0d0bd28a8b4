/*
 * Handles the buttons of the receipt-name dialog. Button 1 returns at once with no change.
 * Otherwise a loaded ticket is saved, after button 0 has frozen its header and stored the new
 * name, and with no ticket loaded the ticket is unlocked instead; both paths end by showing the
 * ticket again.
 */
package com.selvorix.pos;

import android.content.Intent;

import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSalesChangeReceiptName;

import java.util.ArrayList;

public class pSales$ReceiptNameChange implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {
	public final pSales outer;
	public final cSalesChangeReceiptName RS;
	public final String code;
	public final int position;
	public pSales$ReceiptNameChange(pSales outer, cSalesChangeReceiptName RS, String code, int position) { this.outer=outer; this.RS=RS;this.code=code;this.position=position; }
	@Override
	public Boolean ValueButtonClick(Object motive, int button, ArrayList<String> data) {
		if (button == 1)
			return true;

		// Any button other than 0 or 1 still saves or unlocks, only without setting the name.
		if (button == 0 && outer.ticket != null) {
			pSales.getCurrentTicket(outer).GetCabecera().Freeze();
			outer.ticket.GetCabecera().setNombreParking(RS.GetCurrentValue());
		}

		outer.callingIntent = new Intent();
		if (outer.ticket != null) {
			outer.ticketView.SaveTicket(new pSales$ReceiptNameChange$Saved(this));
		} else {
			// The unlock is sent only when ticketCode is not negative; at -1 nothing is sent and
			// the method just returns true.
			if (outer.ticketCode.intValue()>-1) {
				cDBTicket.cCommUnlockTicket controller = new cDBTicket.cCommUnlockTicket();
				cDBTicket.cCommUnlockTicketData cilData = new cDBTicket.cCommUnlockTicketData();
				cilData.TRAINING = cMainObject.INSTANCE.getTRAINING();
				cilData.CAJA = outer.cashRegister;
				cilData.CODIGO = outer.ticketCode;
				controller.SetOncCommCompleted(new pSales$ReceiptNameChange$Unlocked(this));
				controller.execute(cilData);
			}
		}
		return true;
	}
}
