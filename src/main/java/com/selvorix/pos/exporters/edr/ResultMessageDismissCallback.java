/*
 * Answers the result message's callback by posting a DismissFillTask for this object to the main
 * looper. The task runs later on the main thread, not inside the callback, and reaches the
 * ShowResultMessageTask through this object.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class ResultMessageDismissCallback implements pMessage.OnMessageCallback {
    public final ShowResultMessageTask showResultMessageTask;

    public ResultMessageDismissCallback(final ShowResultMessageTask showResultMessageTask) {
        this.showResultMessageTask = showResultMessageTask;
    }

    @Override
    public void MessageCallback() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DismissFillTask(this));
    }
}
