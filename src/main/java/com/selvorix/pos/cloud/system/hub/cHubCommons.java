/*
 * Schedules and cancels the recurring hub order collection. From Android 6, a one-shot
 * JobScheduler job with HUB_COLLECT_JOB_ID runs cHubAlarmReceiverApi23. Before that, a one-shot
 * wake-up alarm fires cHubAlarmReceiver. Each receiver reschedules itself, so one activation keeps
 * collection running every few minutes until it is deactivated. The version-neutral methods choose
 * the branch by SDK level and take their context from psCommon, which must already be set.
 */
package com.selvorix.pos.cloud.system.hub;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.selvorix.base.common.psCommon;

public class cHubCommons {

    /**
     * Scheduling again with this ID replaces the pending job, so only one hub job is pending at a
     * time.
     */
    public static final int HUB_COLLECT_JOB_ID = 10;
    public static final int HUB_COLLECT_DELAY_MINUTES = 4;
    public static final int HUB_COLLECT_DEADLINE_MINUTES = 6;

    public static void activateAlarmForHubCollect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activateAlarmForHubCollectPost23(psCommon.INSTANCE.getContext());
        } else {
            activateAlarmForHubCollectPre23();
        }
    }

    @SuppressLint("NewApi")
    public static void activateAlarmForHubCollectPost23(Context aContext) {

        ComponentName serviceComponent = new ComponentName(aContext, cHubAlarmReceiverApi23.class);
        JobInfo.Builder builder = new JobInfo.Builder(HUB_COLLECT_JOB_ID, serviceComponent);
        // The minimum delay is DELAY_MINUTES (4 × 60 × 1000 = 240000 ms) and the deadline is
        // DEADLINE_MINUTES (360000 ms), so each run starts 4 to 6 minutes after scheduling.
        builder.setMinimumLatency(HUB_COLLECT_DELAY_MINUTES*60*1000);
        builder.setOverrideDeadline(HUB_COLLECT_DEADLINE_MINUTES*60*1000);

        JobScheduler jobScheduler = aContext.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }


    /**
     * Cancels any pending alarm, then sets one alarm on the elapsed-time clock that wakes the
     * device 240000 ms (4 × 60 × 1000) from now. set() fires only once, so cHubAlarmReceiver
     * re-arms it.
     */
    public static void activateAlarmForHubCollectPre23() {
        deactivateAlarmForHubCollectPre23();

        AlarmManager alarmManager = (AlarmManager) psCommon.INSTANCE.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent backGroundIntent = new Intent(psCommon.INSTANCE.getContext(), cHubAlarmReceiver.class);
        PendingIntent backgroundIntent = PendingIntent.getBroadcast(psCommon.INSTANCE.getContext(), 0, backGroundIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + HUB_COLLECT_DELAY_MINUTES*60*1000, backgroundIntent);
    }

    public static void deactivateAlarmForHubCollect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deactivateAlarmForHubCollectPost23(psCommon.INSTANCE.getContext());
        } else {
            deactivateAlarmForHubCollectPre23();
        }
    }

    @SuppressLint("NewApi")
    public static void deactivateAlarmForHubCollectPost23(Context aContext) {
        // Cancelling an ID that has no pending job has no effect.
        JobScheduler mJobScheduler =  aContext.getSystemService(JobScheduler.class);
        mJobScheduler.cancel(HUB_COLLECT_JOB_ID);
    }

    /**
     * Builds a PendingIntent equal to the one from activateAlarmForHubCollectPre23 (same receiver,
     * request code 0). That equality is what lets AlarmManager.cancel find and remove the alarm.
     */
    public static void deactivateAlarmForHubCollectPre23() {

        AlarmManager am =( AlarmManager) psCommon.INSTANCE.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent backGroundIntent = new Intent(psCommon.INSTANCE.getContext(), cHubAlarmReceiver.class);
        PendingIntent backgroundIntent = PendingIntent.getBroadcast(psCommon.INSTANCE.getContext(), 0, backGroundIntent, PendingIntent.FLAG_IMMUTABLE);

        if (am != null) {
            am.cancel(backgroundIntent);
        }
    }


    /**
     * Cancels and then schedules again, so any pending job or alarm is replaced by a fresh one.
     * The new one is due in 4 minutes, or in 4 to 6 minutes with JobScheduler.
     */
    public static void reactivateAlarmFormHubCollect() {
        deactivateAlarmForHubCollect();
        activateAlarmForHubCollect();
    }

}
