/*
 * Posts and refreshes a single persistent status notification for the internal task queue, always
 * under the id held in notificationId. InitializeCloudNotifier shows a starting message through
 * showStartupNotification, and UpdateNotification later replaces it with a title and text from the
 * caller. Both build the same notification. On Android O and later they first make sure a
 * low-importance channel named "default" exists. Both also attach a tap intent that opens
 * ListClass and an action that broadcasts to ForceClass, so those two classes must be assigned
 * before either method runs.
 */
package com.selvorix.pos.queue.system;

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

public class cInternalQueueNotifier {

	/**
	 * Shared by UpdateNotification and showStartupNotification, so each post replaces the previous
	 * one instead of stacking; changing it between calls leaves the earlier notification on
	 * screen.
	 */
	public static int notificationId = 9998;

	public static NotificationManager notificationManager;
	public static Notification notification;
	/**
	 * Activity launched when the notification body is tapped; createListIntent reads it each time
	 * a notification is built.
	 */
	public static Class<?> ListClass;
	/**
	 * Receiver that the force-sending action broadcasts to; createForceSendingIntent reads it each
	 * time a notification is built.
	 */
	public static Class<?> ForceClass;
	public static PendingIntent pendingIntent;
	/**
	 * Compared with the new text in UpdateNotification; when it holds text equal to the incoming
	 * text, the update is skipped.
	 */
	public static CharSequence lastText=null;

	public static void InitializeCloudNotifier() {
		showStartupNotification();
	}

	/**
	 * A null ForcedTitle falls back to the FACTORYCLOUD_MASTER_NOTIFICATION string; nothing is
	 * posted when lastText is set and its text equals Text.
	 */
	public static void UpdateNotification(CharSequence ForcedTitle,CharSequence Text) {
		if (ForcedTitle == null) {
			ForcedTitle = psCommon.INSTANCE.getMasterLanguageString("FACTORYCLOUD_MASTER_NOTIFICATION");
		}
		if (lastText != null) {
			if (pBasics.isEquals(lastText.toString(), Text.toString())) return;
		}
		int NOTIFICATION_ID = notificationId;
		if (ForcedTitle == null) ForcedTitle = psCommon.INSTANCE.getMasterLanguageString("FACTORYCLOUD_MASTER_NOTIFICATION");
		// Channels exist only from Android O; the lookup runs on every update, but the channel is
		// created only the first time because later calls find it by id. On O and later the LOW
		// channel importance governs behaviour and PRIORITY_MAX only matters on older versions.
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) psCommon.INSTANCE.getContextMain().getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "default";
            int importance = NotificationManager.IMPORTANCE_LOW;
            String channelId = "default";
            if (null == notificationManager.getNotificationChannel(channelId)) {
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                notificationManager.createNotificationChannel(channel);
            }
			NotificationCompat.Builder builder = new NotificationCompat.Builder(psCommon.INSTANCE.getContextMain(), channelId)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(ForcedTitle)
                    .setContentText(Text)
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "ic_new_notification_bar_icon",""))
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "notifyFactoryCLOUDColor",""))
					.setContentIntent(createListIntent())
                    .addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "tic_close", ""), psCommon.INSTANCE.getMasterLanguageString("FACTORYCLOUD_FORCE_SENDING"), createForceSendingIntent())
                    ;
			Notification notification = builder.build();
			// Assigning flags replaces whatever the builder set, keeping both no-clear and ongoing
			// so the user cannot swipe the notification away.
			notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			notificationManager.notify(NOTIFICATION_ID, notification);
		} else {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(psCommon.INSTANCE.getContextMain())
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(ForcedTitle)
                    .setContentText(Text)
					.setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "ic_new_notification_bar_icon",""))
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "notifyFactoryCLOUDColor",""))
                    .setContentIntent(createListIntent())
					.addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "tic_close", ""), psCommon.INSTANCE.getMasterLanguageString("FACTORYCLOUD_FORCE_SENDING"), createForceSendingIntent())
					;
			NotificationManager notificationManager = (NotificationManager) psCommon.INSTANCE.getContextMain().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
		}
	}

	public static PendingIntent createForceSendingIntent() {
		// Request code 0 with FLAG_UPDATE_CURRENT means every build reuses the same PendingIntent
		// slot, updated in place, rather than creating a new one each time.
		Intent actionIntent = new Intent(psCommon.INSTANCE.getContextMain(), ForceClass);
		// Marked immutable, like createListIntent.
		return PendingIntent.getBroadcast(psCommon.INSTANCE.getContextMain(), 0, actionIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
	}

	public static PendingIntent createListIntent() {
		Intent actionIntent = new Intent(psCommon.INSTANCE.getContextMain(), ListClass);
		// Same request code and flags as the force action, but created with getActivity, so a tap
		// launches ListClass instead of sending a broadcast.
		return PendingIntent.getActivity(psCommon.INSTANCE.getContextMain(), 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Same layout and intents as UpdateNotification, but with the fixed
	 * FACTORYCLOUD_MASTER_NOTIFICATION_STARTING text and no equality check, so it posts on every
	 * call.
	 */
	public static void showStartupNotification() {
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) psCommon.INSTANCE.getContextMain().getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence name = "default";
			int importance = NotificationManager.IMPORTANCE_LOW;
			String channelId = "default";
			if (null == notificationManager.getNotificationChannel(channelId)) {
				NotificationChannel channel = new NotificationChannel(channelId, name, importance);
				notificationManager.createNotificationChannel(channel);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(psCommon.INSTANCE.getContextMain(), channelId)
					.setOngoing(true)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setContentTitle(psCommon.INSTANCE.getMasterLanguageString("FACTORYCLOUD_MASTER_NOTIFICATION"))
					.setContentText(psCommon.INSTANCE.getMasterLanguageString("FACTORYCLOUD_MASTER_NOTIFICATION_STARTING"))
					.setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "ic_new_notification_bar_icon", ""))
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "notifyFactoryCLOUDColor",""))
					.setContentIntent(createListIntent())
                    .addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "tic_close", ""), psCommon.INSTANCE.getMasterLanguageString("FACTORYCLOUD_FORCE_SENDING"), createForceSendingIntent())
                    ;
			Notification notification = builder.build();
			notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			notificationManager.notify(notificationId, notification);
		} else {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(psCommon.INSTANCE.getContextMain())
					.setOngoing(true)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setContentTitle(psCommon.INSTANCE.getMasterLanguageString("FACTORYCLOUD_MASTER_NOTIFICATION"))
					.setContentText(psCommon.INSTANCE.getMasterLanguageString("FACTORYCLOUD_MASTER_NOTIFICATION_STARTING"))
					.setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "ic_new_notification_bar_icon", ""))
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "notifyFactoryCLOUDColor",""))
					.setContentIntent(createListIntent())
					.addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "tic_close", ""), psCommon.INSTANCE.getMasterLanguageString("FACTORYCLOUD_FORCE_SENDING"), createForceSendingIntent())
					;
			NotificationManager notificationManager = (NotificationManager) psCommon.INSTANCE.getContextMain().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	}

	/**
	 * Exposes the same main context that every builder and intent here is created from.
	 */
	public static Context getContext() {
		return psCommon.INSTANCE.getContextMain();
	}

}
