/*
 * Shows the success message for an out-of-stock insert on the main looper and attaches a
 * CardCreateMessageCallback that carries the inserted values. The card's clean-up and its created
 * notification therefore happen through that message's callback. The card and the values come from
 * the CardCreateRequestCallback this runnable wraps.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class CardCreateSuccessRunnable implements Runnable {
    public final CardCreateRequestCallback requestCallback;

    public CardCreateSuccessRunnable(final CardCreateRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public void showSuccess(ContentValues values) {
        pMessage.ShowMessage(aOutOfStock.aOutOfStockCard.getCardContext(requestCallback.beforePost.card),
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.product_marked_out_of_stock_success),
                pEnum.MessageKind.Information,
                new CardCreateMessageCallback(this, values));
    }
    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(() -> showSuccess(requestCallback.values));
    }
}
