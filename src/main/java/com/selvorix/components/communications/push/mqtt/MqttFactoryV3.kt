/*
 * Wraps a Paho MqttAndroidClient that connects to a configurable broker, subscribes to one topic
 * and hands each incoming payload to a caller-supplied callback. Broker address, credentials,
 * toast texts and the silenced and notification flags live in the companion object and are shared
 * by every instance. Call their setters before connect, since connect reads the broker values when
 * it builds the client. connect starts an asynchronous connection. Its action listener and the
 * MqttCallbackExtended update deviceStatus and appStatus, refresh the Android notification,
 * optionally show a toast and then call the matching ISocketFactoryV3Callback method, mostly after
 * posting to the main looper.
 */
package com.selvorix.components.communications.push.mqtt

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.selvorix.components.communications.AppStatus
import com.selvorix.components.communications.DeviceStatus
import com.selvorix.components.communications.push.AndroidNotification
import com.selvorix.components.core.AwakeDevice
import com.selvorix.components.core.CommonVariables
import com.selvorix.components.core.LanguageManager
import com.selvorix.components.core.LicensePropertiesWrapper
import com.selvorix.components.messages.MessageToast
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage

class MqttFactoryV3(clientId: String, topicId: String) {
    companion object {
        private val qualifiedClassName: String = MqttFactoryV3::class.java.canonicalName!!

        private var brokerUrl: String = "ssl://mqtt-broker.example:8883"
        private var brokerUser: String = ""
        private var brokerPassword: String = ""
        private var silenced = true
        private var showNotifications = true
        /**
         * These three strings are looked up once, when the companion object is first initialised,
         * so a later language change does not alter them unless the setters below are called.
         */
        private var connectedMessage = LanguageManager.GetLanguageString("MQ_CONNECTED")
        private var disconnectedMessage = LanguageManager.GetLanguageString("MQ_DISCONNECTED")
        private var failureMessage = LanguageManager.GetLanguageString("MQ_FAILURE")

        /**
         * Only forwards the values to AndroidNotification. The updateNotification calls in this
         * class depend on them being set first.
         */
        fun setAndroidNotificationValues(
            notificationId: Int,
            smallIconResource: Int,
            largeIcon: Bitmap?,
            displayAppName: String,
            displayColor: Int,
            pendingIntentClass: Class<*>?
        ) {
            AndroidNotification.setNotificationId(notificationId)
            AndroidNotification.setSmallIconResource(smallIconResource)
            AndroidNotification.setLargeIconDrawable(largeIcon)
            AndroidNotification.setDisplayAppName(displayAppName)
            AndroidNotification.setDisplayColor(displayColor)
            AndroidNotification.setPendingIntentClass(pendingIntentClass)
        }

        /**
         * Takes effect only for clients built by later connect calls; an already connected client
         * keeps the old broker and credentials.
         */
        fun setAwsEndPointAndCredentials(endPoint: String, user: String, password: String) {
            brokerUrl = endPoint
            brokerUser = user
            brokerPassword = password
        }

        /**
         * When true, which is the default, no toasts are shown for connect, failure or disconnect.
         * Notifications are governed separately by showNotifications.
         */
        fun setIsSilenced(value: Boolean) {
            silenced = value
        }

        fun setMqttMessageConnected(value: String) {
            connectedMessage = value
        }

        fun setMqttMessageDisconnected(value: String) {
            disconnectedMessage = value
        }

        fun setShowNotification(value: Boolean) {
            showNotifications = value
        }
    }

    var clientId: String? = clientId
    var topicId: String? = topicId
    /**
     * Checked in connectionLost; while true, a lost connection leaves the statuses, the
     * notification and the callback untouched.
     */
    var isClosing = false
    var mqttClient: MqttAndroidClient? = null
    var deviceStatus: DeviceStatus = DeviceStatus.Disconnected
    var appStatus: AppStatus = AppStatus.Disconnected

    /**
     * connectionSucceeded answers the first connect request and connected answers every completed
     * connection reported by the client, reconnects included.
     */
    interface ISocketFactoryV3Callback {
        fun connected()
        fun connectionFailed(cause: Throwable?)
        fun connectionSucceeded()
        fun disconnected()
        fun messageReceived(message: String, callback: IMessageCallback)
        fun reconnect()
    }

    /**
     * Passed with each received message so the receiver can report back; completed triggers a
     * notification refresh with the current statuses.
     */
    interface IMessageCallback {
        fun close()
        fun completed(success: Boolean)
    }

