/*
 * First step of an image upload to a vfdDevice display. It holds the device, file ID, image and
 * caller callback, and once the connection opens it starts the existence check that
 * FileCheckCallback handles.
 */
package com.selvorix.devices.sunmi;

public class VfdOpenCallback implements vfdDevice.IOpenedCallback {
    public final vfdDevice device;
    public final long fileId;
    public final vfdDevice.ICurrentOperationCallback callback;
    public final String image;

    public VfdOpenCallback(vfdDevice device, long fileId, vfdDevice.ICurrentOperationCallback callback, String image) {
        this.device = device;
        this.fileId = fileId;
        this.callback = callback;
        this.image = image;
    }

    @Override
    public void completed(boolean b) {
        // b: trueの場合デバイスとの接続ができている、
        //    falseの場合接続できていない。
        if (b) {
            vfdDevice.getKernel().checkFileExist(fileId, new FileCheckCallback(this));
        } else {
            if (callback != null) {
                // A failed connection ends the chain here and reports false with -1 as the ID.
                callback.onResult(false, -1, -1, null);
            }
        }
    }
}
