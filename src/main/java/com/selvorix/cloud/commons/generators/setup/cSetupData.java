/*
 * Runs a setup task on a background thread while a progress dialog is shown, then hides the dialog
 * and reports success to a setup callback. run() queues the dialog creation on the main looper and
 * starts a thread that calls runDeepAndNotify. That method hands notifyCompletedOnMain to the
 * subclass's deepRun, which posts notifyCompleted back to the main thread. The caption,
 * sub-caption, picture and count fields should be set before run(), because the queued dialog
 * runnable reads them when it executes.
 */
package com.selvorix.cloud.commons.generators.setup;

import android.os.Handler;
import android.os.Looper;

import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.psCommon;
import com.selvorix.components.core.UIColorAuto;
import com.selvorix.components.messages.ProgressDialogCustomized;

public abstract class cSetupData {
    protected ISetupCallback mSetupCallback;
    protected String progressDialogCaption;
    protected String progressDialogInitialSubCaption;
    protected int progressDialogPicture;
    protected int entitiesCountToSync;

    public static void postCompletionOnMain(cSetupData setupData, boolean success) {
        setupData.notifyCompletedOnMain(success);
    }
    public static void executeDeepRun(cSetupData setupData) {
        setupData.runDeepAndNotify();
    }
    public static void finishSetup(cSetupData setupData, boolean success) {
        setupData.notifyCompleted(success);
    }

    public interface ISetupCallback {
        void completed(boolean success);
    }
    public interface IDeepRunCallback {
        void completed(boolean success);
    }

    /**
     * The dialog is hidden before the callback is invoked; with no callback set, completion only
     * hides the dialog.
     */
    public final void notifyCompleted(boolean success) {
        hideProgressDialog();
        if (this.mSetupCallback != null)
            this.mSetupCallback.completed(success);
    }

    public final void notifyCompletedOnMain(boolean success) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper keeps dialog teardown and the callback on the main thread,
        // even when deepRun reports from the worker thread.
        handler.post(() -> notifyCompleted(success));
    }

    public final void runDeepAndNotify() {
        this.deepRun(this::notifyCompletedOnMain);
    }

    /**
     * Implementations report the outcome through the callback; if it is never called, the dialog
     * stays open and the setup callback never fires.
     */
    public abstract void deepRun(IDeepRunCallback callback);

    public void hideProgressDialog() {

        try {
            // Errors from destroying the dialog are swallowed so the setup callback still runs.
            ProgressDialogCustomized.destroyProgressDialog();
        } catch (Exception ex) {

        }
    }

    public void run() {

        this.showProgressDialog();

        // The thread starts right after the dialog post is queued, so deepRun may begin before the
        // dialog appears.
        Thread oThread = new Thread(this::runDeepAndNotify);

        oThread.start();

    }

    public void setSetupCallback(ISetupCallback callback) {
        this.mSetupCallback = callback;
    }

    public void showProgressDialog() {
        try {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Captions are resolved through getMasterLanguageString only when this runs,
                    // and progressDialogPicture is used as a drawable resource id.
                    ProgressDialogCustomized.createProgressDialog(psCommon.INSTANCE.getMasterLanguageString(progressDialogCaption), psCommon.INSTANCE.getMasterLanguageString(progressDialogInitialSubCaption), entitiesCountToSync, 0, UIColorAuto.Auto, ResourcesCompat.getDrawable(psCommon.INSTANCE.getContextMain().getResources(),progressDialogPicture,null));
                }
            });
        } catch (Exception ex) {

        }
    }
}
