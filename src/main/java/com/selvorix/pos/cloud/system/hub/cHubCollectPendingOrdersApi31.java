/*
 * The Service-based variant of pending-order collection for Android 12 and later, which
 * cHubAlarmReceiverApi23 starts with startForegroundService. onCreate makes sure the shared
 * AndroidNotification exists. onStartCommand promotes the service to the foreground with that
 * notification. It then repeats the setup of cHubCollectPendingOrders and calls GetPendingOrders.
 * Unlike the IntentService, this work runs in onStartCommand, which Android calls on the main
 * thread.
 */
package com.selvorix.pos.cloud.system.hub;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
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

public class cHubCollectPendingOrdersApi31 extends Service {
    public static final String TAG = "cHubCollectPendingOrders";
    public static final int NOTIFY_ID = 8888;

    @Override
    public IBinder onBind(Intent intent) {
      // Returning null means the service cannot be bound; it can only be started.
      return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            psCommon.INSTANCE.isExtendedLog();
            // Creating the queue here supplies the notification that onStartCommand passes to
            // startForeground.
            if (AndroidNotification.Companion.getNotification() == null) {
                psCommon.INSTANCE.isExtendedLog();
                cCloudPush.initializeQueue(true);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stopForeground(false);
        }
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)  {
        psCommon.INSTANCE.isExtendedLog();


        // startForeground must follow startForegroundService within a few seconds, so it runs
        // first, before any setup.
        startForeground(NOTIFY_ID, AndroidNotification.Companion.getNotification());








        final Context context = this;

        psCommon.INSTANCE.isExtendedLog();

        try {

            if (psCommon.INSTANCE.getContext()==null) {
                psCommon.INSTANCE.setContext(context);
            }


        } catch (Exception e) {
            psCommon.INSTANCE.setContext(this);

        }


        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        fpGenericCommon.INSTANCE.setOnSDCARD(settings.getBoolean("ed_sdcard",false));
        if (fpGenericDataConnections.INSTANCE.getDataConnections()==null) cCore.INSTANCE.fillDatabases(null, cMainObject.INSTANCE.getDataConnections());

        psCommon.INSTANCE.setDATABASE_BINDED(true);
        cCommon.InitializeComponentsResourcesCallback();

        cSequence.initializeRegion();
        cSequence.initializeCurrency();

        if (fpGenericCommon.INSTANCE.getContext()==null) fpGenericCommon.INSTANCE.setContext(context);


        psCommon.INSTANCE.isExtendedLog();

        GetPendingOrders.getPendingOrders();

        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // never read, so a restart with a null intent takes the same path.
        return START_STICKY;

  }




}
