/*
 * Runs a batch of server trackers on a background thread, optionally behind a progress dialog,
 * then resets local data on the main thread. processTrackers stores the dialog caption keys,
 * picture and tracker count in fields, and showProgressDialog reads them when it builds the dialog
 * on the main looper. processTrackersInner hands the array to deepRun. When deepRun reports a
 * result, a ProcessTrackersFinishRunnable is scheduled to wipe images, config and caches, close
 * the dialog and notify the callback set through setProcessTrackersCallback. The static helpers
 * keep the last processed tracker number in config data under CAJA/LASTTRACKER.
 */
package com.selvorix.pos.server.sync;

import android.os.Handler;
import android.os.Looper;

import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.core.UIColorAuto;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.commons.persistence.cPersistPrices;
import com.selvorix.pos.commons.persistence.cPersistPricesTimeSlot;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.themes.api.cInterface;

public class ProcessTrackers {
    /**
     * Optional listener; while it is null, notifyCompleted reports nothing.
     */
    protected IProcessTrackersCallback mProcessTrackersCallback = null;
    protected int progressDialogPicture;
    protected String progressDialogCaption;
    protected String progressDialogInitialSubCaption;
    /**
     * Tracker count passed to createProgressDialog; processTrackers sets it before the dialog is
     * built.
     */
    protected int entitiesCountToSync;

    public void showProgressDialog(final IShowProgressDialogCallback callback) {
        try {
            // The dialog is created on the UI thread by posting to the main looper, and the
            // callback runs only after creation, so processing starts with the dialog already
            // shown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogCustomized.createProgressDialog(
                            psCommon.INSTANCE.getMasterLanguageString(progressDialogCaption),
                            psCommon.INSTANCE.getMasterLanguageString(progressDialogInitialSubCaption),
                            entitiesCountToSync,
                            0,
                            UIColorAuto.Auto,
                            ResourcesCompat.getDrawable(psCommon.INSTANCE.getContextMain().getResources(), progressDialogPicture, null)
                    );
                    if (callback != null)
                        callback.completed();
                }
            });
        } catch (Exception ignored) {
            // If creating the handler or posting throws, the callback is still invoked so tracker
            // processing is not skipped.
            if (callback != null)
                callback.completed();
        }
    }

    public void hideProgressDialog() {
        try {
            ProgressDialogCustomized.destroyProgressDialog();
        } catch (Exception ignored) {
        }
    }

    public ProcessTrackers() {

    }

    public void processTrackers(boolean inThread, Tracker[] trackers) {
        progressDialogCaption = "SERVER_PROCESSING_COMMIT_CAPTION";
        progressDialogInitialSubCaption = "CLOUD_PROCESSING_COMMIT_INITIALIZING";
        progressDialogPicture = cInterface.getDrawableElementAsResource(psCommon.INSTANCE.currentPragma.pragmaKind, "server_download_data_new", "");
        entitiesCountToSync = trackers.length;

        // With inThread true no dialog is shown; the finish runnable gets the same flag as silent,
        // so it does not try to hide a dialog that never existed.
        if (!inThread)
            showProgressDialog(() -> processTrackersInner(inThread, trackers));
        else
            processTrackersInner(inThread, trackers);
    }

    /**
     * The result from the worker thread is posted to the main looper, which then schedules the
     * finish runnable 1500 ms later, so cleanup and the callback run on the UI thread.
     */
    public void processTrackersInner(boolean inThread, Tracker[] trackers) {
        // Finish on the main thread after a short delay
        new Thread(() -> deepRun(trackers, 0, success ->
                new Handler(Looper.getMainLooper()).post(() ->
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new ProcessTrackersFinishRunnable(this, inThread, trackers, success), 1500L)))).start();
    }

    public final void resetLocalState() {
        pImageDir.DeleteAllImages();
        fpConfigData.Clear();
        // The cache reset is deferred 500 ms on the main looper instead of running inline, so it
        // runs after the rest of this method and after the current main-thread task ends.
        new Handler(Looper.getMainLooper()).postDelayed(new ClearCachesRunnable(), 500L);
        psCommon.INSTANCE.clearCache();
        cTicket.LAST_RR = null;
    }

    public final void notifyCompleted(boolean resultOK) {
        if (mProcessTrackersCallback!=null)
            mProcessTrackersCallback.completed(resultOK);
    }

    public void deepRun(Tracker[] trackers, int initialEntity, IDeepRunCallback callbcak) {
       // Delegates to ProcessTracker.processTrackers and forwards its success flag; a null
       // callback is allowed.
       ProcessTracker.processTrackers(trackers, 0, success ->{
           if (callbcak!=null)
               callbcak.completed(success);
           });
    }

    //------------------------------------------------------------------------------------
    //Special final runs
    //------------------------------------------------------------------------------------
    public static void clearAllCaches() {
        // Resets every persistence cache listed here; ClearCachesRunnable calls this on the main
        // looper after resetLocalState.
        cCacheTaxes.intializeCache();
        cCachePriceLevel.IntializeCache();
        cPersistTiposTicket.clearFullTiposTicketCache();
        cTranslations.clearLanguagesText();
        cPersistPricesTimeSlot.resetPricesTimeSlots();
        cPersistPrices.invalidate();
        cPersistFullPacks.initialize(-1);
        cPersistDepartments.invalidate();
        cPersistOrder.Initialize();
    }

    public static int getLastProcessedTracker() {
        // A missing key yields "-1"; unparsable text such as "abc" also yields -1, while "42"
        // yields 42.
        String val = fpConfigData.getConfigWithDefault("CAJA","LASTTRACKER", "-1");
        try {
            return Integer.parseInt(val);
        } catch (Exception ignored) {
            return -1;
        }
    }

    public static void setLastProcessedTracker(int lastTracker) {
        fpConfigData.setConfig("CAJA", "LASTTRACKER", String.valueOf(lastTracker));
    }

    public static void clearLastProcessedTracker() {
        fpConfigData.delConfig("CAJA","LASTTRACKER");
    }

    public static boolean hasKioskStory(Tracker[] trackers) {
        return containsKioskStory(trackers);
    }

    /**
     * Returns false for null or empty input; otherwise returns true at the first tracker whose
     * entity is KioskStory.
     */
    private static boolean containsKioskStory(Tracker[] trackers) {
        if (trackers==null) return false;
        if (trackers.length==0) return false;
        for (Tracker tracker : trackers) {
            if (tracker.getEntityValue()== Entity.KioskStory) return true;
        }
        return false;
    }
    //------------------------------------------------------------------------------------
    // Interfaces
    //------------------------------------------------------------------------------------
    public interface IDeepRunCallback {
        void completed(boolean result);
    }

    public interface IProcessTrackersCallback {
        void completed(boolean result);
    }

    public interface IShowProgressDialogCallback {
        void completed();
    }

    /**
     * Returns this so setup can be chained, e.g. new
     * ProcessTrackers().setProcessTrackersCallback(cb).processTrackers(...).
     */
    public ProcessTrackers setProcessTrackersCallback(IProcessTrackersCallback callback) {
        this.mProcessTrackersCallback = callback;
        return this;
    }
}
