/*
 * Runs a cloud sync of commits from start to finish. It counts trackers, can show a progress
 * dialog, pre-downloads the needed data on a worker thread, then applies the commits one by one
 * and resets local state. The two-argument processCommits is the entry point and sets the fields
 * that showProgressDialog reads. Completion passes through CommitsDownloadCallback and
 * PostDownloadRunnable to notifyCompleted, which forwards it to the listener set with
 * setProcessCommitsCallback.
 */
package com.selvorix.cloud.commons.generators.setup.sync;

import android.os.Handler;
import android.os.Looper;

import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadCache;
import com.selvorix.cloud.commons.structs.setup.sync.cCommit;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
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
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.themes.api.cInterface;

public class cProcessCommits {
    /**
     * Resets the static caches for taxes, price levels, ticket types, translations, prices, time
     * slots, packs, departments and orders. It is run from CacheResetRunnable on the main looper.
     */
    public static void clearAllCaches()
    {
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

    public cProcessCommits() {
    }
    public interface IProcessCommitsCallback { void completed(boolean result, boolean wasFullSync); }

    public static interface IShowProgressDialogCallback {void completed();}
    public static interface IDeepRunCallback { void completed(boolean result); }


    /**
     * Sets the dialog fields, counts trackers and detects a Language reload first. When
     * processWithoutProgressDialog is false, work starts only after the dialog has been created on
     * the main thread.
     */
    public void processCommits(boolean processWithoutProgressDialog,cCommit [] commits)
    {
        progressDialogCaption = "CLOUD_PROCESSING_COMMIT_CAPTION";
        progressDialogInitialSubCaption = "CLOUD_PROCESSING_COMMIT_INITIALIZING";
        progressDialogPicture = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"cloud_download_data","");

        // Example: commits holding 3 and 2 trackers give 5. A commit with null elementsCommit adds
        // 0, and null commits leaves the count at 0.
        this.entitiesCountToSync = 0;
        if (commits != null) {
            for (cCommit commit : commits) {
                if (commit.elementsCommit != null) {
                    this.entitiesCountToSync += commit.elementsCommit.length;
                }
            }
        }

        boolean languageChanged = false;
        if (commits != null) {
            for (cCommit commit : commits) {
                if (commit.elementsCommit != null) {
                    for (cTracker tracker : commit.elementsCommit) {
                        // Only a Reload of the Language entity sets this. A Reload of any other
                        // entity still counts as a full sync but shows no alert.
                        if (tracker.getKind() == Kind.Reload && tracker.getEntity() == Entity.Language) {
                            languageChanged = true;
                        }
                    }
                }
            }
        }

        final boolean finalLanguageChanged = languageChanged;
        if (!processWithoutProgressDialog) {
            showProgressDialog(() -> processCommits(processWithoutProgressDialog,commits,finalLanguageChanged));
        } else
            processCommits(processWithoutProgressDialog,commits,finalLanguageChanged);
    }

    /**
     * Applies commits strictly in sequence: each processCommit callback starts the next index. The
     * first failure stops the chain and reports false, and running past the end fires pending
     * commits and reports true. Example: of three commits the second fails, so the third never
     * runs. An empty array reports true at once.
     */
    public void deepRun(cCommit [] commits, int index,IDeepRunCallback finalCallback) {
        if (commits.length <= index) {
            psCommon.INSTANCE.firePendingCommits();
            if (finalCallback != null)
                finalCallback.completed(true);
            return;
        }

        cProcessCommit.processCommit(commits[index], success -> {
            if (success) {
                deepRun(commits, index + 1, finalCallback);
            } else {
                if (finalCallback != null)
                    finalCallback.completed(false);
            }
        });
    }

    protected String progressDialogCaption;
    protected String progressDialogInitialSubCaption;
    protected int progressDialogPicture;
    /**
     * Sum of tracker counts across all commits, passed to the dialog when it is created.
     */
    protected int entitiesCountToSync;
    protected IProcessCommitsCallback mProcessCommitsCallback;

    public cProcessCommits setProcessCommitsCallback(
            IProcessCommitsCallback processCommitsCallback) {
        mProcessCommitsCallback = processCommitsCallback;
        return this;
    }

    /**
     * Dialog creation and the callback both run on the main looper. If posting throws, the
     * callback runs at once on the caller's thread without a dialog.
     */
    public void showProgressDialog(IShowProgressDialogCallback callback) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogCustomized.createProgressDialog(psCommon.INSTANCE.getMasterLanguageString(progressDialogCaption), psCommon.INSTANCE.getMasterLanguageString(progressDialogInitialSubCaption), entitiesCountToSync, 0, UIColorAuto.Auto, ResourcesCompat.getDrawable(psCommon.INSTANCE.getContextMain().getResources(), progressDialogPicture, null));
                    if (callback!=null)
                        callback.completed();
                }
            });
        } catch (Exception ignored){
            if (callback!=null)
                callback.completed();
        }
    }

    public void hideProgressDialog(){
        try {
            // Errors are swallowed so that completion reporting still goes ahead.
            ProgressDialogCustomized.destroyProgressDialog();
        } catch (Exception ignored){}
    }

    public void processCommits (boolean processWithoutProgressDialog,cCommit [] commits, boolean languageChanged)
    {
        // The download runs on a new background thread. processWithoutProgressDialog becomes the
        // callback's dialogShown flag.
        new Thread(() -> {
            cDownloadCache.cacheAllNeededData(commits, new CommitsDownloadCallback(this, commits, processWithoutProgressDialog, languageChanged));
        }).start();
    }

    public final void clearLocalData() {
        pImageDir.DeleteAllImages();
        fpConfigData.Clear();
        // The static cache reset runs 500 ms later on the main looper, after the remaining steps
        // here have finished.
        new Handler(Looper.getMainLooper()).postDelayed(new CacheResetRunnable(), 500);
        psCommon.INSTANCE.clearCache();
        cTicket.LAST_RR = null;
    }

    public final void notifyCompleted(boolean result,boolean fullSync) {
        // The full-sync tracker is recorded before the listener is told, even when result is
        // false.
        if (fullSync)
            Trackers.Companion.setFullSyncTracker();
        if (mProcessCommitsCallback != null)
            mProcessCommitsCallback.completed(result,fullSync);
    }

    /**
     * Returns true at the first tracker of kind Reload, whatever its entity. Commits with null
     * elementsCommit are skipped.
     */
    public boolean isAnyTrackerFullSync(cCommit[] commits) {
        for (cCommit commit : commits) {
            if (commit.elementsCommit != null) {
                for (cTracker tracker : commit.elementsCommit) {
                    if (tracker.getKind() == Kind.Reload)
                        return true;
                }
            }
        }
        return false;
    }


}
