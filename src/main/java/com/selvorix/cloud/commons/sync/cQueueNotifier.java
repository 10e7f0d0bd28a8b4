/*
 * Keeps one ongoing status notification for the cloud send queue, using Android's
 * NotificationManager. showNotification, reached through initializeCloudNotifier, posts it with
 * the starting text. updateNotification reposts it under the same id with a new title and text,
 * and cancelNotification, reached through dismissCloudNotifier, removes it. Every build adds a tap
 * intent that opens ListClass and one action button that broadcasts to ForceClass, so both class
 * fields must be set before the first post. All members are static and share the context, the id
 * and lastText.
 */
package com.selvorix.cloud.commons.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;

public class cQueueNotifier {
    /**
     * Target of the broadcast fired by the notification's action button; read each time the
     * notification is built.
     */
    public static Class<?> ForceClass;
    /**
     * Activity opened when the notification body is tapped; read each time the notification is
     * built.
     */
    public static Class<?> ListClass;
    /**
     * updateNotification returns early while this is non-null and its text equals the new text.
     */
    public static CharSequence lastText = null;
    /**
     * The same id is passed to notify and cancel, so each post replaces the earlier notification
     * instead of adding a second one, and cancel removes it.
     */
    public static int NOTIFICATION_ID = 9998;

    public static void cancelNotification () {
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public static PendingIntent createForceSendIntent () {
        // Request code 0 with FLAG_UPDATE_CURRENT means every build reuses one broadcast
        // PendingIntent instead of piling up new ones; FLAG_IMMUTABLE is required on newer Android
        // releases.
        return PendingIntent.getBroadcast(getContext(),0, new Intent(getContext(), ForceClass), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createListIntent () {
        // Same request code and flags as the force-send intent, but this one starts an activity
        // instead of sending a broadcast.
        return PendingIntent.getActivity(getContext(), 0, new Intent(getContext(), ListClass), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Context getContext () {
        return psCommon.INSTANCE.getContextMain();
    }

    public static void dismissCloudNotifier () {
        cancelNotification();
    }

    public static void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification must name an existing channel, so the "default"
            // channel is created the first time and reused after that.
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel("default") == null) {
                // On these releases the channel's low importance, not setPriority, decides how
                // intrusive the notification is.
                notificationManager.createNotificationChannel(new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_LOW));
            }

            Notification notification = new NotificationCompat.Builder(getContext(), "default")
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_MASTER_NOTIFICATION"))
                    .setContentText(psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_MASTER_NOTIFICATION_STARTING"))
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"ic_new_notification_bar_icon",""))
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"notifyFactoryCLOUDColor",""))
                    .setContentIntent(createListIntent())
                    .addAction (cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"tic_close",""), psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_FORCE_SENDING"), createForceSendIntent())
                    .build();
            // Plain assignment replaces every flag the builder set with just these two, so the
            // user can't swipe the notification away or clear it with clear-all.
            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            // Before Android O there are no channels, so the builder is made without a channel id
            // and the priority set here takes effect.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_MASTER_NOTIFICATION"))
                    .setContentText(psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_MASTER_NOTIFICATION_STARTING"))
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"ic_new_notification_bar_icon",""))
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"notifyFactoryCLOUDColor",""))
                    .setContentIntent(createListIntent())
                    .addAction (cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"tic_close",""), psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_FORCE_SENDING"), createForceSendIntent());
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    public static void initializeCloudNotifier () {
        showNotification();
    }

    public static void updateNotification(CharSequence title,CharSequence newtext) {
        // A null title falls back to the master notification title. newtext must not be null once
        // lastText is set, because its toString is then called.
        if (title==null)
            title = psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_MASTER_NOTIFICATION");
        // Skips reposting when the text matches lastText, so the notification does not flicker on
        // repeated identical updates.
        if (lastText!=null && pBasics.isEquals(lastText.toString(),newtext.toString())) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (title==null)
                title = psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_MASTER_NOTIFICATION");
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel("default") == null) {
                notificationManager.createNotificationChannel(new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_LOW));
            }

            Notification notification = new NotificationCompat.Builder(getContext(), "default")
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(title)
                    .setContentText(newtext)
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"ic_new_notification_bar_icon",""))
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"notifyFactoryCLOUDColor",""))
                    .setContentIntent(createListIntent())
                    .addAction (cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"tic_close",""), psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_FORCE_SENDING"), createForceSendIntent())
                    .build();
            // Same overwrite as in showNotification: only the no-clear and ongoing flags stay set.
            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            if (title==null)
                title = psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_MASTER_NOTIFICATION");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(title)
                    .setContentText(newtext)
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"ic_new_notification_bar_icon",""))
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"notifyFactoryCLOUDColor",""))
                    .setContentIntent(createListIntent())
                    .addAction (cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"tic_close",""), psCommon.INSTANCE.getMasterLanguageString ("FACTORYCLOUD_FORCE_SENDING"), createForceSendIntent());
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
