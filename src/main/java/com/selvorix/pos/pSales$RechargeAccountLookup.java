/*
 * Receives the card-and-account lookup result and posts it with this lookup to the main looper,
 * where the Show runnable builds the recharge window.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cPersistCashLess;

public class pSales$RechargeAccountLookup implements cPersistCashLess.IIdentityCardAndAccountCallback {
	public final pSales outer;
	public final String text;
	public pSales$RechargeAccountLookup(pSales outer, String s) { this.outer=outer; text=s; }
	@Override
	public void operationCompleted(cPersistCashLess.CashLessIdentityCardAndAccountResultData result) {
		new Handler(Looper.getMainLooper()).post(new pSales$RechargeAccountLookup$Show(this, result));
	}
}
