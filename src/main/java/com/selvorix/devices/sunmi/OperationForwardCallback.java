/*
 * Last step of the image upload chain: passes the sendImage result to the caller's callback, which
 * is held by the VfdOpenCallback behind the FileCheckCallback.
 */
package com.selvorix.devices.sunmi;

/**
 * 画像送信の結果を呼び出し元のコールバックへ渡す。
 */
public class OperationForwardCallback implements vfdDevice.ICurrentOperationCallback {
    public final FileCheckCallback outer;

    public OperationForwardCallback(FileCheckCallback fileCheckCallback) {
        this.outer = fileCheckCallback;
    }

    @Override
    public void onResult(boolean b, long l, int i, String s) {

        vfdDevice.ICurrentOperationCallback imgSendCb = outer.outer.callback;
        if (imgSendCb != null) {
            // Only the success flag and the ID pass through; the int and string become -1 and
            // null.
            imgSendCb.onResult(b, l, -1, null);
        }
    }
}
