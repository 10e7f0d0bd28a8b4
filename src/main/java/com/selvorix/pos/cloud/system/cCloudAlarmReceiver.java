/*
 * Receives the repeating AlarmManager broadcast and starts cCloudRealtimeSales as a wakeful
 * service, so a wake lock is held while the service starts. Any exception is logged rather than
 * thrown.
 */
package com.selvorix.pos.cloud.system;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;

public class cCloudAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        psCommon.INSTANCE.isExtendedLog();
        try {
            Intent cint = new Intent(context, cCloudRealtimeSales.class);
            WakefulBroadcastReceiver.startWakefulService(context,cint);
        } catch (Exception ex) {
            pMessage.AddErrorLog("cCloudAlarmReceiver.onReceive",ex.getMessage(),ex);
        }
    }

}
