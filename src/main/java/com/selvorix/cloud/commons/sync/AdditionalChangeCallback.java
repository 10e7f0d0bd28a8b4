/*
 * Receives the result of one REST request in a chain that walks a list of items one index at a
 * time. It carries the job, the current index, the items, a key and a completion callback, so the
 * next request can be issued from them.
 */
package com.selvorix.cloud.commons.sync;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.restful.cRestfulBase;

import java.util.ArrayList;

public class AdditionalChangeCallback implements cRestfulBase.RequestCallback {
    public final cQueueManager.InnerJob job;
    public final int index;
    public final ArrayList items;
    public final String key;
    public final cQueueManager.InnerJob.IAdditionalExternalOrderChangeStatus completion;

    public AdditionalChangeCallback(cQueueManager.InnerJob job, int index, ArrayList items, String key, cQueueManager.InnerJob.IAdditionalExternalOrderChangeStatus completion) {
        this.job = job;
        this.index = index;
        this.items = items;
        this.key = key;
        this.completion = completion;
    }

    @Override
    public void onStep(String message) {
    }

    @Override
    public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object extra) {
        // Posting to the main looper means that advancing the chain and calling completion happen
        // on the main thread, whichever thread delivers the result.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ResultRunnable(this, status));
    }
}
