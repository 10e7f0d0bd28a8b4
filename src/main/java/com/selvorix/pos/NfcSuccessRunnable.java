/*
 * When run, passes the callback's dialog to gotoNFCSuccess on the callback's activity; it keeps no
 * state of its own.
 */
package com.selvorix.pos;

public class NfcSuccessRunnable implements Runnable {

    public final NfcWriteResultCallback callback;

    public NfcSuccessRunnable(NfcWriteResultCallback _callback){
        this.callback = _callback;
    }

    @Override
    public void run (){
        this.callback.activity.gotoNFCSuccess(this.callback.dialog);
    }
}
