// Stand-in for the Sunmi printer SDK (com.sunmi.peripheral, not served here): only the members the POS calls.
package com.sunmi.peripheral.printer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connection to the printer service. The device's service can't be had here, so a connection (through
 * InnerPrinterManager or a plain bindService) hands over the in-process printer of InnerPrinterManager.
 */
public abstract class InnerPrinterCallback implements ServiceConnection {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Ignores the passed binder, which the SDK wraps.
        onConnected(InnerPrinterManager.getInstance().getService());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        onDisconnected();
    }
}
