/*
 * Receives the result of the cloud add-product request that OutOfStockCardBeforePost starts. On
 * success it posts a CardCreateSuccessRunnable to the main looper, which shows the success
 * message; on any other status it posts an alert built with the card's context. It keeps the
 * before-post handler, to reach the card, and the inserted values, which are passed on after
 * success.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class CardCreateRequestCallback implements cRestfulBase.RequestCallback {
    public final OutOfStockCardBeforePost beforePost;
    public final ContentValues values;

    @Override
    public void onStep(String message) {

    }

    public CardCreateRequestCallback(final OutOfStockCardBeforePost beforePost, final ContentValues values) {
        this.beforePost = beforePost;
        this.values = values;
    }

    private void showFailureMessage() {
        pMessage.ShowMessage(aOutOfStock.aOutOfStockCard.getCardContext(beforePost.card),
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.product_marked_out_of_stock_failure),
                pEnum.MessageKind.Alert);
    }

    @Override
    public void onFinished(Object resultData, cRestfulBase.RequestResultStatus resultStatusParam, Object userContext) {
        // Only Successful counts as success; every other status, including ones added later, takes
        // the failure branch.
        if (resultStatusParam == cRestfulBase.RequestResultStatus.Successful) {
            new Handler(Looper.getMainLooper()).post(new CardCreateSuccessRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(this::showFailureMessage);
        }
    }
}
