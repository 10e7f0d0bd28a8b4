/*
 * Connects to a payment app's AIDL service through the POSLinkBridge binder and sends each JSON
 * request synchronously with bridge.doTrans. connect resolves the package, binds, and waits for
 * onServiceConnected, which stores the bridge and reads the service version from init. When that
 * version is below 1, connect also connects the shared MessengerConnection, and cancelTrans then
 * cancels through messages instead of bridge.abortTrans. The static cachedPackage, also set by
 * AIDLCallbackConnection, decides whether the package lookup scans installed apps or checks a
 * single one.
 */
package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pax.poslink.support.FeatureSwitch;
import com.pax.poslink.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.POSLinkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaxAIDLConnection implements IAIDLConnection {
    private MessengerConnection messengerConnection;
    private POSLinkBridge bridge;
    private Context context;
    private ConditionVariable connectCondition;
    private volatile boolean connected;
    private volatile boolean bound;
    /**
     * Static and shared with AIDLCallbackConnection; empty means findBroadPosPackage scans for
     * apps with the AIDL action.
     */
    static String cachedPackage = "";
    public static final String PACKAGE_P2PE = "com.pax.us.pay.std.broadpos.p2pe";
    public static final String VANTIV = "com.pax.us.pay.std.vantiv";
    public static final String SIERRA = "com.pax.us.pay.std.sierra";
    public static final String TRANSIT = "com.pax.us.pay.std.transit";
    public static final String FULL_INTEGRATION = "com.pax.us.pay.std.termlink";
    public static final String NATIVE_RAPID_CONNECT = "com.pax.us.pay.native.rapidconnect";
    public static final String NATIVE_BRIDGE_COMM = "com.pax.us.pay.native.bridgecomm";
    /**
     * Taken from "version_name" in the init reply and 0 until read; it picks the cancel path and
     * decides whether connect opens the messenger connection.
     */
    private int version;

    public PaxAIDLConnection(Context context, String packageName) {
        this.context = context;
        setCachedPackage(packageName);
        messengerConnection = MessengerConnection.getInstance(context);
    }

    private static final String ACTION_AIDL_SERVICE = "com.pax.us.std.poslink.aidl";

    private static final String ACTION_MESSENGER_SERVICE = "com.pax.POSLinkMessengerService";

    /**
     * Used only to narrow the list when more than one app offers the AIDL action.
     */
    private static final List<String> allowedPackages = new ArrayList<String>() {{
        add("com.pax.us.pay.std.broadpos.p2pe");
        add("com.pax.us.pay.std.termlink");
    }};

    public static void setCachedPackage(String cachedPackage) {
        PaxAIDLConnection.cachedPackage = cachedPackage;
    }

    /**
     * For example, with three matching apps where two are in the list: with the switch on, two
     * remain and it throws; with it off, one remains and is returned. No match, or a cached
     * package that is not installed, gives "".
     */
    public static String findBroadPosPackage(Context context) throws MultipleBroadPosException {
        if (TextUtils.isEmpty(cachedPackage)) {
            List<String> packages = AndroidUtil.lookForAppsWithAction(context, ACTION_AIDL_SERVICE);
            if (packages.size() == 1) {
                return packages.get(0);
            } else if (packages.size() > 1) {
                if (FeatureSwitch.isEnabled()) {
                    packages.retainAll(allowedPackages);
                } else {
                    packages.removeAll(allowedPackages);
                }
                if (packages.size() == 1) {
                    return packages.get(0);
                }
                throw new MultipleBroadPosException();
            }
        } else {
            if (AndroidUtil.lookForApp(context, cachedPackage)) {
                return cachedPackage;
            }
        }
        return "";
    }

    @Override
    public String connect(int timeoutMillis) {
        connectCondition = new ConditionVariable();
        if (connected) {
            return "SUCC";
        }

        String packageName;
        try {
            packageName = findBroadPosPackage(context);
        } catch (MultipleBroadPosException e) {
            e.printStackTrace();
            return "ERROR:MULTIPLE BROADPOS NOT ALLOWED";
        }

        if (TextUtils.isEmpty(packageName)) {
            return "ERROR:BROADPOS NOT FOUND";
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_AIDL_SERVICE);
        intent.setPackage(packageName);
        intent.putExtra("clientPackage", context.getPackageName());
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Marked bound right after the bind request, so disconnect unbinds even if
        // onServiceConnected never arrived.
        bound = true;
        connectCondition.block(timeoutMillis);

        intent.setAction(ACTION_MESSENGER_SERVICE);
        // The version is set in onServiceConnected before the condition opens; if the bind timed
        // out, the version is still 0 and the messenger connection is made anyway.
        if (version < 1) {
            messengerConnection.connect(packageName);
        }
        if (connected) {
            return "SUCC";
        }
        return "CONNECT TIMEOUT";
    }

    @Override
    public void disconnect() {
        // Each teardown step has its own try, so a failing unbind still lets the messenger
        // disconnect run.
        if (bound) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            try {
                this.context.unbindService(serviceConnection);
            } catch (Exception e) {
                LogStaticWrapper.getLog().exceptionLog(e);
            }
            try {
                messengerConnection.disconnect();
            } catch (Exception e) {
                LogStaticWrapper.getLog().exceptionLog(e);
            }
            connected = false;
            bound = false;
        }
    }

    @Override
    public String doCommunication(String object) {
        String response;
        try {
            JSONObject jo = new JSONObject();
            jo.put("msg", object);
            putCommonFields(jo);
            // JSONObject.toString escapes slashes as \/; the replace sends plain slashes. doTrans
            // blocks until the service answers.
            response = bridge.doTrans(jo.toString().replace("\\/", "/"));
            jo = new JSONObject(response);
            return jo.getString("msg");
        } catch (DeadObjectException e) {
            // Marking the connection as not connected makes the next connect bind again instead of
            // returning SUCC.
            connected = false;
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR: SERVICE CONNECT EXCEPTION";
        } catch (RemoteException e) {
            connected = false;
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR: SERVICE CONNECT EXCEPTION";
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR:JSON ERROR";
        }

    }

    /**
     * Version 1 and above aborts through the bridge; older services get up to three what-2
     * messages with 200 ms pauses, so about 600 ms of sleeping before it returns false.
     */
    public boolean cancelTrans() {
        if (version >= 1) {
            try {
                bridge.abortTrans();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < 3; i++) {
                if (messengerConnection.sendToService(createMessage(2))) {
                    return true;
                }
                SystemClock.sleep(200);
            }
        }
        return false;
    }

    private void putCommonFields(JSONObject output) throws JSONException {
        output.put("version", "2");
        output.put("app_unique", AndroidUtil.getPackageName(context));
    }

    private static Message createMessage(int what) {
        Message m = Message.obtain();
        m.what = what;
        return m;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogStaticWrapper.getLog().d("AIDL:onServiceConnected");
            bridge = POSLinkBridge.Stub.asInterface(service);
            // Set before the init call, and the condition opens only after it, so connect sees
            // both connected and the version when it wakes.
            connected = true;
            initBridgeSession();
            connectCondition.open();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
        }
    };

    private void initBridgeSession() {
        fetchInitInfo();
    }

    private void fetchInitInfo() {
        try {
            JSONObject initObject = new JSONObject(bridge.init());
            // Throws when "public_key" is missing, which skips the version read and leaves the
            // previous value; every exception here is swallowed.
            initObject.getString("public_key");
            version = initObject.optInt("version_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
