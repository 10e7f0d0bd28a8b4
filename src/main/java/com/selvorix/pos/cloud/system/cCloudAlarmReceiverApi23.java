/*
 * JobService run for job id 0 from cCloudCommons. Each run first schedules the next job, keeping
 * the 20 to 40 minute cycle going even if the service start fails, and then starts
 * cCloudRealtimeSales. Exceptions are logged, and both callbacks return true.
 */
package com.selvorix.pos.cloud.system;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;

@SuppressLint("NewApi")
public class cCloudAlarmReceiverApi23 extends JobService {


    @Override
    public boolean onStartJob(JobParameters params) {
        psCommon.INSTANCE.isExtendedLog();
        try {
            cCloudCommons.ActivateAlarmsForRealtimeSalesPost23(getApplicationContext());

            Intent cint = new Intent(getApplicationContext(), cCloudRealtimeSales.class);

            // Above API 25 (N_MR1), background service starts are restricted, so the foreground
            // start is used there.
            if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ) {
                getApplicationContext().startForegroundService(cint);
            } else {
                getApplicationContext().startService(cint);
            }
        } catch (Exception ex) {
            pMessage.AddErrorLog("cCloudAlarmReceiverApi23.onStartJob",ex.getMessage(),ex);
        }

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

}
