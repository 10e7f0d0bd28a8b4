/*
 * Final step of a successful out-of-stock insert. When the success message's callback fires, it
 * switches to the main looper and detaches the card's before-post listener. It then passes the
 * inserted values to the card's created callback and calls forceMethodUnboundOk on the card's main
 * data source id.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class CardCreateMessageCallback implements pMessage.OnMessageCallback {
    public final CardCreateSuccessRunnable successRunnable;
    public final ContentValues values;

    @Override
    public void MessageCallback() {
        new Handler(Looper.getMainLooper()).post(() -> notifyCreated(values));
    }

    private void notifyCreated(ContentValues values) {
        aOutOfStock.aOutOfStockCard card = successRunnable.requestCallback.beforePost.card;
        try {
            // Removal errors are ignored, so the created callback and forceMethodUnboundOk still
            // run.
            card.getDataSourceById("main").removeOnBeforePost(card.beforePostListener);
        } catch (Exception ignored) {
        }
        if(card.outOfStockCreatedCallback != null) {
            card.outOfStockCreatedCallback.onCreated(values);
        }
        card.forceMethodUnboundOk("main");
    }

    public CardCreateMessageCallback(final CardCreateSuccessRunnable successRunnable, final ContentValues values) {
        this.successRunnable = successRunnable;
        this.values = values;
    }
}
