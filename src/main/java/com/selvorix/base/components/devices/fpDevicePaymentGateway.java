package com.selvorix.base.components.devices;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.base.common.psCommon;

/**
 * Payment terminal. A flag kept in the preferences marks a card transaction in progress, so a
 * start after a crash can warn that a payment may have been left unfinished.
 */
public class fpDevicePaymentGateway extends fpBaseDevice {

    private static final String PREFERENCES = "fpDevicePaymentGateway";
    private static final String RUNNING_TRANSACTION = "RUNNING_TRANSACTION";

    public interface ICheckRunningTransactionFlag {
        void onResult(boolean running);
    }

    public fpDevicePaymentGateway() {}

    public fpDevicePaymentGateway(fpBaseDevice device) {
        super(device);
    }

    private static SharedPreferences preferences() {
        Context context = psCommon.getContextMain();
        // Null while there is no main context. Every method then does nothing or reports no
        // transaction running.
        return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Marks (true) or unmarks a transaction in progress. */
    public static void setRunningTransactionFlag(boolean running) {
        SharedPreferences prefs = preferences();
        // commit writes synchronously, so the flag is stored before the payment starts and
        // survives a crash right after.
        if (prefs != null) prefs.edit().putBoolean(RUNNING_TRANSACTION, running).commit();
    }

    public static void checkRunningTransactionFlag(ICheckRunningTransactionFlag callback) {
        SharedPreferences prefs = preferences();
        // Missing preferences or a missing key read as false.
        boolean running = prefs != null && prefs.getBoolean(RUNNING_TRANSACTION, false);
        // The callback runs synchronously on the caller's thread.
        if (callback != null) callback.onResult(running);
    }

    public static void clearRunningTransactionFlag() {
        setRunningTransactionFlag(false);
    }
}
