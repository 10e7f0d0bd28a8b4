/*
 * Builds and maintains one ongoing status notification whose text combines a device state and an
 * app state. Display settings live in companion fields set through the setters, which must run
 * before setupNotificationsBuilder to affect what it builds. setupNotificationsBuilder creates the
 * shared builder and marks the notification as shown. updateNotification reuses that builder, or
 * recreates it when it is missing, and posts the result under notificationId. dismissNotification
 * cancels that id and clears the builder and flag, so the next update rebuilds from scratch.
 */
package com.selvorix.components.communications.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.selvorix.components.communications.AppStatus
import com.selvorix.components.communications.DeviceStatus
import com.selvorix.components.communications.R
import com.selvorix.components.core.CommonVariables
import com.selvorix.components.core.LanguageManager

class AndroidNotification {
    companion object {
        /**
         * Both notify and cancel use this id, so changing it while a notification is posted makes
         * dismissNotification cancel a different id.
         */
        private var notificationId: Int = 8888
        private var smallIconResource: Int = R.drawable.ic_queue_service
        /**
         * Written only when updateNotification has to rebuild; a direct call to
         * setupNotificationsBuilder returns its notification without storing it here.
         */
        var notification: Notification? = null
            private set
        private var displayAppName: String = "SelvoRix"
        private var displayColor: Int = Color.argb(255, 255, 0, 0)
        private var largeIcon: Bitmap? = null
        private var notificationBuilder: NotificationCompat.Builder? = null
        /**
         * True from setupNotificationsBuilder until dismissNotification, whether or not anything
         * was actually posted.
         */
        private var notificationShown: Boolean = false
        /**
         * When null, no content intent is attached, so tapping the notification launches nothing.
         */
        private var pendingIntentClass : java.lang.Class<*>? = null

        fun setupNotificationsBuilder(context: Context?,appStatus: AppStatus, deviceStatus: DeviceStatus) : Notification {
            // Set before building, so a later updateNotification finds both the flag and the
            // builder and skips rebuilding.
            notificationShown = true;
            var buildStatusText = buildStatusText(appStatus, deviceStatus)

            var myNotification : Notification? = null

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // context must be non-null on both branches, since the !! throws otherwise.
                val mNotificationManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;

                // Only Android Oreo supports notification channels
                val CHANNEL_ID = "default"
                // The channel is created only on the first call, and later calls reuse the
                // existing default channel. On API 26+ its IMPORTANCE_LOW governs how intrusive
                // the notification is, while PRIORITY_MAX below matters only on older versions.
                if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW)
                    mNotificationManager.createNotificationChannel(notificationChannel)
                }


                // Now build a notification using the notification builder
                notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(displayAppName)
                    .setContentText(buildStatusText)
                    .setSmallIcon(smallIconResource)
                    .setLargeIcon(largeIcon)
                    .setColor(displayColor)

