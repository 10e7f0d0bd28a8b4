/*
 * Takes the result of creating the recharge operation and posts it to the main looper as a
 * RechargeOperationResultMessageRunnable. It keeps the RechargeCardAndAccountRunnable so the
 * message can reach the requested amount and the pSales screen.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cPersistCashLess;

public class RechargeOperationCallback implements cPersistCashLess.IOperationCallback {
    public final RechargeCardAndAccountRunnable rechargeCardRunnable;

    public RechargeOperationCallback(RechargeCardAndAccountRunnable rechargeCardRunnable) {
        this.rechargeCardRunnable = rechargeCardRunnable;
    }

    @Override
    public void operationCompleted(cPersistCashLess.CashLessOperationResultData data) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new RechargeOperationResultMessageRunnable(this, data));
    }
}
