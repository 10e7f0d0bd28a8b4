package com.selvorix.pos.documents;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

/**
 * When the success message is closed, builds the result payload and closes the activity,
 * deferred to the UI thread.
 */
public class MessageCallbackListener implements pMessage.OnMessageCallback {

    final ShowSavedMessageTask task;

    public MessageCallbackListener(final ShowSavedMessageTask task) {
        this.task = task;
    }

    @Override
    public void MessageCallback() {
        // The callback may not arrive on the UI thread, so result building and finish() are posted
        // to the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new OpenResultTask(this));
    }
}
