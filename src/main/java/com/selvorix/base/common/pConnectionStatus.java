/*
 * Reports whether the device has an available, connected network, through one shared instance
 * created when the class loads. getInstance stores the given Context in a static field and returns
 * that instance. isOnline uses the Context passed to it, not the stored one, and caches its answer
 * in online.
 */
package com.selvorix.base.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class pConnectionStatus {
    public static Context appContext;
    public static pConnectionStatus instance;
    public ConnectivityManager connectivityManager;
    public NetworkInfo networkInfo;
    public NetworkInfo previousNetworkInfo;
    public boolean online = false;

    static {
        pConnectionStatus.instance = new pConnectionStatus();
    }

    public static pConnectionStatus getInstance(Context context) {
        pConnectionStatus.appContext = context;
        return pConnectionStatus.instance;
    }

    /**
     * A null active network counts as offline. When the lookup throws, the last cached value is
     * returned, which is false before any successful call.
     */
    public boolean isOnline(Context context) {
        try {
            this.connectivityManager = (ConnectivityManager)context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            return (this.online = (activeNetworkInfo != null &&
                    activeNetworkInfo.isAvailable() &&
                    activeNetworkInfo.isConnected()));
        }
        catch (Exception exc) {
            if (psCommon.INSTANCE.isExtendedLog()) System.out.println("CheckConnectivity Exception: " + exc.getMessage());
            if (psCommon.INSTANCE.isExtendedLog()) exc.toString();
            return this.online;
        }
    }

}
