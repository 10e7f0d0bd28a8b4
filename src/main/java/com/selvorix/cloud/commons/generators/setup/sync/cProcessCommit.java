/*
 * Applies one setup commit to local data tracker by tracker, then reports the outcome to the
 * cloud. processCommit installs a static completionCallback and calls processTrackers.
 * processTrackers walks the trackers in order and hands each to dispatchTracker for its
 * entity-specific downloader. It then waits on a one-permit semaphore until that tracker's
 * callback releases it; successful trackers are recorded through Trackers, and the first failure
 * stops the walk. At the end completionCallback calls sendCompletion, which posts a Completed or
 * Error status and gives the caller's callback the request's success; progress and caption updates
 * go to the main looper.
 */
package com.selvorix.cloud.commons.generators.setup.sync;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadBusinessSources;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadClassifications;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadCurrencies;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadCustomers;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadDepartments;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadDiscounts;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadEmployees;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadGroups;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadKioskStories;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadLanguages;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadMatrix;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadModifiers;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadOrders;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadPacks;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadPaymentMethods;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadPriceLevels;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadPriceLevelsByTimeSlot;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadPriceLevelsProducts;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadProduction;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadProducts;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadReceiptKinds;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadSalesOrders;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadServiceKinds;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadStoreInfo;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadSubDepartments;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadSuppliers;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadTaxes;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadTips;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadZones;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.sync.cRestfulCompleteCommit;
import com.selvorix.cloud.commons.structs.setup.sync.cCommit;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import java.util.concurrent.Semaphore;

public class cProcessCommit {
    public interface IProcessCommitCallback {
        void completed(boolean result);
    }

    protected IProcessCommitCallback mProcessCommitsCallback;

    /**
     * Key of a localized format string; showSubCaption fills it with the commit id and the tracker
     * position.
     */
    public static String referenceKey = "CLOUD_PROCESSING_COMMIT_REFERENCE";
    /**
     * Set to true before the walk and cleared by a tracker callback on failure or exception; its
     * value when the walk ends is the result passed to completionCallback.
     */
    public static boolean processing;
    /**
     * Held statically because processTrackers reads it rather than taking it as a parameter;
     * processCommit sets it just before each walk.
     */
    public static IProcessCommitCallback completionCallback;
    /**
     * A new one-permit semaphore is created per walk. The loop acquires it before dispatching and
     * the tracker callback releases it, so only one tracker is in progress at a time.
     */
    public static Semaphore processingSemaphore;
    /**
     * Index of the tracker being processed, read by the tracker callback. The loop counter cannot
     * be used there because an anonymous class may only capture effectively final locals.
     */
    public static int currentIndex = 0;

    public static void completeCommit(String commit, boolean status, String error, IProcessCommitCallback callback) {
        sendCompletion(commit, status, error, callback);
    }

    /**
     * The status value follows result, but listener receives whether the completion request itself
     * succeeded. A failed commit that is reported successfully therefore gives listener true.
     */
    public static void sendCompletion(String id, boolean result, String error, IProcessCommitCallback listener) {
        String status = cCommit.getStatusValue(cCommit.Status.Completed);

        if (!result) {
            status = cCommit.getStatusValue(cCommit.Status.Error);
        }

        cRestfulCompleteCommit restful = new cRestfulCompleteCommit(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), id, status, error);

