/*
 * init binds the Sunmi scale service through the app context. On connection, the service interface
 * is kept and the continuous data feed is started with scaleCallback; close stops that feed and
 * unbinds. Readings go to whatever listener the static weightCallback holds at that moment, so one
 * listener serves every instance. Reboot, price and tare need the bound interface and do nothing
 * while scaleService is null.
 */
package com.selvorix.devices.sunmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.sunmi.electronicscaleservice.ScaleCallback;
import com.sunmi.electronicscaleservice.ScaleService;

import java.util.Locale;

/**
 * Built-in scale of the Sunmi S2, reached through the electronic scale service. Once bound, the service sends every
 * reading to the scale callback, which passes it on to the static weight callback as kilograms with three decimals.
 * Calls made before the service is bound are dropped.
 */
public class scaleContinuousDevice {
    /** Reading status flags. */
    public static final int STATUS_STABLE = 1;
    /**
     * The flags combine in one status int; either overload or underload turns a reading into an
     * error report.
     */
    public static final int STATUS_OVERLOAD = 2;
    public static final int STATUS_UNDERLOAD = 4;

    public interface IScaleContinuousWeightCallback {
        void onWeight(String weight, String unit, boolean stable);

        void onError(boolean bOverLoad, boolean bUnderLoad);
    }

    /**
     * Static, so the latest setter wins for every instance; while it is null, readings are
     * discarded.
     */
    public static IScaleContinuousWeightCallback weightCallback;

    public static void setScaleContinuousWeightCallback(IScaleContinuousWeightCallback callback) {
        weightCallback = callback;
    }

    public ScaleService scaleService = null;
    public Context context;

    public final ScaleCallback scaleCallback = new ScaleCallback.Stub() {
        @Override
        public void getData(int net, int tare, int status) {
            // Read once into a local so that a change to the static field cannot null it between
            // the check and the calls.
            IScaleContinuousWeightCallback callback = weightCallback;
            if (callback == null) return;
            boolean overload = (status & STATUS_OVERLOAD) != 0;
            boolean underload = (status & STATUS_UNDERLOAD) != 0;
            // A reading with overload or underload never reaches onWeight, even if it also carries
            // the stable bit.
            if (overload || underload) {
                callback.onError(overload, underload);
                return;
            }
            // net is in grams: 1234 becomes "1.234". Locale.US keeps the separator a dot whatever
            // the device locale is; tare is not used.
            callback.onWeight(String.format(Locale.US, "%.3f", net / 1000d), "kg", (status & STATUS_STABLE) != 0);
        }
    };

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scaleService = ScaleService.Stub.asInterface(service);
            try {
                // Starts the continuous feed; if this remote call fails, the error is ignored and
                // the service stays bound with no readings.
                scaleService.getData(scaleCallback);
            } catch (RemoteException ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scaleService = null;
        }
    };

    public void init() {
        // Without a context nothing is bound, and every later call stays a no-op.
        context = psCommon.INSTANCE.getContext();
        if (context == null) return;
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.electronicscaleservice");
        intent.setAction("com.sunmi.electronicscaleservice.ScaleService");
        try {
            // A SecurityException while binding is swallowed; no reading then reaches the
            // callback.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException ignored) {
        }
    }

    public void close() {
        // The feed is cancelled before unbinding, while the interface can still be called.
        if (scaleService != null) {
            try {
                scaleService.cancelGetData();
            } catch (RemoteException ignored) {
            }
        }
        if (context != null) {
            try {
                // Unbinding a connection that was never bound throws IllegalArgumentException,
                // which is ignored, so close also works when init bound nothing.
                context.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
            }
        }
        scaleService = null;
    }

    public void reboot() {
        if (scaleService == null) return;
        try {
            scaleService.restart();
        } catch (RemoteException ignored) {
        }
    }

    public void setPrice(String price) {
        if (scaleService == null) return;
        try {
            scaleService.setUnitPrice(price);
        } catch (RemoteException ignored) {
        }
    }

    /** Sets a tare in grams. */
    public void setTare(int tare) {
        if (scaleService == null) return;
        try {
            scaleService.digitalTare(tare);
        } catch (RemoteException ignored) {
        }
    }

    /** Tares what is on the scale now. */
    public void setTare() {
        if (scaleService == null) return;
        try {
            scaleService.tare();
        } catch (RemoteException ignored) {
        }
    }
}
