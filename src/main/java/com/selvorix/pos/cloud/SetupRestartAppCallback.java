/*
 * Runs when the restart notice is closed: it follows the owner chain back to the activity, casts
 * that activity's application context to cMain and restarts the app from there.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pMessage;
import com.selvorix.pos.cMain;

public class SetupRestartAppCallback implements pMessage.OnMessageCallback {
    public final SetupRestartMessageCallback owner;

    public SetupRestartAppCallback(SetupRestartMessageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void MessageCallback() {
        // The cast succeeds only if the application object is a cMain.
        cMain app = (cMain) owner.owner.confirmDownloadTask.storeDataCheckCallback.hasDataCallback.cloudSyncCallback.activity
                .getApplicationContext();
        app.RestartApp(owner.owner.confirmDownloadTask.storeDataCheckCallback.hasDataCallback.cloudSyncCallback.activity);
    }
}
