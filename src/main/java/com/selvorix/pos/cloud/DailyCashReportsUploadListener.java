/*
 * Runs the second stage of a chained cloud upload by taking callbacks from the daily-cash send. It
 * advances the shared progress dialog once per item and, once the send ends, starts daily-sales
 * generation with a GeneratedDataUploadListener that keeps the chain going. The counter it bumps
 * lives on the activity reached through owner, so every stage adds to one running count.
 */
package com.selvorix.pos.cloud;

import android.os.Handler;

import com.selvorix.cloud.commons.process.GenerateDailySales;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cDailyCash;

public class DailyCashReportsUploadListener implements cDailyCash.ISendAllDailyCashToCloud {

    public final ZReportsUploadListener owner;
    public final Handler handler;

    public DailyCashReportsUploadListener(ZReportsUploadListener owner,
                                          Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onFinished(boolean success) {
        // The success flag is ignored, so daily-sales generation starts whether or not the
        // daily-cash send succeeded.
        handler.post(() -> runGenerateAllData(handler));
    }

    private void runGenerateAllData(Handler handler) {
        GenerateDailySales.generateAllData(
                new GeneratedDataUploadListener(this, handler));
    }

    @Override
    public void onSending(String userId) {
        handler.post(() -> sendDailyCashProgress(userId));
    }

    private void sendDailyCashProgress(String userId) {
        // The counter is pre-incremented, so the value shown already counts this item.
        ProgressDialogCustomized.setProgress(++owner.activity.sendCounter);
        ProgressDialogCustomized.setSubCaption(
                String.format(
                cCommon.getLanguageString("SENDING_DAILYCASH_NUMBER_TO_FACTORYCLOUD"), userId));
    }
}
