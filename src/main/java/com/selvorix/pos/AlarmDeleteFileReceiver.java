/*
 * Deletes one file at a wall-clock time by pairing a receiver registered at runtime with an alarm
 * that broadcasts to it. The path is kept in the receiver object, so nothing is read from the
 * delivered intent, and the receiver stays registered until the alarm fires.
 */
package com.selvorix.pos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;

/**
 * Deletes a file at a given time. The constructor registers the receiver and schedules the alarm,
 * so callers only create it; when the alarm fires the file is deleted and the receiver removes
 * itself.
 */
public class AlarmDeleteFileReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.selvorix.pos.ALARM_DELETE_FILE";

    private final String path;

    public AlarmDeleteFileReceiver(Context context, long triggerAtMillis, String path) {
        this.path = path;
        // One action per file, so each alarm reaches only its own receiver
        String action = ACTION + ":" + path;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(this, new IntentFilter(action));
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // The request code and the action both come from the path, so creating a second receiver
        // for the same path yields the same PendingIntent, and the alarm is moved to the new time
        // rather than added.
        PendingIntent pending = PendingIntent.getBroadcast(context, path.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes epoch milliseconds and wakes the device, while set gives no exact
        // delivery time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        File file = new File(path);
        if (file.exists())
            file.delete();
        context.getApplicationContext().unregisterReceiver(this);
    }
}
