/*
 * Runs the full data upload and routes its result to UploadCompletedCallback.
 * UploadMessageCallback posts it after the upload notice closes.
 */
package com.selvorix.pos.assist;

import com.selvorix.cloud.commons.generators.setup.upload.cUploadAllData;

public class UploadRunnable implements Runnable {

    public final UploadMessageCallback outer;

    public UploadRunnable(UploadMessageCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        cUploadAllData upload = new cUploadAllData(new UploadCompletedCallback(UploadRunnable.this));
        upload.run();
    }

}
