/*
 * Runs on the main looper with the card-and-account lookup result. On success it builds a
 * recharge-account card filled with the account id, identity card id, balance and the name text
 * kept by the parent, and opens it with createLayout; on failure it shows the result's own message
 * as an alert.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.helpers.cSalesRechargeAccount;

public class pSales$RechargeAccountLookup$Show implements Runnable {
	public final pSales$RechargeAccountLookup parent;
	public final cPersistCashLess.CashLessIdentityCardAndAccountResultData resultData;
	public pSales$RechargeAccountLookup$Show(pSales$RechargeAccountLookup owner, cPersistCashLess.CashLessIdentityCardAndAccountResultData r) { parent=owner; resultData=r; }
	@Override
	public void run() {
		if (resultData.result == cPersistCashLess.CashLessOperationResult.Success) {
			cSalesRechargeAccount ra = new cSalesRechargeAccount(pSales.getContext(parent.outer), parent.outer.context);
			ra.setCardCaption(cCommon.getLanguageString(R.string.RECHARGE_ACCOUNT_WINDOW));
			ra.accountId = resultData.account.id;
			ra.identityCardId = resultData.identityCard.id;
			ra.customerName = parent.text;
			ra.accountBalance = resultData.account.balance;
			ra.setCardKind(pEnum.CardKind.Unbound);
			ra.setCardParent(parent.outer.context);
			// Only button 0 starts a fresh lookup of the card and account, passing the dialog data
			// along; every button returns TRUE.
			ra.setOnSetValueButtonClickHandler((Object motive, int button, cSalesRechargeAccount.cSalesRechargeAccountData data) -> {
				if (button==0) {
					cPersistCashLess.getIdentityCardAndAccount(data.identityCardId, new IdentityCardAndAccountCallback(this, data));
				}
				return Boolean.TRUE;
			});
			ra.createLayout("main");
		} else {
			pMessage.ShowMessage(pSales.getContext(parent.outer), cCommon.getLanguageString(R.string.Informacion_al_usuario), resultData.message, pEnum.MessageKind.Alert);
		}
	}
}
