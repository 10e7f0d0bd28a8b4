/*
 * Is posted to the main looper by BundlesPopupCompletedCallback and reads that callback's fields
 * once the bundles popup finishes. It first refreshes the drawer's bundle header and then shows a
 * timed alert. With no active subscribed bundle, the alert's action kills the process. Otherwise,
 * and only when the popup reported success, the action restarts the app through the application
 * object.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.bundles.cBundlesWrapper;
import com.selvorix.pos.commons.persistence.cCore;

public class BundleCompletedRunnable implements Runnable {

    public final BundlesPopupCompletedCallback callback;
    public final boolean success;

    public BundleCompletedRunnable(BundlesPopupCompletedCallback _callback, boolean _success){
        this.callback = _callback;
        this.success = _success;
    }

    /**
     * Kills the app's own process by its pid; it is the action of the no-bundle alert.
     */
    public static void killProcess (){
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void run (){
        cGenericActivity.refreshBundleHeader(this.callback.activity, this.callback.drawerLayout, this.callback.value, this.callback.navigationView);

        if (cBundlesWrapper.getActiveSubscribedBundle()==null){
            pMessage.ShowMessage(this.callback.activity,
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.INSTANCE.getMasterLanguageString("BUNDLE_NOT_SELECTED_EXIT"),
                    pEnum.MessageKind.Alert, 10, () -> killProcess());
        } else {
            if (this.success)
                pMessage.ShowMessage(this.callback.activity, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("BUNDLE_CHANGED_RESTART"), pEnum.MessageKind.Alert, 10, () -> ((cMain)this.callback.activity.getApplicationContext()).RestartApp(this.callback.activity));
        }
    }
}
