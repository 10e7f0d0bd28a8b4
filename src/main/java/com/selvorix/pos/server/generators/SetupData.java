/*
 * Base class for a setup task. run shows a progress dialog on the main looper, then runs deepRun
 * on a new thread. The subclass reports through IDeepRunCallback, which posts completeSetup back
 * to the main looper to close the dialog and notify mSetupCallback.
 */
package com.selvorix.pos.server.generators;

import android.os.Handler;
import android.os.Looper;

import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.psCommon;
import com.selvorix.components.core.UIColorAuto;
import com.selvorix.components.messages.ProgressDialogCustomized;

public abstract class SetupData {

    /**
     * The caption, subcaption, picture resource id and count must be set before run, because
     * showProgressDialog reads them when its posted Runnable executes.
     */
    protected String progressDialogCaption;
    protected String progressDialogInitialSubCaption;
    protected int progressDialogPicture;
    protected int entitiesCountToSync;

    protected ISetupCallback mSetupCallback;

    /**
     * The implementation must call the callback; if it never does, the dialog stays open and
     * mSetupCallback is never told.
     */
    public abstract void deepRun(IDeepRunCallback callback);

    public void setSetupCallback(ISetupCallback cb){
        this.mSetupCallback = cb;
    }

    public interface ISetupCallback{
        /**
         * Receives the success flag from completeSetup, so true means success despite the
         * parameter name.
         */
        void completed(boolean bError);
    }


    public interface IDeepRunCallback{
        void completed(boolean success);
    }

    public final void runDeep(){
        deepRun(new IDeepRunCallback() {
            @Override
            public void completed(boolean success) {
                completeSetupOnMain(success);
            }
        });
    }

    public final void completeSetup(boolean success){
        hideProgressDialog();

        if (mSetupCallback != null)
            mSetupCallback.completed(success);
    }

    public final void completeSetupOnMain(boolean success){
        new Handler(Looper.getMainLooper()).post(() -> {
            completeSetup(success);
        });
    }

    public void showProgressDialog(){
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogCustomized.createProgressDialog(psCommon.INSTANCE.getMasterLanguageString(progressDialogCaption), psCommon.INSTANCE.getMasterLanguageString(progressDialogInitialSubCaption), entitiesCountToSync, 0, UIColorAuto.Auto, ResourcesCompat.getDrawable(psCommon.INSTANCE.getContextMain().getResources(), progressDialogPicture, null));
                }
            });

        }catch (Exception ex){}
    }
    public void hideProgressDialog(){
        try {
            ProgressDialogCustomized.destroyProgressDialog();
        }catch (Exception ex){}
    }


    public void run(){
        showProgressDialog();

        // The dialog is posted before the thread starts, so it is queued on the main looper ahead
        // of the later completion post and is hidden only after it has been shown.
        new Thread(this::runDeep).start();
    }
}
