/*
 * When run, passes the callback's dialog to gotoNFCFailure on the callback's activity; it keeps no
 * state of its own.
 */
package com.selvorix.pos;

public class NfcFailureRunnable implements Runnable {

    public final NfcWriteResultCallback callback;

    public NfcFailureRunnable(NfcWriteResultCallback _callback){
        this.callback = _callback;
    }

    @Override
    public void run (){
        this.callback.activity.gotoNFCFailure(this.callback.dialog);
    }
}
