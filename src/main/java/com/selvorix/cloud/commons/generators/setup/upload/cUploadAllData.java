/*
 * Runs a full upload of local setup data to the cloud as one asynchronous chain of steps, shown in
 * a progress dialog. deepRun starts at the begin step, which opens maintenance mode and clears the
 * selected company's data through MaintenanceStartCallback and ClearDataCallback; those callbacks
 * re-enter deepRunStep at languages. Each later step creates a fresh uploader and runs
 * processAllData. Its completion flag lands in a matching after method that either starts the next
 * step or calls finishProcess with failure. The end step calls finishProcess with success, and
 * finishProcess sends the end-maintenance request before reporting to the caller's callback.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.cSetupData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.cRestfulBeginMaintenanceMode;
import com.selvorix.cloud.commons.restful.setup.cRestfulEndMaintenanceMode;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.themes.api.cInterface;

public class cUploadAllData  extends cSetupData {
    // Upload steps, run one after another in this order
    public enum Step {
        begin(0),
        languages(1),
        paymentMethods(2),
        receiptKinds(3),
        currencies(4),
        taxes(5),
        storeInfo(6),
        priceLevels(7),
        discounts(8),
        customers(9),
        suppliers(10),
        serviceKinds(11),
        matrix(12),
        classifications(13),
        modifiers(14),
        packs(15),
        employees(16),
        orders(17),
        production(18),
        zones(19),
        departments(20),
        tips(21),
        products(22),
        priceLevelProducts(23),
        end(24);

        /**
         * Progress value for the step. Each constant's index equals its position in the
         * declaration, from 0 for begin to 24 for end, so it matches ordinal().
         */
        public final int index;
        Step(int index) {
            this.index = index;
        }
        /**
         * Returns a new array in the same order as the declaration. deepRunStep does not read it;
         * the run order comes from the after methods.
         */
        public static Step[] allSteps() {
            return new Step[] {
                    begin,
                    languages,
                    paymentMethods,
                    receiptKinds,
                    currencies,
                    taxes,
                    storeInfo,
                    priceLevels,
                    discounts,
                    customers,
                    suppliers,
                    serviceKinds,
                    matrix,
                    classifications,
                    modifiers,
                    packs,
                    employees,
                    orders,
                    production,
                    zones,
                    departments,
                    tips,
                    products,
                    priceLevelProducts,
                    end
            };
        }
        public int getIndex() { return index; }

        /**
         * Static form of getIndex; deepRunStep uses it to set the progress bar value for the step
         * being started.
         */
        public static int indexOf(Step step) {
            return step.index;
        }
    }

    public cUploadAllData() {
        progressDialogCaption = "CLOUD_UPLOADING_CAPTION";
        progressDialogInitialSubCaption = "CLOUD_UPLOADING_INITIALIZING";
        progressDialogPicture = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "cloud_upload_data", "");
        // Set to 25, one per Step constant. The highest progress value deepRunStep sets, 24 for
        // end, is one below this count.
        entitiesCountToSync = Step.values().length;
    }
    /**
     * Does the same setup as the no-argument constructor, then registers the setup callback.
     */
    public cUploadAllData(ISetupCallback setupCallback) {
        this();
        setSetupCallback(setupCallback);
    }

    @Override
    public void deepRun(IDeepRunCallback callback) {
        // Wraps the caller's callback in a lambda that skips a null callback. As a result, every
        // step started from here receives a non-null callback, even when deepRun is given null.
        this.deepRunStep(Step.begin, (completed) -> { if (callback != null) callback.completed(completed); });
    }

    /**
     * Starts one step and returns at once; the step's request or uploader calls back later, and
     * the matching after method decides what runs next. Each call sets progress before the work
     * starts, so the bar shows the running step's index, for example 22 while products are
     * uploading. A step can only finish by starting the next one or by calling finishProcess.
     */
    public void deepRunStep(Step step, IDeepRunCallback callback) {
        // Progress is set for every step, including begin (0) and end (24), before the switch
        // chooses the work.
        ProgressDialogCustomized.setProgress(Step.indexOf(step));
        switch (step) {
            // The begin step uploads nothing itself. It starts maintenance mode, then
            // MaintenanceStartCallback clears the company data and ClearDataCallback continues at
            // the languages step. A failure at either request skips every upload step.
            case begin:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString("CLOUD_UPLOADING_CLEARINGDATA"));
                new cRestfulBeginMaintenanceMode(cCloudCommon.getSelectedCompany()).setRequestCallback(new MaintenanceStartCallback(this, callback)).run();
                break;
            // Every upload case follows this pattern. The sub caption is looked up from the
            // uploader's static dialogSubCaption, a new uploader instance is created for the step,
            // and its completion flag goes to the after method for that step together with the
            // same callback.
            case languages:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadLanguages.dialogSubCaption));
                new cUploadLanguages().processAllData((completed) -> afterLanguages(callback, completed));
                break;
            case paymentMethods:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadPaymentMethods.dialogSubCaption));
                new cUploadPaymentMethods().processAllData((completed) -> afterPaymentMethods(callback, completed));
                break;
            case receiptKinds:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadReceiptKinds.dialogSubCaption));
                new cUploadReceiptKinds().processAllData((completed) -> afterReceiptKinds(callback, completed));
                break;
            case currencies:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadCurrencies.dialogSubCaption));
                new cUploadCurrencies().processAllData((completed) -> afterCurrencies(callback, completed));
                break;
            case taxes:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadTaxes.dialogSubCaption));
                new cUploadTaxes().processAllData((completed) -> afterTaxes(callback, completed));
                break;
            case storeInfo:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadStoreInfo.dialogSubCaption));
                new cUploadStoreInfo().processAllData((completed) -> afterStoreInfo(callback, completed));
                break;
            case priceLevels:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadPriceLevels.dialogSubCaption));
                new cUploadPriceLevels().processAllData((completed) -> afterPriceLevels(callback, completed));
                break;
            case discounts:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadDiscounts.dialogSubCaption));
                new cUploadDiscounts().processAllData((completed) -> afterDiscounts(callback, completed));
                break;
            case customers:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadCustomers.dialogSubCaption));
                new cUploadCustomers().processAllData((completed) -> afterCustomers(callback, completed));
                break;
            case suppliers:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadSuppliers.dialogSubCaption));
                new cUploadSuppliers().processAllData((completed) -> afterSuppliers(callback, completed));
                break;
            case serviceKinds:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadServiceKinds.dialogSubCaption));
                new cUploadServiceKinds().processAllData((completed) -> afterServiceKinds(callback, completed));
                break;
            case matrix:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadMatrix.dialogSubCaption));
                new cUploadMatrix().processAllData((completed) -> afterMatrix(callback, completed));
                break;
            case classifications:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadClassifications.dialogSubCaption));
                new cUploadClassifications().processAllData((completed) -> afterClassifications(callback, completed));
                break;
            case modifiers:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadModifiers.dialogSubCaption));
                new cUploadModifiers().processAllData((completed) -> afterModifiers(callback, completed));
                break;
            case packs:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadPacks.dialogSubCaption));
                new cUploadPacks().processAllData((completed) -> afterPacks(callback, completed));
                break;
            case employees:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadEmployees.dialogSubCaption));
                new cUploadEmployees().processAllData((completed) -> afterEmployees(callback, completed));
                break;
            case orders:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadOrders.dialogSubCaption));
                new cUploadOrders().processAllData((completed) -> afterOrders(callback, completed));
                break;
            case production:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadProduction.dialogSubCaption));
                new cUploadProduction().processAllData((completed) -> afterProduction(callback, completed));
                break;
            case zones:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadZones.dialogSubCaption));
                new cUploadZones().processAllData((completed) -> afterZones(callback, completed));
                break;
            case departments:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadDepartments.dialogSubCaption));
                new cUploadDepartments().processAllData((completed) -> afterDepartments(callback, completed));
                break;
            case tips:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadTips.dialogSubCaption));
                new cUploadTips().processAllData((completed) -> afterTips(callback, completed));
                break;
            case products:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadProducts.dialogSubCaption));
                new cUploadProducts().processAllData((completed) -> afterProducts(callback, completed));
                break;
            case priceLevelProducts:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(cUploadPriceLevelsProducts.dialogSubCaption));
                new cUploadPriceLevelsProducts().processAllData((completed) -> afterPriceLevelProducts(callback, completed));
                break;
            // Only this branch calls finishProcess with true. Through the chain it is reached only
            // after every upload step from languages to priceLevelProducts reported completed.
            case end:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString("CLOUD_UPLOADING_FINISHING"));
                finishProcess(true, callback);
                break;
        }
    }

    /**
     * Ends maintenance mode for the selected company, then reports the run's outcome. The status
     * sent is 200 when success is true and 500 otherwise. The callback receives success only if
     * the end request itself succeeds. If the end request fails, false is reported even after a
     * fully successful upload; a null callback is skipped in both cases.
     */
    public void finishProcess(boolean success, IDeepRunCallback callback) {
        int completionStatus = success ? 200 : 500;
        cRestfulEndMaintenanceMode restfulEndMaintenanceMode = new cRestfulEndMaintenanceMode(cCloudCommon.getSelectedCompany(), completionStatus, "");
        // The anonymous callback captures success and callback, so the outcome passed in is kept
        // until the end request returns.
        restfulEndMaintenanceMode.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus restfulResultStatus, Object item) {
                if (restfulResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    if (callback != null)
                        callback.completed(success);
                } else {
                    if (callback != null)
                        callback.completed(false);
                }
            }

            @Override
            public void onStep(String message) {

            }
        }).run();
    }

    /**
     * Pattern for every after method below. A false completion ends the run through
     * finishProcess(false), which still closes maintenance mode; true starts the next step. This
     * chain, not the enum, fixes the run order. Adding or moving a step therefore means changing
     * the enum, the switch and the after methods together.
     */
    private void afterLanguages(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.paymentMethods, callback);
        }
    }
    /**
     * A failed payment methods upload skips every later step, from receipt kinds to price level
     * products, and goes straight to finishProcess(false).
     */
    private void afterPaymentMethods(IDeepRunCallback callback, boolean completed) {
        if (!completed){
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.receiptKinds, callback);
        }
    }
    private void afterReceiptKinds(IDeepRunCallback callback, boolean completed) {
        if (!completed){
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.currencies, callback);
        }
    }
    private void afterCurrencies(IDeepRunCallback callback, boolean completed) {
        if (!completed){
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.taxes, callback);
        }
    }
    private void afterTaxes(IDeepRunCallback callback, boolean completed) {
        if (!completed){
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.storeInfo, callback);
        }
    }
    private void afterStoreInfo(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.priceLevels, callback);
        }
    }
    private void afterPriceLevels(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.discounts, callback);
        }
    }
    private void afterDiscounts(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.customers, callback);
        }
    }

    /**
     * Moves progress from 9 (customers) to 10 (suppliers) when the customers upload completes.
     */
    private void afterCustomers(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.suppliers, callback);
        }
    }

    private void afterSuppliers(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.serviceKinds, callback);
        }
    }

    private void afterServiceKinds(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.matrix, callback);
        }
    }

    private void afterMatrix(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.classifications, callback);
        }
    }

    private void afterClassifications(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.modifiers, callback);
        }
    }

    private void afterModifiers(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.packs, callback);
        }
    }

    private void afterPacks(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.employees, callback);
        }
    }

    private void afterEmployees(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.orders, callback);
        }
    }

    /**
     * Orders are uploaded only after employees, and production only after orders, since each step
     * starts only from the previous step's success.
     */
    private void afterOrders(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.production, callback);
        }
    }

    private void afterProduction(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.zones, callback);
        }
    }

    private void afterZones(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.departments, callback);
        }
    }

    private void afterDepartments(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.tips, callback);
        }
    }

    private void afterTips(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.products, callback);
        }
    }

    private void afterProducts(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.priceLevelProducts, callback);
        }
    }

    /**
     * Last upload step. Success here starts the end step, index 24, which finishes the run with a
     * success result; failure reports false like every earlier step.
     */
    private void afterPriceLevelProducts(IDeepRunCallback callback, boolean completed) {
        if (!completed) {
            finishProcess(false, callback);
        } else {
            deepRunStep(Step.end, callback);
        }
    }
}
