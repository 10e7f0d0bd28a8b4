/*
 * Static state that the server threads and the Core service share. That state covers the listening
 * address, the main-thread handler, the service context, and the last status line. The service's
 * single ongoing notification is built, replaced and removed through the same NOTIFICATION_ID and
 * CHANNEL_ID. The context has to be set before any notification call: update and cancel do nothing
 * without it, and buildNotification uses it directly.
 */
package com.selvorix.pos.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;

/**
 * State the server threads share with the Core service: the address it listens on, the handler of
 * the service's main thread, and the service's notification and status line.
 */
public class Common {
    public static final String TAG = "Core";
    /**
     * One fixed id, so updateNotification replaces the same notification and cancelNotification
     * removes it.
     */
    public static final int NOTIFICATION_ID = 9997;
    public static final String CHANNEL_ID = "server";

    public static String SERVERIP = null;
    /**
     * These fields are plain statics with no synchronization; each holds only the last value
     * written to it.
     */
    public static Handler handler = null;
    public static Context context = null;
    public static String lastStatus = null;

    /**
     * Precondition: context must already be set, because this method calls it without a null
     * check.
     */
    public static Notification buildNotification(CharSequence title, CharSequence text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the channel is created once, with low
        // importance and with its id also used as its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            }
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "ic_new_notification_bar_icon", ""))
                .build();
        // Assigning flags replaces the builder's flags with exactly no-clear and ongoing, so the
        // user cannot swipe the notification away.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    /**
     * Replaces the text of the service's ongoing notification.
     */
    public static void updateNotification(CharSequence title, CharSequence text) {
        if (context == null)
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id updates the notification in place instead of adding a
        // second one.
        notificationManager.notify(NOTIFICATION_ID, buildNotification(title, text));
    }

    public static void cancelNotification() {
        if (context == null)
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Keeps the last status line of the server and writes it to the log.
     */
    public static void showStatus(String status) {
        // Only the latest status is kept; earlier ones remain only in the Android log.
        lastStatus = status;
        Log.i(TAG, status);
    }
}
