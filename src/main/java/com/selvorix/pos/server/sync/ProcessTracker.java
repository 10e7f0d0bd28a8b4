/*
 * Runs sync trackers one at a time, handing each to the download handler for its entity and
 * advancing only after that handler reports success. A callback chain drives the run rather than a
 * loop, so it works whether a handler finishes at once or later. The first failure stops the chain
 * and reports false, and reaching the end reports true. Before each tracker, a progress step and a
 * sub caption are posted to the progress dialog on the main thread.
 */
package com.selvorix.pos.server.sync;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.server.generators.download.DownloadClassifications;
import com.selvorix.pos.server.generators.download.DownloadConfiguration;
import com.selvorix.pos.server.generators.download.DownloadCurrencies;
import com.selvorix.pos.server.generators.download.DownloadCustomers;
import com.selvorix.pos.server.generators.download.DownloadDepartments;
import com.selvorix.pos.server.generators.download.DownloadDiscounts;
import com.selvorix.pos.server.generators.download.DownloadEmployees;
import com.selvorix.pos.server.generators.download.DownloadFees;
import com.selvorix.pos.server.generators.download.DownloadLanguages;
import com.selvorix.pos.server.generators.download.DownloadMatrix;
import com.selvorix.pos.server.generators.download.DownloadModifiers;
import com.selvorix.pos.server.generators.download.DownloadOrders;
import com.selvorix.pos.server.generators.download.DownloadPacks;
import com.selvorix.pos.server.generators.download.DownloadPaymentMethods;
import com.selvorix.pos.server.generators.download.DownloadPriceLevels;
import com.selvorix.pos.server.generators.download.DownloadPriceLevelsProducts;
import com.selvorix.pos.server.generators.download.DownloadProduction;
import com.selvorix.pos.server.generators.download.DownloadProducts;
import com.selvorix.pos.server.generators.download.DownloadReceiptKinds;
import com.selvorix.pos.server.generators.download.DownloadServiceKinds;
import com.selvorix.pos.server.generators.download.DownloadStoreInfo;
import com.selvorix.pos.server.generators.download.DownloadSuppliers;
import com.selvorix.pos.server.generators.download.DownloadTaxes;
import com.selvorix.pos.server.generators.download.DownloadTips;
import com.selvorix.pos.server.generators.download.DownloadZones;

public class ProcessTracker {


    /**
     * Names the language key whose master-language text becomes the format string for the sub
     * caption.
     */
    private static String progressDialogSubCaption = "CLOUD_PROCESSING_COMMIT_REFERENCE";

    public interface IProcessTrackersCallback {
        void completed(boolean success);
    }

    /**
     * Holds the final result callback in a static field shared by every run. Starting a run with a
     * new callback redirects the result of any chain still in progress, and null drops the result.
     */
    public static IProcessTrackersCallback processTrackersCallback;

    /**
     * Stores the callback first, because the two-argument overload reads it from the static field.
     * An index past the end completes true at once, so an empty array succeeds without downloading
     * anything.
     */
    public static void processTrackers(Tracker[] trackers, int index, IProcessTrackersCallback callback) {
        processTrackersCallback = callback;
        processTrackers(trackers, index);
    }

    /**
     * Requests the next index only from inside the per-tracker callback, so trackers never
     * overlap. When handlers call back synchronously, the calls nest. For example, three entities
     * without a handler run processTrackers(0) -> (1) -> (2) -> (3) on one stack before true is
     * reported.
     */
    public static void processTrackers(Tracker[] trackers, final int index) {
        if (trackers.length <= index) {
            if (processTrackersCallback != null) processTrackersCallback.completed(true);
        } else {
            // Captures trackers and index in the lambda. Success advances by exactly one, and
            // failure ends the run without visiting later trackers.
            processTracker(trackers[index], (boolean success) -> {
                if (success) {
                    processTrackers(trackers, index + 1);
                } else {
                    if (processTrackersCallback != null)
                        processTrackersCallback.completed(false);
                }
            });
        }
    }

    /**
     * Passes cb.completed to each handler as its completion callback. If a handler never calls it,
     * the chain halts at that tracker and no result is reported.
     */
    private static void processTracker(Tracker tracker, IProcessTrackersCallback cb) {

        // Posts both UI updates rather than running them, so they may appear after the handler has
        // already started.
        updateDialogProgress();

        updateDialogSubCaption(tracker.getTracker());

        switch (tracker.getEntityValue()) {
            case PaymentMethod:
                DownloadPaymentMethods.processTracker(tracker, cb::completed);
                break;
            case Currency:
                DownloadCurrencies.processTracker(tracker, cb::completed);
                break;
            case Customer:
                DownloadCustomers.processTracker(tracker, cb::completed);
                break;
            case Supplier:
                DownloadSuppliers.processTracker(tracker, cb::completed);
                break;
            case Department:
                DownloadDepartments.processTracker(tracker, cb::completed);
                break;
            case Discount:
                DownloadDiscounts.processTracker(tracker, cb::completed);
                break;
            case Employee:
                DownloadEmployees.processTracker(tracker, cb::completed);
                break;
            case Language:
                DownloadLanguages.processTracker(tracker, cb::completed);
                break;
            case PriceLevel:
                DownloadPriceLevels.processTracker(tracker, cb::completed);
                break;
            case PriceLevelProduct:
                DownloadPriceLevelsProducts.processTracker(tracker, cb::completed);
                break;
            case Production:
                DownloadProduction.processTracker(tracker, cb::completed);
                break;
            case ReceiptKind:
                DownloadReceiptKinds.processTracker(tracker, cb::completed);
                break;
            case ServiceKind:
                DownloadServiceKinds.processTracker(tracker, cb::completed);
                break;
            case StoreInfo:
                DownloadStoreInfo.processTracker(tracker, cb::completed);
                break;
            case Tax:
                DownloadTaxes.processTracker(tracker, cb::completed);
                break;
            case Classification:
                DownloadClassifications.processTracker(tracker, cb::completed);
                break;
            case Modifier:
                DownloadModifiers.processTracker(tracker, cb::completed);
                break;
            case Matrix:
                DownloadMatrix.processTracker(tracker, cb::completed);
                break;
            case Pack:
                DownloadPacks.processTracker(tracker, cb::completed);
                break;
            case Order:
                DownloadOrders.processTracker(tracker, cb::completed);
                break;
            case Zone:
                DownloadZones.processTracker(tracker, cb::completed);
                break;
            case Product:
                DownloadProducts.processTracker(tracker, cb::completed);
                break;
            case Tips:
                DownloadTips.processTracker(tracker, cb::completed);
                break;
            case Fee:
                DownloadFees.processTracker(tracker, cb::completed);
                break;
            case Configuration:
                DownloadConfiguration.processTracker(tracker, cb::completed);
                break;
            // Treats an entity value without a handler as done, so that tracker is skipped without
            // failing the run.
            default:
                cb.completed(true);
                break;
        }
    }

    /**
     * Fills the format string with the int from getTracker. Posting to the main looper lets this
     * be called from any thread.
     */
    private static void updateDialogSubCaption(int tracker) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> ProgressDialogCustomized.setSubCaption(String.format(psCommon.getMasterLanguageString(progressDialogSubCaption),tracker)));
    }

    /**
     * Advances the dialog once for every tracker, including skipped ones.
     */
    private static void updateDialogProgress() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(ProgressDialogCustomized::incProgress);
    }
}
