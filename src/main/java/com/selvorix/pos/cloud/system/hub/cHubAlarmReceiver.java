/*
 * Handles the hub alarm on devices before Android 6. Each time the alarm fires, it cancels and
 * re-arms the one-shot alarm, so collection keeps recurring. On a non-demo device with a local
 * connection, it then starts cHubCollectPendingOrders.
 */
package com.selvorix.pos.cloud.system.hub;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;

public class cHubAlarmReceiver extends WakefulBroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		Intent backgroundIntent;

		psCommon.INSTANCE.isExtendedLog();




		cHubCommons.deactivateAlarmForHubCollectPre23();
		cHubCommons.activateAlarmForHubCollectPre23();


		if (com.selvorix.pos.licensemgr.cLicenseManager.isDemo()==false && cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
			backgroundIntent = new Intent(context, cHubCollectPendingOrders.class);


			// startWakefulService holds a wake lock while it starts the service, so the device
			// stays awake for the hand-off.
			WakefulBroadcastReceiver.startWakefulService(context, backgroundIntent);

		}

	}

}
