/*
 * Starts the full setup upload when run, with a SetupUploadCallback that reports the result and
 * can lead to a restart.
 */
package com.selvorix.pos.cloud;

import com.selvorix.cloud.commons.generators.setup.upload.cUploadAllData;

public class SetupUploadRunnable implements Runnable {
    public final SetupDataCheckCallback owner;

    public SetupUploadRunnable(SetupDataCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        cUploadAllData uploadAllData =
                new cUploadAllData(new SetupUploadCallback(this));
        // run is called directly, so the upload begins on the thread running this Runnable.
        uploadAllData.run();
    }
}
