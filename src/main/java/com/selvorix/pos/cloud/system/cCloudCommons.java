/*
 * Static helpers that turn the periodic realtime-sales trigger on and off and enable or disable
 * the boot receiver. The plain Activate and Deactivate methods take the shared psCommon context
 * and use the JobScheduler route with job id 0. The Pre23 methods instead use a repeating
 * AlarmManager broadcast to cCloudAlarmReceiver. Job id 0 links scheduling with cancelling.
 * Because cCloudAlarmReceiverApi23 schedules again on each run, the job forms a chain of one-shot
 * jobs rather than a periodic one.
 */
package com.selvorix.pos.cloud.system;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.selvorix.base.common.psCommon;

public class cCloudCommons {
    public static void ActivateAlarmsForRealtimeSales() {
        ActivateAlarmsForRealtimeSalesPost23( psCommon.INSTANCE.getContext());
    }

    public static void DeactivateAlarmsForRealtimeSales() {
        DeactivateAlarmsForRealtimeSalesPost23(psCommon.INSTANCE.getContext());
    }

    public static void ActivateAlarmsForRealtimeSalesPre23() {
        // Any earlier alarm is cancelled first, so calling this again leaves a single repeating
        // alarm.
        DeactivateAlarmsForRealtimeSalesPre23();
        AlarmManager alarmMgr = (AlarmManager) psCommon.INSTANCE.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(psCommon.INSTANCE.getContext(), cCloudAlarmReceiver.class);
        // Request code 0 and the same intent must match in Deactivate for cancel to find this alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(psCommon.INSTANCE.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // The first trigger comes about 6000 ms (6 s) after now on the elapsed clock, which counts
        // sleep and wakes the device. It then repeats about every 30 * 60 * 1000 = 1,800,000 ms
        // (30 minutes); being inexact, the system may batch it with other alarms.
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 6000L, 30 * 60 * 1000L, alarmIntent);
    }
    @SuppressLint("NewApi")
    public static void ActivateAlarmsForRealtimeSalesPost23(Context context) {
        JobInfo.Builder builder = null;

        ComponentName serviceComponent = new ComponentName(context, cCloudAlarmReceiverApi23.class);
        // Id 0 is the same id that DeactivateAlarmsForRealtimeSalesPost23 cancels; scheduling with
        // it replaces any pending job that has the same id.
        builder = new JobInfo.Builder(0, serviceComponent);

        // The job may run no sooner than 1,200,000 ms (20 minutes) and is forced to run by
        // 2,400,000 ms (40 minutes).
        builder.setMinimumLatency(20 * 60 * 1000);
        builder.setOverrideDeadline(40 * 60 * 1000);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        jobScheduler.schedule(builder.build());
    }

    public static void DeactivateAlarmsForRealtimeSalesPre23() {
        AlarmManager alarmMgr = (AlarmManager) psCommon.INSTANCE.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(psCommon.INSTANCE.getContext(), cCloudAlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(psCommon.INSTANCE.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // The alarm is cancelled only if the AlarmManager service was obtained.
        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        }
    }
    @SuppressLint("NewApi")
    public static void DeactivateAlarmsForRealtimeSalesPost23(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Only job 0 is cancelled; other jobs of the app are not affected.
        jobScheduler.cancel(0);
    }

    public static void EnableBootReceiver() {
        ComponentName receiver = new ComponentName(psCommon.INSTANCE.getContext(), cCloudBootReceiver.class);
        PackageManager pm = psCommon.INSTANCE.getContext().getPackageManager();

        // Enabling the receiver lets it get BOOT_COMPLETED; DONT_KILL_APP keeps the running
        // process alive while the state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Once the receiver is disabled, a device reboot no longer reschedules the realtime-sales job
     * or calls the hub alarm setup.
     */
    public static void DisableBootReceiver() {
        ComponentName receiver = new ComponentName(psCommon.INSTANCE.getContext(), cCloudBootReceiver.class);
        PackageManager pm = psCommon.INSTANCE.getContext().getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

}
