/*
 * Restarts the app through cMain, reaching the activity four owner links up, back to the cloud
 * sync callback.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pMessage;
import com.selvorix.pos.cMain;

public class SetupUploadRestartCallback implements
        pMessage.OnMessageCallback {
    public final SetupUploadCallback owner;

    public SetupUploadRestartCallback(SetupUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void MessageCallback() {
        // The cast holds only if the application object is a cMain.
        cMain app = (cMain) owner.owner.owner.owner.activity.getApplicationContext();

        app.RestartApp(owner.owner.owner.owner.activity);
    }
}
