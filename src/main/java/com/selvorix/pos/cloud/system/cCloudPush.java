/*
 * Keeps one MQTT client per process in static state: initializeQueue creates it, cancelQueue tears
 * it down, and PushCallback receives its events and updates connectionStatus and the status
 * listener. Each received message becomes a MessageExecutor in queue, which leaves the queue only
 * through setCompleted(true); that call also acknowledges the message. The queue list is guarded
 * by its own lock, while initializeQueue and cancelQueue lock the class.
 */
package com.selvorix.pos.cloud.system;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.components.communications.AppStatus;
import com.selvorix.components.communications.DeviceStatus;
import com.selvorix.components.communications.push.AndroidNotification;
import com.selvorix.components.communications.push.mqtt.MqttFactoryV3;

import java.util.ArrayList;

/**
 * Push channel from the cloud: an MQTT subscription on the selected store. Each message received
 * tells that the store's setup changed; it is queued and a MessageExecutor runs the automatic pull
 * of pending commits for it. The foreground services share the queue's notification
 * (AndroidNotification, id 8888).
 */
public class cCloudPush {

    /**
     * Called synchronously on whatever thread changes the status, so an implementation that
     * touches views must switch threads itself.
     */
    public interface IPushStatusCallback {
        void statusChanged(DeviceStatus deviceStatus);
    }

    /**
     * Non-null means a subscription was set up and not yet cancelled; initializeQueue uses it to
     * avoid a second connection.
     */
    private static MqttFactoryV3 factory = null;
    private static DeviceStatus connectionStatus = DeviceStatus.Disconnected;
    /**
     * Only one listener is kept: setting a new one replaces the old, and null stops notifications.
     */
    private static IPushStatusCallback pushStatusCallback = null;
    /** Executors of received messages that have not completed yet. */
    private static final ArrayList<MessageExecutor> queue = new ArrayList<>();

    public static void setPushStatusCallback(IPushStatusCallback callback) {
        pushStatusCallback = callback;
    }

    public static DeviceStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * The listener is called on every set, even when the status did not change.
     */
    private static void setConnectionStatus(DeviceStatus status) {
        connectionStatus = status;
        if (pushStatusCallback != null) pushStatusCallback.statusChanged(status);
    }

    private static Context getContext() {
        return psCommon.INSTANCE.getContextMain();
    }

    /**
     * Builds the shared notification (when asked) and, with the cloud configured and the setup link
     * alive, subscribes to the store's push topic. A subscription already running is kept.
     */
    public static synchronized void initializeQueue(boolean showNotification) {
        Context context = getContext();
        // The flag is set before the early returns, so it applies even when no subscription is
        // made.
        MqttFactoryV3.Companion.setShowNotification(showNotification);
        if (showNotification && context != null) {
            AndroidNotification.Companion.updateNotification(context, AppStatus.Init, DeviceStatus.Init);
        }

        if (!cCloudCommon.isConfigured() || !cCloudCommon.isSetupLinkAlive()) return;
        if (factory != null) return;

        // For store S1 and terminal 3 the client id is S1_3, and with company C the topic is C/S1.
        String clientId = cCloudCommon.getSelectedStore() + "_" + fpConfigData.getTerminal();
        String topicId = cCloudCommon.getSelectedCompany() + "/" + cCloudCommon.getSelectedStore();
        // Init is reported before connecting, so the listener sees the attempt even if connect
        // throws.
        setConnectionStatus(DeviceStatus.Init);
        try {
            factory = new MqttFactoryV3(clientId, topicId).connect(context, new PushCallback());
        } catch (Exception e) {
            // Clearing the factory lets a later initializeQueue call try to connect again.
            factory = null;
            setConnectionStatus(DeviceStatus.Error);
            pMessage.AddErrorLog("cCloudPush.initializeQueue", e.getMessage(), e);
        }
    }

    /**
     * Closes the subscription, forgets the queued messages and removes the notification.
     */
    public static synchronized void cancelQueue() {
        if (factory != null) {
            factory.setClosing(true);
            try {
                if (factory.getMqttClient() != null) factory.getMqttClient().disconnect();
            } catch (Exception e) {
                pMessage.AddErrorLog("cCloudPush.cancelQueue", e.getMessage(), e);
            }
            // The factory is cleared even when disconnect throws, so the next initializeQueue
            // builds a new one.
            factory = null;
        }
        // Queued executors are dropped without setCompleted, so their message callbacks are never
        // called.
        synchronized (queue) {
            queue.clear();
        }
        // The status and the notification are reset even when no subscription existed.
        setConnectionStatus(DeviceStatus.Disconnected);
        Context context = getContext();
        if (context != null && AndroidNotification.Companion.isNotificationShown()) {
            AndroidNotification.Companion.dismissNotification(context);
        }
    }

