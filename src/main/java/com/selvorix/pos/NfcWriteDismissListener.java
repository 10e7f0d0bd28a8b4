/*
 * When the NFC write dialog is dismissed, clears the activity's pending-write state and posts
 * NfcWriteFinishedRunnable, which reports the last NFC status to the caller's callback.
 */
package com.selvorix.pos;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class NfcWriteDismissListener implements DialogInterface.OnDismissListener {
    public final cGenericActivity activity;
    public final cGenericActivity.iWriteNFCCallback callback;

    public NfcWriteDismissListener(cGenericActivity _activity, cGenericActivity.iWriteNFCCallback _callback){
        this.activity = _activity;
        this.callback = _callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The reset runs on every dismiss, whatever the write's outcome, and always before the
        // report is posted.
        this.activity.mReadNFCForWritting = false;
        this.activity.mValueToNFCWrite = "";
        this.activity.internalNFCWriteCallback = null;
        new Handler(Looper.getMainLooper()).post(new NfcWriteFinishedRunnable(this));
    }
}
