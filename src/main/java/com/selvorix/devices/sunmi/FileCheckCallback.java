/*
 * Second step of the display image upload: gets the existence check for the outer
 * VfdOpenCallback's file ID and either reports success at once or uploads the image.
 */
package com.selvorix.devices.sunmi;

import sunmi.ds.callback.ICheckFileCallback;

/**
 * vfdデバイスのファイル管理インタフェースにファイルの存在確認を行うコールバック。
 */
public class FileCheckCallback implements ICheckFileCallback {
    public final VfdOpenCallback outer;

    public FileCheckCallback(VfdOpenCallback vfdCallback) {
        this.outer = vfdCallback;
    }

    @Override
    public void onResult(boolean result) {
        // result: trueの場合ファイルが存在している。
        //         falseの場合ファイルは存在していない。
        if (result) {
            if (outer.callback != null) {
                // An existing file counts as success with the stored fileId, and nothing is sent.
                outer.callback.onResult(result, outer.fileId, -1, null);
            }
            return;
        }
        outer.device.sendImage(outer.image, new OperationForwardCallback(this));
    }

    @Override
    public void onCheckFail() {

    }
}
