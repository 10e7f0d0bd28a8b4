/*
 * Forwards the answer to the balance-exceeds question, together with the originating
 * CashlessAccountBalanceRunnable, to BalanceExceedsDialogRunnable on the main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class BalanceExceedsDialogListener implements pQuestion.OnDialogResult {

    public final CashlessAccountBalanceRunnable balanceRunnable;

    public BalanceExceedsDialogListener(final CashlessAccountBalanceRunnable balanceRunnable)
    {
        this.balanceRunnable = balanceRunnable;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result)
    {
        // The work runs on the main looper whatever thread delivers the result.
        new Handler(Looper.getMainLooper()).post(new BalanceExceedsDialogRunnable(this,result));
    }
}
