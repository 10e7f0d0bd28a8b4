/*
 * Decides what follows the restart notice shown by SyncCompletedCallback. When the region allows
 * programming mode and CAJA TIPOINSTALACION equals "1", it asks for production or programming
 * mode. Otherwise it restarts the app through the application object, which must be a cMain.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.cMain;

public class RestartMessageCallback implements pMessage.OnMessageCallback {
    public final SyncCompletedCallback outer;

    public RestartMessageCallback(SyncCompletedCallback outer) {
        this.outer = outer;
    }

    @Override
    public void MessageCallback() {
        if (fpRegionData.getConfigBoolean("ALLOW_PROGRAMMING_MODE")) {
            if (pBasics.isEquals("1", fpConfigData.getConfig("CAJA", "TIPOINSTALACION"))) {
                aCloud.askProductionOrProgrammingMode(outer.context, outer.activity);
            } else
                ((cMain) outer.context.getApplicationContext()).RestartApp(outer.activity);
        } else
            ((cMain) outer.context.getApplicationContext()).RestartApp(outer.activity);
    }
}
