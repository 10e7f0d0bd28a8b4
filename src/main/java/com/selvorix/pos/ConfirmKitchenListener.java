/*
 * Dialog handler for sending a kitchen order. Any result other than OK is ignored; OK posts
 * SendToKitchenRunnable, which reads the sales screen and order kept here.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class ConfirmKitchenListener implements pQuestion.OnDialogResult {
    final pSales sales;
    final String kitchenOrder;

    public ConfirmKitchenListener(pSales sales, String kitchenOrder) {
        this.sales = sales;
        this.kitchenOrder = kitchenOrder;
    }

    @Override
    public void onResult(Object object, pQuestion.DialogResult result) {
        if (result != pQuestion.DialogResult.OK) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new SendToKitchenRunnable(this));
    }
}