        restful.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {
            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus result, Object data) {
                if (listener != null)
                    listener.completed(result == cRestfulBase.RequestResultStatus.Successful);
            }
        });

        restful.run();
    }

    /**
     * Advances the progress dialog one step before dispatching, so the dialog moves once per
     * tracker.
     */
    public static void dispatchTracker(cTracker tracker, IProcessCommitCallback callback) {
        advanceProgress();
        if (psCommon.INSTANCE.isExtendedLog()) {
            tracker.getEntity().name();
            tracker.getKind().name();
        }
        switch (tracker.getEntity()) {
            case PaymentMethod:
                cDownloadPaymentMethods.processTracker(tracker, callback::completed);
                break;
            case Currency:
                cDownloadCurrencies.processTracker(tracker, callback::completed);
                break;
            case BusinessSource:
                cDownloadBusinessSources.processTracker(tracker, callback::completed);
                break;
            case Customer:
                cDownloadCustomers.processTracker(tracker, callback::completed);
                break;
            case Supplier:
                cDownloadSuppliers.processTracker(tracker, callback::completed);
                break;
            case DepartmentGroup:
                cDownloadGroups.processTracker(tracker, callback::completed);
                break;
            case Department:
                cDownloadDepartments.processTracker(tracker, callback::completed);
                break;
            case SubDepartment:
                cDownloadSubDepartments.processTracker(tracker, callback::completed);
                break;
            case Discount:
                cDownloadDiscounts.processTracker(tracker, callback::completed);
                break;
            case Employee:
                cDownloadEmployees.processTracker(tracker, callback::completed);
                break;
            case Language:
                cDownloadLanguages.processTracker(tracker, callback::completed);
                break;
            case PriceLevel:
                cDownloadPriceLevels.processTracker(tracker, callback::completed);
                break;
            case Production:
                cDownloadProduction.processTracker(tracker, callback::completed);
                break;
            case ReceiptKind:
                cDownloadReceiptKinds.processTracker(tracker, callback::completed);
                break;
            case ServiceKind:
                cDownloadServiceKinds.processTracker(tracker, callback::completed);
                break;
            case StoreInfo:
                cDownloadStoreInfo.processTracker(tracker, callback::completed);
                break;
            case Tax:
                cDownloadTaxes.processTracker(tracker, callback::completed);
                break;
            case Classification:
                cDownloadClassifications.processTracker(tracker, callback::completed);
                break;
            case Modifier:
                cDownloadModifiers.processTracker(tracker, callback::completed);
                break;
            case Matrix:
                cDownloadMatrix.processTracker(tracker, callback::completed);
                break;
            case Pack:
                cDownloadPacks.processTracker(tracker, callback::completed);
                break;
            case Order:
                cDownloadOrders.processTracker(tracker, callback::completed);
                break;
            case Zone:
                cDownloadZones.processTracker(tracker, callback::completed);
                break;
            case Product:
                cDownloadProducts.processTracker(tracker, callback::completed);
                break;
            case PriceLevelProduct:
                cDownloadPriceLevelsProducts.processTracker(tracker, callback::completed);
                break;
            case SaleOrder:
                cDownloadSalesOrders.processTracker(tracker, callback::completed);
                break;
            case KioskStory:
                cDownloadKioskStories.processTracker(tracker, callback::completed);
                break;
            case Tips:
                cDownloadTips.processTracker(tracker, callback::completed);
                break;
            case PriceLevelByTimeSlot:
                cDownloadPriceLevelsByTimeSlot.processTracker(tracker, callback::completed);
                break;
            // Entities without a downloader complete at once with true, so the semaphore is
            // released and the walk goes on.
            default:
                callback.completed(true);
                break;
        }
    }

    public static void processTrackers(String id, cTracker[] trackers) {
        // With no trackers the commit counts as successful at once, without touching the semaphore
        // or the processing flag.
        if (trackers.length == 0) {
            if (completionCallback != null)
                completionCallback.completed(true);
        } else {
            int completedTrackers = 0;
            processingSemaphore = new Semaphore(1);
            processing = true;
            // The loop makes one extra pass past the last tracker, which waits for the final
            // callback's release, then releases the permit and leaves. With 2 trackers, the passes
            // with completedTrackers 0 and 1 dispatch, and the pass with 2 only waits for the
            // second tracker to finish.
            while (completedTrackers <= trackers.length) {
                try {
                    // Blocks the calling thread until the previous tracker's callback has released
                    // the permit; on the first pass the permit is free.
                    processingSemaphore.acquire();
                    // A failure reported by the previous tracker stops the walk here, and
                    // completionCallback then receives false.
                    if (!processing)
                        break;
                    if (completedTrackers == trackers.length) {
                        processingSemaphore.release();
                        break;
                    }
                    // Written only after the permit is acquired, so the previous callback has
                    // finished reading the old index before it changes.
                    currentIndex = completedTrackers;
                    // For the second of three trackers the text is the id, two spaces, then "(2 …
                    // 3)" with the localized word for "of" between the numbers.
                    showSubCaption(id + "  (" + (completedTrackers + 1) + " " + psCommon.INSTANCE.getMasterLanguageString("of") + " " + trackers.length + ")");
                    dispatchTracker(trackers[completedTrackers], new IProcessCommitCallback() {
                        @Override
                        public void completed(boolean result) {
                            try {
                                if (result) {
                                    // Reload trackers are not recorded after success; every other
                                    // kind is recorded, except for the entity excluded below.
                                    switch (trackers[currentIndex].getKind()) {
                                        case Reload:
                                            break;
                                        default:
                                            switch (trackers[currentIndex].getEntity()) {
                                                case PriceLevelProduct:
                                                    // No tracking.
                                                    break;
                                                default:
                                                    Trackers.Companion.addTrackerData(trackers[currentIndex].getEntity(), trackers[currentIndex].getKind(), trackers[currentIndex].code);
                                            }
                                            break;
                                    }
                                    processing = true;
                                } else
                                    processing = false;
                            } catch (Exception e) {
                                processing = false;
                            } finally {
                                // The permit is released on every path, including an exception
                                // while recording, so the waiting loop always wakes.
                                processingSemaphore.release();
                            }
                        }
                    });
                    // Counts dispatched trackers, not finished ones; the next acquire waits for
                    // this tracker's release.
                    completedTrackers++;
                } catch (InterruptedException e) {
                    // If the thread is interrupted while waiting, the commit is reported as failed
                    // and the method returns without reaching the final report.
                    if (completionCallback != null)
                        completionCallback.completed(false);
                    return;
                }
            }
            // Reached after the extra pass or after a failure break; reports true only if every
            // tracker succeeded.
            if (completionCallback != null)
                completionCallback.completed(processing);
        }
    }

    public static void advanceProgress() {
        // A Handler on the main looper is created per call, so the step runs on the UI thread
        // whichever thread calls this.
        var mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ProgressStepRunnable());
    }

    public static void showSubCaption(String info) {
        var mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            // Also posted to the main looper. The localized string is used as the String.format
            // template, with info as its argument.
            ProgressDialogCustomized.setSubCaption(String.format(psCommon.INSTANCE.getMasterLanguageString(referenceKey), info));
        });
    }

    /**
     * A null commit is treated as done: the callback gets true and nothing is sent to the server.
     */
    public static void processCommit(cCommit commit, IProcessCommitCallback callback) {
        if (commit != null) {
            showSubCaption(commit.id);
            // A null tracker array is replaced by an empty one, so processTrackers reports success
            // at once and the commit is still marked completed on the server.
            if (commit.elementsCommit == null)
                commit.elementsCommit = new cTracker[0];
            // Replaces any earlier static completionCallback. The chain runs from the walk's
            // result to sendCompletion to the caller's callback, which gets the server request's
            // success.
            completionCallback = new IProcessCommitCallback() {
                @Override
                public void completed(boolean result) {
                    cProcessCommit.sendCompletion(commit.id, result, "", new IProcessCommitCallback() {
                        @Override
                        public void completed(boolean result) {
                            if (callback != null)
                                callback.completed(result);
                        }
                    });
                }
            };
            processTrackers(commit.id, commit.elementsCommit);
        } else {
            if (callback != null)
                callback.completed(true);
        }
    }
}