    /**
     * Runs the messages still queued (one pull covers them all); with none queued, shows what is
     * already known about pending commits without asking the server.
     */
    public static void checkEnqueueCommits() {
        // Only the newest unfinished executor is kept: for a queue of A, B and C, all unfinished,
        // only C runs, and A and B stay queued.
        MessageExecutor last = null;
        synchronized (queue) {
            for (MessageExecutor executor : queue) {
                if (!executor.isCompleted()) last = executor;
            }
        }
        // execute runs after the loop and outside the lock, because completing an executor removes
        // it from the queue, which would break the iteration.
        if (last != null) last.execute();
        else cCloudPull.doCheckProcess();
    }

    /**
     * Called only from setCompleted(true).
     */
    private static void dequeue(MessageExecutor executor) {
        synchronized (queue) {
            queue.remove(executor);
        }
    }

    private static class PushCallback implements MqttFactoryV3.ISocketFactoryV3Callback {
        @Override
        public void connected() {
            setConnectionStatus(DeviceStatus.Connected);
            // Changes made while the link was down arrive on no topic: ask for them now.
            new Handler(Looper.getMainLooper()).post(cCloudPull::postRefresh);
        }

        @Override
        public void connectionFailed(Throwable cause) {
            setConnectionStatus(DeviceStatus.Error);
        }

        /**
         * Besides the status change, this replays whatever is still queued.
         */
        @Override
        public void connectionSucceeded() {
            setConnectionStatus(DeviceStatus.Connected);
            checkEnqueueCommits();
        }

        @Override
        public void disconnected() {
            setConnectionStatus(DeviceStatus.Disconnected);
        }

        @Override
        public void messageReceived(String message, MqttFactoryV3.IMessageCallback callback) {
            // The message text is kept only as the executor's id and is never parsed.
            MessageExecutor executor = new MessageExecutor(message, callback);
            synchronized (queue) {
                queue.add(executor);
            }
            // It runs at once; if a pull is under way execute returns and the executor stays
            // queued.
            executor.execute();
        }

        @Override
        public void reconnect() {
            setConnectionStatus(DeviceStatus.Init);
        }
    }

    /**
     * Runs one received message: the automatic pull of pending commits (cCloudPull.doProcess(false)).
     * It completes at once when the cloud is no longer linked, and stays queued while another pull is
     * under way, for checkEnqueueCommits to run it later.
     */
    public static class MessageExecutor {
        public interface ExecutionCallback {
            void completed(boolean success);
        }

        private final String messageId;
        private final MqttFactoryV3.IMessageCallback messageCallback;
        /**
         * It turns true only through setCompleted, and by then the executor has left the queue.
         */
        private boolean completed = false;

        public MessageExecutor(String messageId, MqttFactoryV3.IMessageCallback messageCallback) {
            this.messageId = messageId;
            this.messageCallback = messageCallback;
        }

        public String getMessageId() {
            return messageId;
        }

        public boolean isCompleted() {
            return completed;
        }

        /**
         * setCompleted(false) only clears the flag; it neither adds the executor back to the queue
         * nor calls the message callback. On true the callback always gets true, whatever the
         * pull's outcome.
         */
        public void setCompleted(boolean value) {
            completed = value;
            if (value) {
                dequeue(this);
                if (messageCallback != null) messageCallback.completed(true);
            }
        }

        public void execute() {
            if (!cCloudCommon.isConfigured() || !cCloudCommon.isSetupLinkAlive()) {
                new MessageExecutorNotLinkedCompletion(this).completed(false);
                return;
            }
            // This first check avoids a useless post, and the check inside the post repeats it
            // because a pull may start before the main thread runs it; in both cases the executor
            // stays queued and incomplete.
            if (cCloudPull.syncing) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (cCloudPull.syncing) return;
                cCloudPull.doProcess(false);
                new MessageExecutorAfterProcessCompletion(this).completed(true);
            });
        }
    }
}
