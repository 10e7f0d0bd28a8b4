/*
 * After the sales-clear success message, turns programming mode off and records a configuration
 * edit in the trackers. It then restarts the app from the splash reached through
 * salesCallback.confirm.modeListener.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

public class ProgrammingModeResetCallback implements pMessage.OnMessageCallback {
    public final ClearSalesTaskCallback salesCallback;

    public ProgrammingModeResetCallback(final ClearSalesTaskCallback salesCallback) {
        this.salesCallback = salesCallback;
    }

    @Override
    public void MessageCallback() {
        // Both writes happen before RestartApp is called, so they are made before the restart
        // begins.
        fpConfigData.setProgrammingMode(false);
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
        ((cMain) this.salesCallback.confirm.modeListener.splash.getApplicationContext()).RestartApp(this.salesCallback.confirm.modeListener.splash);
    }
}
