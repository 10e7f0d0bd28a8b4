/*
 * Handles boot completion: it sets the shared main context if none is set and purges erasable
 * files. It then schedules the realtime-sales job again and calls the hub collection alarm setup.
 * Any other action only calls isExtendedLog.
 */
package com.selvorix.pos.cloud.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.cloud.system.hub.cHubCommons;

public class cCloudBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            psCommon.INSTANCE.isExtendedLog();
            try {
                // When the process starts because of this broadcast, no main context may have been
                // set yet, so the application context fills it before the purge uses shared state.
                if (psCommon.INSTANCE.getContextMain() == null) psCommon.INSTANCE.setContextMain(context.getApplicationContext());
                cSequence.purgeErasableFiles(context);
            } catch (Exception ex) {
                pMessage.AddErrorLog("cCloudBootReceiver.onReceive", ex.getMessage(), ex);
            }

            // Runs outside the try block, so it still re-arms the jobs after a purge failure.
            cCloudCommons.ActivateAlarmsForRealtimeSales();
            cHubCommons.activateAlarmForHubCollect();
        } else {
            psCommon.INSTANCE.isExtendedLog();
        }

    }

}
