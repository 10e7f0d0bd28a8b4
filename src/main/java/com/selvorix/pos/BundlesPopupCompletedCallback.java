/*
 * Carries the activity, drawer, navigation view and a long value from whoever opened the bundles
 * popup, so the follow-up header refresh can use them. Whatever thread calls completed, the result
 * goes to a BundleCompletedRunnable posted on the main looper, and the UI work runs there.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;

import com.selvorix.pos.bundles.cBundlesPopup;
import com.google.android.material.navigation.NavigationView;

public class BundlesPopupCompletedCallback implements cBundlesPopup.IBundlesPopupCallback {
    public final cGenericActivity activity;
    public final DrawerLayout drawerLayout;
    public final long value;
    public final NavigationView navigationView;

    public BundlesPopupCompletedCallback(cGenericActivity _activity,
                                         DrawerLayout _drawerLayout,
                                         long _value,
                                         NavigationView _navigationView){

        this.activity = _activity;
        this.drawerLayout = _drawerLayout;
        this.value = _value;
        this.navigationView = _navigationView;
    }


    @Override
    public void completed (boolean success){
        // Posting also defers the work until this call has returned, even when the caller is
        // already on the main thread.
        new Handler(Looper.getMainLooper()).post(new BundleCompletedRunnable(this, success));
    }

}
