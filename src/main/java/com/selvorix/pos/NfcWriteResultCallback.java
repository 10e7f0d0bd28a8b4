/*
 * Receives the result of an NFC write for a cGenericActivity. Either outcome clears the activity's
 * pending-write flag, its value to write and its callback reference, then posts a success or
 * failure runnable to the main looper.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

public class NfcWriteResultCallback implements cGenericActivity.iInternalNFCWriteCallback {
    public final cGenericActivity activity;
    public final AlertDialog dialog;

    public NfcWriteResultCallback(final cGenericActivity activity, final AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void finished(boolean success) {
        if (success) {
            this.activity.mReadNFCForWritting = false;
            this.activity.mValueToNFCWrite = "";
            this.activity.internalNFCWriteCallback = null;
            // Posting to the main looper runs the follow-up on the UI thread, whatever thread
            // called finished.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new NfcSuccessRunnable(this));
        } else {
            this.activity.mReadNFCForWritting = false;
            this.activity.mValueToNFCWrite = "";
            this.activity.internalNFCWriteCallback = null;
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new NfcFailureRunnable(this));
        }
    }
}
