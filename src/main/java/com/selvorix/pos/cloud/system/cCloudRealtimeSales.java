/*
 * Runs as a background IntentService that prepares the app's shared state and then sends the
 * current X report to the cloud through cZReport. While the service lives, it keeps an ongoing
 * notification under NOTIFY_ID. On Android O and later this is a foreground notification; on
 * earlier versions it is a plainly posted one. Either way it is removed again on destroy. The
 * static helpers build that notification, its channel and its tap intent, so they work without an
 * instance. onHandleIntent binds contexts, databases and resources in a fixed order before it sets
 * up the cloud queue.
 */
package com.selvorix.pos.cloud.system;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.cloud.commons.sync.cQueueNotifier;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.pMainMenu;
import com.selvorix.pos.themes.api.cInterface;

import com.selvorix.base.common.DateAdder;

import java.util.Calendar;
import java.util.Date;

public class cCloudRealtimeSales extends IntentService {
    public static final String TAG = "cCloudRealtimeSales";

    /**
     * The same ID is used for posting, cancelling and the foreground call, so all three act on one
     * notification.
     */
    public static final int NOTIFY_ID = 9997;

    /**
     * Removes the notification posted by showNotification; onDestroy uses this before O, where no
     * foreground call owns the notification.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_ID);
    }

    /**
     * Posting again under the same ID updates the existing notification rather than adding a
     * second one.
     */
    public static void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID, buildNotification(context));
    }

    /**
     * Tapping the notification opens pMainMenu. Request code 0 with FLAG_UPDATE_CURRENT makes
     * every call reuse one PendingIntent, and FLAG_IMMUTABLE gives the explicit mutability that
     * Android 12 and later require.
     */
    public static PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, pMainMenu.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Uses DateAdder to return the date one second later, e.g. 10:00:00 becomes 10:00:01.
     */
    public static Date addOneSecond(Date fecha) {
        return DateAdder.add(fecha, Calendar.SECOND, 1);
    }

    /**
     * Both branches build the same ongoing notification with a localized title, body and ticker
     * and a themed icon and colour; they differ only in whether a channel is passed.
     */
    public static Notification buildNotification(Context context) {
        Notification notification;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "default";
            // From O on, a notification needs a channel. The "default" channel is created with low
            // importance on the first call; later calls find it and reuse it.
            if (nm.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, "default", NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(channel);
            }
            notification = new NotificationCompat.Builder(context, channelId)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(psCommon.INSTANCE.getMasterLanguageString("SELVORIX_REALTIME_EVENT_TITLE"))
                    .setContentText(psCommon.INSTANCE.getMasterLanguageString("SELVORIX_REALTIME_EVENT_BODY"))
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"ic_new_notification_bar_icon", ""))
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"notifyFactoryCLOUDColor","" ))
                    .setContentIntent(createContentIntent(context))
                    .setTicker(psCommon.INSTANCE.getMasterLanguageString("SELVORIX_REALTIME_EVENT_TITLE"))
                    .build();
        } else {
            // Channels do not exist before O, so the builder without a channel ID is used.
            notification =new NotificationCompat.Builder(context)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(psCommon.INSTANCE.getMasterLanguageString("SELVORIX_REALTIME_EVENT_TITLE"))
                    .setContentText(psCommon.INSTANCE.getMasterLanguageString("SELVORIX_REALTIME_EVENT_BODY"))
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"ic_new_notification_bar_icon", ""))
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"notifyFactoryCLOUDColor","" ))
                    .setContentIntent(createContentIntent(context))
                    .setTicker(psCommon.INSTANCE.getMasterLanguageString("SELVORIX_REALTIME_EVENT_TITLE"))
                    .build();
        }

        return notification;
    }


    public cCloudRealtimeSales() {
        super("cCloudRealtimeSales");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On O and later, the service is promoted to the foreground with the notification; before
        // O, the notification is only posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFY_ID, buildNotification(this));
        } else {
            showNotification(this);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopForeground(true) also removes the notification; before O it is cancelled directly,
        // which mirrors onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            cancelNotification(this);
        }
    }


    /**
     * IntentService calls this on its worker thread, one intent at a time, and stops itself once
     * no intents remain.
     */
    @Override
    public void onHandleIntent(Intent paramIntent) {
        try {
            // The application context is used only when no main context is set, so an existing one
            // is kept.
            if (psCommon.INSTANCE.getContextMain()==null) psCommon.INSTANCE.setContextMain(getApplicationContext());
            cSequence.purgeCrashlyticsErasableFiles(this);

            psCommon.INSTANCE.setContext(this);



            // Reads the "ed_sdcard" preference (default false) before the database connections are
            // filled; the connections are filled only when none exist yet.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            fpGenericCommon.INSTANCE.setOnSDCARD(settings.getBoolean("ed_sdcard",false));
            if (fpGenericDataConnections.INSTANCE.getDataConnections()==null) cCore.INSTANCE.fillDatabases(null, cMainObject.INSTANCE.getDataConnections());

            // Marks the database as bound, then sets up resources, region and currency for the
            // steps that follow.
            psCommon.INSTANCE.setDATABASE_BINDED(true);
            cCommon.InitializeComponentsResourcesCallback();

            cSequence.initializeRegion();
            cSequence.initializeCurrency();

            if (fpGenericCommon.INSTANCE.getContext()==null) fpGenericCommon.INSTANCE.setContext(this);

            // Both notifier classes are assigned before the channels and cloud queue are
            // initialized. cCloudRetryQueueReceiver is the receiver that retries every queued
            // element when its broadcast arrives.
            cQueueNotifier.ListClass = pMainMenu.class;
            cQueueNotifier.ForceClass = cCloudRetryQueueReceiver.class;
            cQueueManager.InitializeChannels();
            cQueueManager.initializeCloudQueue();


            cZReport.SendXReportToCloud();

        } catch (Exception e) {
            // Any exception in the steps above is logged and ends this intent, so every later
            // step, including the X report, is skipped.
            pMessage.AddErrorLog("cCloudRealtimeSales.onHandleIntent",e.getMessage(),e);
            return;
        }
    }
}
