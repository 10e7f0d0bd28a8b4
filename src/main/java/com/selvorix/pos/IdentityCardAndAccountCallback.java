/*
 * Takes the result of looking up the identity card and its account for a recharge and posts it
 * unchanged to the main looper as a RechargeCardAndAccountRunnable, which does all the checks.
 * This object keeps the requested amount in accountData and the parentCallback chain back to the
 * pSales screen for that runnable and the ones after it.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.helpers.cSalesRechargeAccount;

public class IdentityCardAndAccountCallback implements cPersistCashLess.IIdentityCardAndAccountCallback {
    public final cSalesRechargeAccount.cSalesRechargeAccountData accountData;
    public final pSales$RechargeAccountLookup$Show parentCallback;

    public IdentityCardAndAccountCallback(pSales$RechargeAccountLookup$Show callback, cSalesRechargeAccount.cSalesRechargeAccountData accountData) {
        this.parentCallback = callback;
        this.accountData = accountData;
    }

    @Override
    public void operationCompleted(cPersistCashLess.CashLessIdentityCardAndAccountResultData data) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new RechargeCardAndAccountRunnable(this, data));
    }
}
