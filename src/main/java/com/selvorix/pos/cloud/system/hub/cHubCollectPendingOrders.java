/*
 * An IntentService that collects pending hub orders. It binds the app's shared context, settings,
 * databases and resources, then calls GetPendingOrders on its worker thread. On Android O and
 * later it uses the shared AndroidNotification as its foreground notification. If that
 * notification does not exist yet, it first has cCloudPush.initializeQueue create it.
 */
package com.selvorix.pos.cloud.system.hub;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.cloud.commons.process.GetPendingOrders;
import com.selvorix.components.communications.push.AndroidNotification;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.cloud.system.cCloudPush;
import com.selvorix.pos.commons.persistence.cCore;

public class cHubCollectPendingOrders extends IntentService {
	public static final String TAG = "cHubCollectPendingOrders";
	/**
	 * This is the same ID that cHubCollectPendingOrdersApi31 uses, so both services share one
	 * notification slot.
	 */
	public static final int NOTIFY_ID = 8888;



	public cHubCollectPendingOrders() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (AndroidNotification.Companion.getNotification()!=null) {
            	startForeground(NOTIFY_ID, AndroidNotification.Companion.getNotification());
        	} else {
				// If the queue setup still leaves no notification, startForeground is not called.
				cCloudPush.initializeQueue(true);
				if (AndroidNotification.Companion.getNotification()!=null) {
					startForeground(NOTIFY_ID, AndroidNotification.Companion.getNotification());
        		}
			}
        }
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Passing false keeps the shared notification on screen after the service ends.
			stopForeground(false);
		}
	}





	@Override
	public void onHandleIntent(Intent paramIntent) {

		try {

			// An existing context is kept. If reading it throws, the service's own context is set
			// anyway.
			if (psCommon.INSTANCE.getContext()==null) {
				psCommon.INSTANCE.setContext(this);
			}


		} catch (Exception e) {
			psCommon.INSTANCE.setContext(this);

		}


		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		fpGenericCommon.INSTANCE.setOnSDCARD(settings.getBoolean("ed_sdcard",false));
		if (fpGenericDataConnections.INSTANCE.getDataConnections()==null) cCore.INSTANCE.fillDatabases(null, cMainObject.INSTANCE.getDataConnections());

		psCommon.INSTANCE.setDATABASE_BINDED(true);
		cCommon.InitializeComponentsResourcesCallback();

		cSequence.initializeRegion();
		cSequence.initializeCurrency();

		if (fpGenericCommon.INSTANCE.getContext()==null) fpGenericCommon.INSTANCE.setContext(this);

		// Runs only after the databases, resources, region and currency have been set up above.
		GetPendingOrders.getPendingOrders();

	}

}
