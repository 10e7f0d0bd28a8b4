package com.selvorix.pos.server.generators;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.commons.syncro.restful.trackers.RestfulServerGetPendingTrackers;
import com.selvorix.pos.commons.syncro.structs.trackers.PendingTrackers;
import com.selvorix.pos.server.generators.download.DownloadAllData;
import com.selvorix.pos.server.generators.download.DownloadCloudInformation;
import com.selvorix.pos.server.sync.ProcessTrackers;

/**
 * Brings a client terminal up to date with its server. A full sync downloads every entity
 * (DownloadAllData); otherwise the server is asked for the trackers after the last one processed
 * here and answers whether the terminal is up to date, can apply them one by one, or needs a full
 * download. A full download wipes the local data, so it is only started from the main menu.
 */
public class SyncData {

    public interface ISyncData {
        void completed(boolean result);
    }

    /**
     * ProcessTracker keeps the callback of its run in a static field, so only one sync runs at a
     * time; a request made while one is running answers false at once.
     */
    private static boolean running = false;

    /**
     * @param inMainMenu  the caller is the main menu, where a full download may run
     * @param fullSync    download everything without asking the server for trackers
     * @param showDialog  show the progress dialog while the trackers are applied
     * @param callback    receives true when the terminal ended up to date; may be null
     */
    public static void perform(boolean inMainMenu, boolean fullSync, boolean showDialog, ISyncData callback) {
        // The check and the set share the class lock, so two concurrent callers cannot both start
        // a sync.
        synchronized (SyncData.class) {
            if (running) {
                if (callback != null)
                    callback.completed(false);
                return;
            }
            running = true;
        }

        // This path does not look at inMainMenu; the caller decides whether a full download may
        // run.
        if (fullSync) {
            runFullSync(callback);
            return;
        }

        new RestfulServerGetPendingTrackers(fpConfigData.getTerminal(), ProcessTrackers.getLastProcessedTracker())
                .setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object result) {
                        // A failed request or empty result answers false; finish clears running on
                        // this path and on every other.
                        if (status != cRestfulBase.RequestResultStatus.Successful || result == null) {
                            finish(callback, false);
                            return;
                        }
                        PendingTrackers pending = (PendingTrackers) result;
                        if (pending.upToDate) {
                            finish(callback, true);
                        } else if (pending.incrementalSyncSuggested && pending.trackers != null) {
                            // Taken before processing but saved only on success, so a failed run
                            // leaves the last processed tracker as it was and the next sync asks
                            // from the same point.
                            final int lastTracker = Trackers.Companion.getLastTrackerCode(pending.trackers);
                            new ProcessTrackers()
                                    .setProcessTrackersCallback(success -> {
                                        if (success)
                                            ProcessTrackers.setLastProcessedTracker(lastTracker);
                                        finish(callback, success);
                                    })
                                    .processTrackers(!showDialog, pending.trackers.toArray(new Tracker[0]));
                        } else if (inMainMenu) {
                            // Outside the main menu a needed full download is not started: the
                            // answer is false and the terminal stays behind until a sync from the
                            // menu.
                            runFullSync(callback);
                        } else {
                            finish(callback, false);
                        }
                    }

                    @Override
                    public void onStep(String step) {
                    }
                })
                .run();
    }

    /**
     * Reads the cloud link of the server (company, store, login, server addresses) and applies it
     * locally.
     */
    public static void syncCloudInfo(ISyncData callback) {
        // This does not take the running flag, so it can overlap a sync.
        new DownloadCloudInformation().processAllData(success -> {
            if (callback != null)
                callback.completed(success);
        });
    }

    private static void runFullSync(ISyncData callback) {
        new DownloadAllData(success -> finish(callback, success)).run();
    }

    /**
     * running is cleared before the callback, so the callback itself may start a new sync.
     */
    private static void finish(ISyncData callback, boolean result) {
        synchronized (SyncData.class) {
            running = false;
        }
        if (callback != null)
            callback.completed(result);
    }
}
