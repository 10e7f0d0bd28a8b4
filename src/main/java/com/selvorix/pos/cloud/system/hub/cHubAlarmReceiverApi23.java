/*
 * A JobScheduler job for Android 6 and later that keeps hub order collection recurring. Each run
 * cancels and reschedules its own one-shot job. Then, on a non-demo device with a local
 * connection, it starts the collection service that suits the API level.
 */
package com.selvorix.pos.cloud.system.hub;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.content.Intent;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;

@SuppressLint("NewApi")
public class cHubAlarmReceiverApi23 extends android.app.job.JobService {


    @Override
    public boolean onStartJob(JobParameters params) {
		Intent backgroundIntent;
		Intent backgroundApi31Intent;
		int currentApiVersion;

		psCommon.INSTANCE.isExtendedLog();



		cHubCommons.deactivateAlarmForHubCollectPost23(getApplicationContext());
		cHubCommons.activateAlarmForHubCollectPost23(getApplicationContext());


		if (com.selvorix.pos.licensemgr.cLicenseManager.isDemo()==false && cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
			backgroundIntent = new Intent(getApplicationContext(), cHubCollectPendingOrders.class);
			backgroundApi31Intent = new Intent(getApplicationContext(), cHubCollectPendingOrdersApi31.class);

			try {
				currentApiVersion = android.os.Build.VERSION.SDK_INT;
				// Up to API 25, startService works from the background. From API 26,
				// startForegroundService is required. From API 31, the Service-based
				// cHubCollectPendingOrdersApi31 replaces the IntentService.
				if (currentApiVersion<=25) {
					getApplicationContext().startService(backgroundIntent);
				} else {
					if (currentApiVersion<31)
						getApplicationContext().startForegroundService(backgroundIntent);
					else
						getApplicationContext().startForegroundService(backgroundApi31Intent);
				}

			} catch(Exception ex) {
				// A failure to start the service is only logged, and the job still returns true.
				pMessage.AddErrorLog("cHubAlarmReceiverApi23.onStartJob",ex.getMessage(),ex);
			}

		}

		return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job if the system stops it early.
        return true;
    }

}
