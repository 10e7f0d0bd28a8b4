/*
 * Talks to a payment service over Android Messenger IPC and hands the service's callbacks to an
 * AIDLCallback on a dedicated HandlerThread. connect looks up the package through
 * PaxAIDLConnection, binds, and waits on a ConditionVariable that onServiceConnected opens after
 * sending an init message (what 1) carrying a reply Messenger backed by CallbackHandler.
 * doCommunication sends a what-2 request on the same condition and waits until a what-4 reply, a
 * failed send or a service disconnect opens it. Other reply codes go to the callback, and a what-5
 * version message sets versionCode and the static supportArea flag that MessageSender checks.
 */
package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pax.poslink.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AIDLCallbackConnection implements IAIDLConnection {
    /**
     * Started in the constructor; its Looper runs CallbackHandler, so every AIDLCallback method
     * runs on this thread rather than on the caller's.
     */
    private HandlerThread handlerThread = new HandlerThread("AIDLCallbackConnection");
    private Messenger serviceMessenger = null;
    private Context context;
    private ConnectParam connectParam;
    /**
     * One condition serves both the bind wait in connect and the per-request reply wait in
     * doCommunication; connect replaces it on each call.
     */
    private ConditionVariable connectCondition;
    /**
     * JSON text of the latest what-4 reply, written on the handler thread before the condition is
     * opened, so doCommunication reads it after waking.
     */
    private String response;
    private volatile boolean connected;
    /**
     * Set by a failed send or a service disconnect and cleared only in onServiceConnected;
     * doCommunication checks it after waking to tell a failure from a reply.
     */
    private volatile boolean serviceError = false;
    private AIDLCallback callback;
    private CallbackHandler handler;
    private Messenger replyMessenger;
    /**
     * Read from "version_name" in a what-5 message and 0 until one arrives; each MessageSender
     * gets a copy to gate its versioned send.
     */
    private int versionCode;

    public AIDLCallbackConnection(Context context, ConnectParam connectParam, String packageName, AIDLCallback callback) {
        this.context = context;
        this.connectParam = connectParam;
        this.callback = callback;
        // Sets the static cached package, so findBroadPosPackage checks only that app instead of
        // scanning; if it is not installed, connect reports BROADPOS NOT FOUND.
        PaxAIDLConnection.setCachedPackage(packageName);
        handlerThread.start();
        handler = new CallbackHandler(this, handlerThread.getLooper());
    }

    /**
     * Static, so it is shared by every instance and overwritten by each version message any of
     * them receives.
     */
    private static boolean supportArea;

    public static boolean isSupportArea() {
        return supportArea;
    }

    @Override
    public String connect(int timeoutMillis) {
        // A fresh, closed condition is created on every call, even when already connected.
        connectCondition = new ConditionVariable();
        if (connected) {
            return "SUCC";
        }

        String packageName;
        try {
            packageName = PaxAIDLConnection.findBroadPosPackage(context);
        } catch (MultipleBroadPosException e) {
            e.printStackTrace();
            return "ERROR:MULTIPLE BROADPOS NOT ALLOWED";
        }

        if (TextUtils.isEmpty(packageName)) {
            return "ERROR:BROADPOS NOT FOUND";
        }

        // disconnect quits the thread and nulls the handler, so a new thread and handler are built
        // here before binding; the reply Messenger made in onServiceConnected then wraps a live
        // looper.
        if (handler == null) {
            handlerThread = new HandlerThread("AIDLCallbackConnection");
            handlerThread.start();
            handler = new CallbackHandler(this, handlerThread.getLooper());
        }
        Intent intent = new Intent();
        intent.setAction(this.connectParam.getServiceActionID());
        intent.setPackage(packageName);
        this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // bindService is asynchronous, so the wait ends at the timeout or when onServiceConnected
        // opens the condition; if the service answers after the timeout, this call returns CONNECT
        // TIMEOUT, but the next connect returns SUCC.
        connectCondition.block(timeoutMillis);
        if (connected) {
            return "SUCC";
        }
        return "CONNECT TIMEOUT";
    }

    @Override
    public void disconnect() {
        // Quits the callback thread even when never connected. Until the next connect, this
        // instance no longer handles service messages.
        handlerThread.quit();
        if (connected) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            this.context.unbindService(serviceConnection);
            connected = false;
            replyMessenger = null;
            serviceMessenger = null;
            // Drops replies still queued for the handler so none reach the callback after
            // unbinding.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        handler = null;
    }

    @Override
    public String doCommunication(String object) {
        // Closed before sending so the wait below is ended only by this request's reply, a failed
        // send or a disconnect; the wait has no time limit.
        connectCondition.close();
        try {
            JSONObject jo = new JSONObject();
            jo.put("msg", object);
            putCommonFields(jo);
            // Code 2 is the request; the payload travels under "MSG_JSON" as {"msg": object,
            // "version": "2", "app_unique": package}.
            Message request = buildMessage(2, jo.toString());
            sendToService(request);
            connectCondition.block();
            if (serviceError) {
                return "ERROR: SERVICE CONNECT EXCEPTION";
            }
            // The reply must be JSON with a "msg" string; malformed text or a missing field ends
            // in JSON ERROR.
            jo = new JSONObject(response);
            return jo.getString("msg");
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR:JSON ERROR";
        }

    }

    /**
     * On RemoteException the error flag is set and the condition opened, so a waiting
     * doCommunication returns the service error instead of waiting on.
     */
    private void sendToService(Message message) {
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
            serviceError = true;
            connectCondition.open();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogStaticWrapper.getLog().d("AIDL:onServiceConnected");
            connected = true;
            // Cleared before the init send below, so a failed init send leaves the flag set for
            // the next request.
            serviceError = false;
            serviceMessenger = new Messenger(service);
            Message initMessage = Message.obtain(null, 1);
            // Replies from the service reach CallbackHandler through this Messenger; the init
            // message registers it with the service.
            replyMessenger = new Messenger(handler);
            initMessage.replyTo = replyMessenger;
            sendToService(initMessage);
            connectCondition.open();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
            // Leaves connected true; it only flags the error and wakes any waiting request.
            serviceError = true;
            connectCondition.open();
        }
    };

    private void putCommonFields(JSONObject output) throws JSONException {
        output.put("version", "2");
        output.put("app_unique", AndroidUtil.getPackageName(context));
    }

    private static Message buildMessage(int what, String obj) {
        Message m = Message.obtain();
        m.what = what;
        Bundle data = m.getData();
        data.putString("MSG_JSON", obj);
        return m;
    }

    /**
     * Supplies the intent action that connect binds to.
     */
    public static class ConnectParam {
        private String serviceActionId;

        public ConnectParam(String serviceActionId) {
            this.serviceActionId = serviceActionId;
        }

        public String getServiceActionID() {
            return serviceActionId;
        }
    }

    /**
     * Called on the handler thread: onEvent for code 3, onForward for 6, onFail for 7 and onNotify
     * for 8.
     */
    public interface AIDLCallback {
        void onNotify(String obj);

        void onEvent(String obj, MessageSender sender);

        void onFail(String obj);

        void onForward(String obj);
    }

    /**
     * Answers a service event through the service Messenger, with the reply JSON under "MSG_JSON"
     * and the state or dialog id under "MSG_STATE"; the one-argument constructor leaves
     * versionCode at 0.
     */
    public static class MessageSender {
        public MessageSender(Messenger messenger, int versionCode) {
            this.messenger = messenger;
            this.versionCode = versionCode;
        }

        public MessageSender(Messenger messenger) {
            this.messenger = messenger;
        }

        private Messenger messenger;
        private int versionCode;

        public int getVersionCode() {
            return versionCode;
        }

        public void send(String obj, String response) {
            try {
                Message msg = obtainMessage(3, response);
                msg.getData().putString("MSG_STATE", obj);
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }

        /**
         * Sent as code 8 only when the last version message enabled support_area; returns false
         * when it did not or when the send throws.
         */
        public boolean sendInputArea(String dialogId, String response) {
            try {
                if (!isSupportArea()) {
                    return false;
                }
                Message msg = obtainMessage(8, response);
                msg.getData().putString("MSG_STATE", dialogId);
                messenger.send(msg);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
                return false;
            }
        }

        public void send(String obj, String response, int minVersion) {
            // Skips silently when the service is too old; for example, with versionCode still 0
            // before any version message, a call with minVersion 1 sends nothing.
            if (versionCode < minVersion) return;
            try {
                Message msg = obtainMessage(3, response);
                msg.getData().putString("MSG_STATE", obj);
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }
    }

    public static Message obtainMessage(int what, String jsonString) {
        Message msg = Message.obtain();
        msg.what = what;
        Bundle bundle = msg.getData();
        bundle.putString("MSG_JSON", jsonString);
        return msg;
    }

    public static class CallbackHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the connection alive; messages arriving after
         * it is collected are dropped.
         */
        private WeakReference<AIDLCallbackConnection> connectionRef;

        public CallbackHandler(AIDLCallbackConnection connection, Looper looper) {
            super(looper);
            connectionRef = new WeakReference<>(connection);
        }

        @Override
        public void handleMessage(Message msg) {
            AIDLCallbackConnection connection = connectionRef.get();
            if (connection != null) {
                switch (msg.what) {
                    case 3:
                        // A new sender is made per event with the current service Messenger and
                        // versionCode, so the callback can reply to that event.
                        connection.callback.onEvent(msg.getData().getString("MSG_JSON"), new MessageSender(connection.serviceMessenger, connection.versionCode));
                        break;
                    case 4:
                        connection.response = msg.getData().getString("MSG_JSON");
                        // Opening after storing the reply lets the blocked doCommunication read
                        // it.
                        connection.connectCondition.open();
                        break;
                    case 5:
                        applyVersionJson(connection, msg.getData().getString("MSG_JSON"));
                        break;
                    case 6:
                        connection.callback.onForward(msg.getData().getString("MSG_JSON"));
                        break;
                    case 7:
                        connection.callback.onFail(msg.getData().getString("MSG_JSON"));
                        break;
                    case 8:
                        connection.callback.onNotify(msg.getData().getString("MSG_JSON"));
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    private static void applyVersionJson(AIDLCallbackConnection connection, String versionJson) {
        connection.parseVersionJson(versionJson);
    }

    private void parseVersionJson(String versionJson) {
        // Reset first, so a version JSON without the key, with empty text or that fails to parse
        // leaves it false.
        supportArea = false;
        try {
            JSONObject jsonObject = new JSONObject(versionJson);
            if (jsonObject.has("support_area")
                    && !TextUtils.isEmpty(jsonObject.optString("support_area"))) {
                // getBoolean accepts a boolean or the text "true"/"false"; other text throws,
                // which is caught, and the flag stays false.
                supportArea = jsonObject.getBoolean("support_area");
            }

            if (jsonObject.has("version_name")) {
                // optInt gives 0 for text that is not a number, such as "3" giving 3 but "abc"
                // giving 0; without the key, the previous versionCode is kept.
                versionCode = jsonObject.optInt("version_name");
            }
            LogStaticWrapper.getLog().v("BroadPOSVersion: " + versionCode);
        } catch (JSONException ignored) {
        }
    }
}
