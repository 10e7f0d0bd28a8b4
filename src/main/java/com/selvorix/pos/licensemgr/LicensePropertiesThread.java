/*
 * A thread whose only work is to post a LicensePropertiesApplier to the main looper; it carries
 * callback and result for the applier to read.
 */
package com.selvorix.pos.licensemgr;

import android.os.Handler;
import android.os.Looper;

public class LicensePropertiesThread extends Thread {
    final LicensePropertiesCallback callback;
    final Object result;

    public LicensePropertiesThread(final LicensePropertiesCallback _callback, final Object _result) {
        super();
        this.callback=_callback;
        this.result=_result;
    }
    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new LicensePropertiesApplier(this));
    }
}