    /**
     * Returns this so a call can be chained onto construction. The context is given only to the
     * client, while notifications and toasts use CommonVariables.currentContext.
     */
    fun connect(context: Context?, callback: ISocketFactoryV3Callback): MqttFactoryV3 {
        // A new MqttAndroidClient is created on every call, and the previous one held in
        // mqttClient is disconnected and unbound from its service before being replaced.
        mqttClient?.let { previous ->
            runCatching { if (previous.isConnected) previous.disconnect() }
            runCatching { previous.unregisterResources() }
        }
        mqttClient = MqttAndroidClient(context, brokerUrl, clientId)

        val mqttConnectOptions = MqttConnectOptions().apply {
            userName = brokerUser
            password = brokerPassword.toCharArray()
            // With automatic reconnect on, the client re-establishes dropped connections itself
            // and reports each one through connectComplete. The keep-alive interval is in seconds.
            isAutomaticReconnect = true
            keepAliveInterval = 60
        }

        mqttClient?.setCallback(object : MqttCallbackExtended {
            override fun connectionLost(cause: Throwable?)= TODO("Not yet implemented")

            override fun messageArrived(topic: String?, message: MqttMessage?)= TODO("Not yet implemented")

            override fun deliveryComplete(token: IMqttDeliveryToken?)= TODO("Not yet implemented")

            override fun connectComplete(reconnect: Boolean, serverURI: String?)= TODO("Not yet implemented")
        })

        mqttClient?.connect(mqttConnectOptions, null, object : IMqttActionListener {
            // Subscribes at QoS 0, so messages are delivered at most once with no acknowledgement.
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                Handler(Looper.getMainLooper()).post {
                    mqttClient?.subscribe(topicId, 0)
                    deviceStatus = DeviceStatus.Connected
                    appStatus = AppStatus.Idle
                    if (showNotifications) {
                        AndroidNotification.updateNotification(CommonVariables.currentContext, appStatus, deviceStatus)
                    }
                    callback.connectionSucceeded()
                }
            }

            // On failure deviceStatus becomes Error, not Disconnected, which lets the notification
            // tell a failed attempt apart from a dropped link.
            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                Handler(Looper.getMainLooper()).post {
                    if (CommonVariables.isExtendedLog) {
                        exception?.printStackTrace()
                    }
                    deviceStatus = DeviceStatus.Error
                    appStatus = AppStatus.Disconnected
                    if (showNotifications) {
                        AndroidNotification.updateNotification(CommonVariables.currentContext, appStatus, deviceStatus)
                    }
                    if (!silenced) {
                        // Throws if CommonVariables.currentContext is null while toasts are
                        // enabled.
                        MessageToast.ShowErrorLongToast(CommonVariables.currentContext!!, failureMessage)
                    }
                    callback.connectionFailed(exception)
                }
            }
        })

        // Runs the same subscribe and status steps as onSuccess, but directly on the thread the
        // client calls it from, without posting. The re-subscription restores the topic after each
        // automatic reconnect.
        mqttClient?.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                mqttClient?.subscribe(topicId, 0)
                deviceStatus = DeviceStatus.Connected
                appStatus = AppStatus.Idle
                if (showNotifications) {
                    AndroidNotification.updateNotification(CommonVariables.currentContext, appStatus, deviceStatus)
                }
                if (!silenced) {
                    MessageToast.ShowInformationLongToast(CommonVariables.currentContext!!, connectedMessage)
                }
                callback.connected()
            }

            override fun connectionLost(cause: Throwable?) {
                if (isClosing) return
                Handler(Looper.getMainLooper()).post {
                    if (CommonVariables.isExtendedLog) {
                        cause?.printStackTrace()
                    }
                    deviceStatus = DeviceStatus.Disconnected
                    appStatus = AppStatus.Disconnected
                    if (showNotifications) {
                        AndroidNotification.updateNotification(CommonVariables.currentContext, appStatus, deviceStatus)
                    }
                    if (!silenced) {
                        MessageToast.ShowWarningLongToast(CommonVariables.currentContext!!, disconnectedMessage)
                    }
                    callback.disconnected()
                }
            }

            // Wakes the device before anything else, so the work that follows can run even if the
            // screen was off.
            override fun messageArrived(topic: String?, message: MqttMessage?) {
                Handler(Looper.getMainLooper()).post {
                    AwakeDevice.awake(CommonVariables.currentContext)
                    val longMessage = String(message?.payload!!)
                    // Only the last 24 characters of the payload are passed on
                    val id = if (longMessage.length > 24) longMessage.substring(longMessage.length - 24) else longMessage

                    // Only refreshes the notification; the statuses are not changed by an incoming
                    // message.
                    if (showNotifications) {
                        AndroidNotification.updateNotification(CommonVariables.currentContext, appStatus, deviceStatus)
                    }
                    callback.messageReceived(id, object : IMessageCallback {
                        override fun completed(success: Boolean) {
                            // Posted to the main looper because the receiver may call completed
                            // from any thread.
                            Handler(Looper.getMainLooper()).post {
                                refreshNotification(this@MqttFactoryV3)
                            }
                        }
                        override fun close() {
                            LicensePropertiesWrapper.IsLicensePropertyEnabled("AUTOCLOSE")
                        }
                    })
                }
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                // Not needed for this implementation
            }

            // Takes the factory explicitly, because inside this anonymous object a bare this would
            // refer to the callback, not the factory.
            fun refreshNotification(v: MqttFactoryV3){
                if (showNotifications) {
                    AndroidNotification.updateNotification(CommonVariables.currentContext, v.appStatus, v.deviceStatus)
                }
            }
        })

        return this
    }
}
