/*
 * After license properties are acquired, posts PropertiesAcquiredRunnable to the main looper with
 * the menu and the view it will use for ad sales.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.selvorix.pos.licensemgr.cLicenseManager;

class PropertiesAcquiredListener implements cLicenseManager.OnPropertiesAcquired {
    final pMainMenu menu;
    final View view;

    PropertiesAcquiredListener(pMainMenu menu, final View view) {
        this.menu = menu;
        this.view = view;
    }

    @Override
    public void acquiredEvent() {

        new Handler(Looper.getMainLooper()).post(new PropertiesAcquiredRunnable(this));

    }
}