                if(pendingIntentClass !=null)
                    notificationBuilder?.setContentIntent(createContentIntent());
                myNotification = notificationBuilder?.build()
                // Assignment replaces every flag the builder set with ongoing plus no-clear, so
                // the notification cannot be swiped or cleared away.
                myNotification?.flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR;
                return myNotification!!;
            }
            else {
                // Version Android anterior a Oreo (Android 8.0)
                // No se admiten canales de notificación (CHANNEL_ID), así que simplemente creamos un objeto de notificación
                notificationBuilder = NotificationCompat.Builder(context!!)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(displayAppName)
                    .setContentText(buildStatusText)
                    .setSmallIcon(smallIconResource)
                    .setLargeIcon(largeIcon)
                    .setColor(displayColor)
                if(pendingIntentClass !=null)
                    notificationBuilder?.setContentIntent(createContentIntent());
                myNotification = notificationBuilder?.build()
                myNotification?.flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR;
                return myNotification!!;
            }
        }


        /**
         * Device text comes first and app text follows in parentheses. For Connected and Busy, the
         * result is the DS_CONNECTED string, a space, then the AS_BUSY string inside parentheses.
         */
        fun buildStatusText(appStatus: AppStatus, deviceStatus: DeviceStatus) : String
        {
            var statusText = "";

            when(deviceStatus)
            {
                DeviceStatus.Init -> statusText += LanguageManager.GetLanguageString("DS_INIT")
                DeviceStatus.Connected -> statusText += (LanguageManager.GetLanguageString("DS_CONNECTED"));
                DeviceStatus.Disconnected -> statusText += (LanguageManager.GetLanguageString("DS_DISCONNECTED"));
                DeviceStatus.Error -> statusText += (LanguageManager.GetLanguageString("DS_ERROR"));
            }

            when(appStatus)
            {
                AppStatus.Init -> statusText += " (" + LanguageManager.GetLanguageString("AS_INIT") + ")";
                AppStatus.Idle -> statusText += " (" + LanguageManager.GetLanguageString("AS_IDLE") + ")";
                AppStatus.Busy -> statusText += " (" + LanguageManager.GetLanguageString("AS_BUSY") + ")";
                AppStatus.Disconnected -> statusText += " (" + LanguageManager.GetLanguageString("AS_DISCONNECTED") + ")";
            }

            return statusText;
        }

        fun isNotificationShown(): Boolean {
            return notificationShown
        }

        fun createContentIntent(): PendingIntent {
            var resultPendingIntent: PendingIntent
            // From API 31 on, a PendingIntent must declare its mutability, so it is made
            // immutable. Older versions use FLAG_UPDATE_CURRENT instead, so the intent can fire on
            // every tap.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT

            }

            // The target activity comes from setPendingIntentClass and the context from
            // CommonVariables.mainContext, which must be set before this runs. CLEAR_TOP with
            // SINGLE_TOP brings an existing instance of that activity to the front instead of
            // stacking a new one.
            val intent = Intent(getMainContext2(), pendingIntentClass);
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP;
            // Request code 0 with an equal intent makes Android return the same PendingIntent on
            // each call.
            resultPendingIntent = PendingIntent.getActivity(getMainContext2(), 0, intent, flags)

            return resultPendingIntent
        }

        fun getMainContext2(): Context? {
            return CommonVariables.mainContext
        }

        fun setDisplayAppName(value: String) {
            displayAppName = value
        }

        fun setDisplayColor(value: Int) {
            displayColor = value
        }

        fun setLargeIconDrawable(bitmap: Bitmap?) {
            largeIcon = bitmap
        }

        fun setNotificationId(value: Int) {
            notificationId = value
        }

        fun setPendingIntentClass(value: java.lang.Class<*>?) {
            pendingIntentClass = value
        }

        fun setSmallIconResource(value: Int) {
            smallIconResource = value
        }

        fun dismissNotification(context: Context?) {
            // Resetting the flag and builder forces the next updateNotification to rebuild through
            // setupNotificationsBuilder.
            notificationShown = false;
            notificationBuilder = null;
            val notificationManager: NotificationManager?
            var service: Any? = null
            service = context?.getSystemService(Context.NOTIFICATION_SERVICE)
            // The cast fails when context is null, so a null context throws before cancel runs.
            notificationManager = service as NotificationManager
            notificationManager.cancel(notificationId)
        }

        // Método para actualizar la notificación
        fun updateNotification(context: Context?,appStatus: AppStatus, deviceStatus: DeviceStatus) {

            // Rebuilding here picks up display settings changed since the last build. Otherwise
            // only title and text are refreshed on the existing builder, and every other setting
            // stays as first built.
            if(!notificationShown || notificationBuilder == null)
            {
                notification = setupNotificationsBuilder(context, appStatus, deviceStatus);
            }

            val newTitle = displayAppName
            val newBody  = buildStatusText(appStatus, deviceStatus)

            // Update notification content
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notificationBuilder?.setContentTitle(newTitle)?.setContentText(newBody)
            } else {
                // Android Oreo or later (API level 26+)
                notificationBuilder?.setContentTitle(newTitle)?.setContentText(newBody)
            }

            // A null context makes this cast throw, as in dismissNotification.
            val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The builder cannot be null here, since the branch above recreates it when it is
            // missing.
            val updatedNotification = notificationBuilder?.build()!!
            // The flags are replaced by FLAG_ONGOING_EVENT alone, so the FLAG_NO_CLEAR that
            // setupNotificationsBuilder sets is not on the copy posted next. Posting under the
            // same notificationId replaces the existing notification rather than adding another.
            updatedNotification.flags = Notification.FLAG_ONGOING_EVENT

            // Display the notification
            notificationManager.notify(notificationId, updatedNotification)
        }
    }
}
