/*
 * When run, hands the activity's mLastNFCStatus to the listener's callback, reading it at that
 * moment rather than at dismissal; a null callback gets nothing.
 */
package com.selvorix.pos;

public class NfcWriteFinishedRunnable implements Runnable {
    public final NfcWriteDismissListener listener;

    public NfcWriteFinishedRunnable(NfcWriteDismissListener _listener){
        this.listener = _listener;
    }

    @Override
    public void run() {
        if (this.listener.callback!=null)
            this.listener.callback.finished(this.listener.activity.mLastNFCStatus);
    }
}
