/*
 * Downloads a store's setup data from the cloud as a fixed chain of 30 download tasks, and each
 * task starts only after the one before it reports success. deepRun enters the chain at the begin
 * step. deepRunStep then moves the shared progress dialog to that step's code, shows the task's
 * subcaption, creates a new downloader and hands it a completion lambda. The lambda calls a static
 * continueTo helper, which either calls deepRunStep with the next step or reports false to the
 * caller's callback and stops the chain. Reaching end records a full-sync tracker and reports
 * true.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.cSetupData;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.themes.api.cInterface;

/**
 * Sets the progress-dialog fields inherited from cSetupData, then drives the download steps
 * through deepRunStep; the no-argument constructor must run before any step so the dialog fields
 * are in place.
 */
public class cDownloadAllData extends cSetupData {

    public cDownloadAllData() {
        super();
        progressDialogCaption="CLOUD_DOWNLOADING_CAPTION";
        progressDialogInitialSubCaption="CLOUD_DOWNLOADING_INITIALIZING";
        progressDialogPicture=cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"cloud_download_data","");
        // values() has 32 constants, begin through end, so the step count is 32, while the
        // progress codes passed to the dialog run from 0 to 31; a step added to the enum raises
        // this count with no edit here.
        entitiesCountToSync=SyncStep.values().length;
    }

    /**
     * Each constant's code equals its declaration position, from begin at 0 to end at 31, and
     * deepRunStep passes that code straight to the progress dialog. A new step in the middle needs
     * the codes after it renumbered, an entry in allSteps, a case in deepRunStep and a continueTo
     * helper, because the successor of each step is written by hand and not taken from this order.
     */
    public enum SyncStep {
        begin              (0),
        languages          (1),
        paymentMethods     (2),
        receiptKinds       (3),
        currencies         (4),
        taxes              (5),
        storeInfo          (6),
        businessSources    (7),
        priceLevels        (8),
        customers          (9),
        suppliers         (10),
        serviceKinds      (11),
        matrix            (12),
        classifications   (13),
        modifiers         (14),
        packs             (15),
        discounts         (16),
        employees         (17),
        orders            (18),
        production        (19),
        zones             (20),
        groups            (21),
        departments       (22),
        subDepartments    (23),
        tips              (24),
        products          (25),
        priceLevelProducts(26),
        priceLevelsByTimeSlot (27),
        salesOrders       (28),
        kioskStory        (29),
        currentRegion     (30),
        end               (31);

        /**
         * Public and final, so callers can read it directly; getCode and codeOf return the same
         * value.
         */
        public final int code;
        SyncStep(int code) { this.code = code; }
        public int getCode() { return code; }

        /**
         * A new array is built on each call, so a caller may reorder or overwrite it without
         * touching another caller's copy. Its 32 entries are listed in the same order as the
         * declarations, so it matches values() element by element.
         */
        public static SyncStep[] allSteps() {
            return new SyncStep[] {
                    begin, languages, paymentMethods, receiptKinds, currencies, taxes,
                    storeInfo, businessSources, priceLevels, customers, suppliers,
                    serviceKinds, matrix, classifications, modifiers, packs, discounts,
                    employees, orders, production, zones, groups, departments, subDepartments,
                    tips, products, priceLevelProducts, priceLevelsByTimeSlot, salesOrders,
                    kioskStory, currentRegion, end
            };
        }

        /**
         * Reads the field with no null check, so a null step throws NullPointerException here,
         * before deepRunStep reaches its switch.
         */
        public static int codeOf(SyncStep step) { return step.code; }
    }

    @Override
    public void deepRun(IDeepRunCallback finalCallback) {
        // The lambda is never null, so the null checks inside the chain always pass on this path.
        // finalCallback is consulted only once, when the chain ends. A null finalCallback runs the
        // whole download with no result reported.
        deepRunStep(SyncStep.begin, success -> {
            if (finalCallback != null) finalCallback.completed(success);
        });
    }

    // Paso genérico: ejecuta un procesamiento y continúa al siguiente o termina con error
    public void deepRunStep(SyncStep currentStep, IDeepRunCallback callback) {
        // Progress moves before any work, so the dialog already shows the step's code while its
        // download runs. After a failure the dialog stays at the code of the step that failed, for
        // example 9 if customers reports false. At end it reaches 31.
        ProgressDialogCustomized.setProgress(SyncStep.codeOf(currentStep));

        // Each of the 32 constants has a case, so no step falls through silently. Each case except
        // begin and end starts exactly one asynchronous download and returns at once; the chain
        // goes on only from inside that download's completion.
        switch (currentStep) {
            case begin:
                // begin downloads nothing. Its code 0 is shown, and the chain goes straight on to
                // languages with the same callback.
                deepRunStep(SyncStep.languages, callback);
                break;

            case languages:
                // The subcaption comes from the downloader class's static dialogSubCaption key,
                // which is resolved through the master language, so the text is set before the
                // download is created.
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadLanguages.dialogSubCaption));
                // A new downloader is created for each run, so no step shares downloader state
                // with a repeated run. The lambda captures this and the caller's callback, so the
                // same callback passes unchanged through all 30 downloads.
                new cDownloadLanguages().processAllData(success -> continueToPaymentMethods(this, callback, success));
                break;

            case paymentMethods:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadPaymentMethods.dialogSubCaption));
                new cDownloadPaymentMethods().processAllData(success -> continueToReceiptKinds(this, callback, success));
                break;

            case receiptKinds:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadReceiptKinds.dialogSubCaption));
                new cDownloadReceiptKinds().processAllData(success -> continueToCurrencies(this, callback, success));
                break;

            case currencies:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadCurrencies.dialogSubCaption));
                // Same pattern as above: the success flag from currencies decides whether taxes
                // runs or the chain ends with false.
                new cDownloadCurrencies().processAllData(success -> continueToTaxes(this, callback, success));
                break;

            case taxes:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadTaxes.dialogSubCaption));
                new cDownloadTaxes().processAllData(success -> continueToStoreInfo(this, callback, success));
                break;

            case storeInfo:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadStoreInfo.dialogSubCaption));
                new cDownloadStoreInfo().processAllData(success -> continueToBusinessSources(this, callback, success));
                break;

            case businessSources:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadBusinessSources.dialogSubCaption));
                new cDownloadBusinessSources().processAllData(success -> continueToPriceLevels(this, callback, success));
                break;

            case priceLevels:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadPriceLevels.dialogSubCaption));
                new cDownloadPriceLevels().processAllData(success -> continueToCustomers(this, callback, success));
                break;

            case customers:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadCustomers.dialogSubCaption));
                // Customers is step 9 of 31, so the dialog shows 9 here, and a failure stops
                // before suppliers and every later step.
                new cDownloadCustomers().processAllData(success -> continueToSuppliers(this, callback, success));
                break;

            case suppliers:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadSuppliers.dialogSubCaption));
                new cDownloadSuppliers().processAllData(success -> continueToServiceKinds(this, callback, success));
                break;

            case serviceKinds:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadServiceKinds.dialogSubCaption));
                new cDownloadServiceKinds().processAllData(success -> continueToMatrix(this, callback, success));
                break;

            case matrix:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadMatrix.dialogSubCaption));
                new cDownloadMatrix().processAllData(success -> continueToClassifications(this, callback, success));
                break;

            case classifications:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadClassifications.dialogSubCaption));
                new cDownloadClassifications().processAllData(success -> continueToModifiers(this, callback, success));
                break;

            case modifiers:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadModifiers.dialogSubCaption));
                new cDownloadModifiers().processAllData(success -> continueToPacks(this, callback, success));
                break;

            case packs:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadPacks.dialogSubCaption));
                new cDownloadPacks().processAllData(success -> continueToDiscounts(this, callback, success));
                break;

            case discounts:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadDiscounts.dialogSubCaption));
                new cDownloadDiscounts().processAllData(success -> continueToEmployees(this, callback, success));
                break;

            case employees:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadEmployees.dialogSubCaption));
                new cDownloadEmployees().processAllData(success -> continueToOrders(this, callback, success));
                break;

            case orders:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadOrders.dialogSubCaption));
                // orders and production are separate links; a failed orders download means
                // production is never started.
                new cDownloadOrders().processAllData(success -> continueToProduction(this, callback, success));
                break;

            case production:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadProduction.dialogSubCaption));
                new cDownloadProduction().processAllData(success -> continueToZones(this, callback, success));
                break;

            case zones:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadZones.dialogSubCaption));
                new cDownloadZones().processAllData(success -> continueToGroups(this, callback, success));
                break;

            case groups:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadGroups.dialogSubCaption));
                new cDownloadGroups().processAllData(success -> continueToDepartments(this, callback, success));
                break;

            case departments:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadDepartments.dialogSubCaption));
                new cDownloadDepartments().processAllData(success -> continueToSubDepartments(this, callback, success));
                break;

            case subDepartments:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadSubDepartments.dialogSubCaption));
                new cDownloadSubDepartments().processAllData(success -> continueToTips(this, callback, success));
                break;

            case tips:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadTips.dialogSubCaption));
                new cDownloadTips().processAllData(success -> continueToProducts(this, callback, success));
                break;

            case products:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadProducts.dialogSubCaption));
                // products runs after groups, departments, subDepartments and tips have each
                // succeeded, because a download starts only when the one before it reports true.
                new cDownloadProducts().processAllData(success -> continueToPriceLevelProducts(this, callback, success));
                break;

            case priceLevelProducts:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadPriceLevelsProducts.dialogSubCaption));
                // Completion goes to priceLevelsByTimeSlot, which runs only after both price
                // levels and products have already been downloaded in earlier steps.
                new cDownloadPriceLevelsProducts().processAllData(success -> continueToPriceLevelsByTimeSlot(this, callback, success));
                break;

            case priceLevelsByTimeSlot:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadPriceLevelsByTimeSlot.dialogSubCaption));
                new cDownloadPriceLevelsByTimeSlot().processAllData(success -> continueToSalesOrders(this, callback, success));
                break;

            case salesOrders:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadSalesOrders.dialogSubCaption));
                // salesOrders follows the time-slot price levels; its success leads to the kiosk
                // stories download.
                new cDownloadSalesOrders().processAllData(success -> continueToKioskStory(this, callback, success));
                break;

            case kioskStory:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadKioskStories.dialogSubCaption));
                new cDownloadKioskStories().processAllData(success -> continueToCurrentRegion(this, callback, success));
                break;

            case currentRegion:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cDownloadPriceLevelsProducts.dialogSubCaption));
                // cDownloadRegion is the last download; its success is the only path to end, so
                // the tracker and a true result depend on it.
                new cDownloadRegion().processAllData(success -> continueToEnd(this, callback, success));
                break;

            case end:
                // The tracker is set only here, after all 30 downloads have succeeded, and before
                // the callback, so code run from completed(true) already sees the full sync
                // recorded. A failed chain never reaches this line.
                Trackers.Companion.setFullSyncTracker();
                // Only the subcaption changes here; progress was already moved to 31 at the top of
                // the method.
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString("CLOUD_DOWNLOADING_FINISHING"));
                // The null check covers direct calls to deepRunStep without a callback. On that
                // path the chain still runs and the tracker is still set, but no result is
                // reported.
                if (callback != null) callback.completed(true);
                break;
        }
    }

    /* ===== Helpers de continuación por paso (idénticos salvo nombre de paso siguiente) ===== */

    private static void continueToPaymentMethods(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        // Each continueTo helper has this shape: true goes on to the named next step with the same
        // callback, and false reports false once and ends the chain. The success flag is the
        // downloader's result as passed to the lambda, so a step that never calls back stops the
        // chain with no result reported.
        if (success) self.deepRunStep(SyncStep.paymentMethods, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToReceiptKinds(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        // Example: if payment methods report true, this runs receiptKinds; if they report false,
        // the callback gets false, and receiptKinds, currencies and every later step are skipped.
        if (success) self.deepRunStep(SyncStep.receiptKinds, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToCurrencies(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.currencies, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToTaxes(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.taxes, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToStoreInfo(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.storeInfo, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToBusinessSources(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.businessSources, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToPriceLevels(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        // Reached after business sources succeed; it starts the price levels download, which must
        // succeed before customers are fetched.
        if (success) self.deepRunStep(SyncStep.priceLevels, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToCustomers(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.customers, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToSuppliers(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.suppliers, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToServiceKinds(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.serviceKinds, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToMatrix(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.matrix, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToClassifications(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.classifications, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToModifiers(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.modifiers, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToPacks(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.packs, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToDiscounts(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        // Called with the packs result; true leads to the discounts step at code 16.
        if (success) self.deepRunStep(SyncStep.discounts, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToEmployees(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.employees, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToOrders(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.orders, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToProduction(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.production, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToZones(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.zones, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToGroups(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.groups, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToDepartments(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.departments, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToSubDepartments(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.subDepartments, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToTips(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.tips, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToProducts(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        // Called with the tips result; true starts products at code 25.
        if (success) self.deepRunStep(SyncStep.products, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToPriceLevelProducts(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.priceLevelProducts, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToPriceLevelsByTimeSlot(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        // Called with the price-level products result; true starts the time-slot price levels at
        // code 27.
        if (success) self.deepRunStep(SyncStep.priceLevelsByTimeSlot, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToSalesOrders(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.salesOrders, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToKioskStory(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        if (success) self.deepRunStep(SyncStep.kioskStory, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToCurrentRegion(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        // Called with the kiosk stories result; true starts the region download at code 30.
        if (success) self.deepRunStep(SyncStep.currentRegion, cb); else if (cb != null) cb.completed(false);
    }
    private static void continueToEnd(cDownloadAllData self, IDeepRunCallback cb, boolean success) {
        // The last helper: true leads to the end case, which downloads nothing, and false reports
        // false, so the full-sync tracker is set only through a true result here.
        if (success) self.deepRunStep(SyncStep.end, cb); else if (cb != null) cb.completed(false);
    }

    /**
     * Chains to the no-argument constructor first, so the dialog fields and the step count of 32
     * are set before the setup callback is stored through the inherited setter.
     */
    public cDownloadAllData(ISetupCallback setupCallback) { this(); setSetupCallback(setupCallback); }

}
