/*
 * Downloads a full data set one step at a time, then resets local caches and settings so the app
 * starts from the new data. deepRun starts deepRunStep at begin. Each step creates its processor
 * and calls processAllData, and only on success does it call deepRunStep again, from inside the
 * processor's callback, with the next step. A false result from any step ends the chain at once
 * with completed(false), so finishDownload never runs. The end step runs finishDownload, which
 * resets caches, may write region config and may refresh license properties, and then reports
 * completed(true) through the main looper.
 */
package com.selvorix.pos.server.generators.download;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.NumberFormatter;
import com.selvorix.cloud.commons.process.GetCloudLicenseProperties;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cSequence;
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
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.licensemgr.cStoreLicenseManager;
import com.selvorix.pos.server.generators.SetupData;
import com.selvorix.pos.themes.api.cInterface;

import java.text.DecimalFormat;

/**
 * Extends SetupData, whose progress-dialog fields and entitiesCountToSync are filled by the
 * constructor here and whose deepRun entry point is overridden below.
 */
public class DownloadAllData extends SetupData {

    /**
     * Result-free signal used only by finishDownload; it fires after the cache reset and, when a
     * company is selected, after both license requests have reported back.
     */
    public interface CompletionCallback {
        void completed();
    }

    /**
     * Fixed order of the download chain. Each code equals the constant's position, from begin at 0
     * to end at 35. deepRunStep passes that code straight to the progress dialog, so the 36
     * constants also define the progress range set in the constructor.
     */
    public enum DownloadStep {
        /**
         * begin has code 0 and loads prerequisites; it is the step deepRun always starts from.
         */
        begin(0),
        languages(1),
        paymentMethods(2),
        receiptKinds(3),
        currencies(4),
        taxes(5),
        storeInfo(6),
        businessSources(7),
        priceLevels(8),
        customers(9),
        suppliers(10),
        serviceKinds(11),
        matrix(12),
        classifications(13),
        modifiers(14),
        packs(15),
        discounts(16),
        employees(17),
        orders(18),
        production(19),
        zones(20),
        groups(21),
        departments(22),
        subDepartments(23),
        tips(24),
        products(25),
        priceLevelProducts(26),
        priceLevelsByTimeSlot(27),
        currentRegion(28),
        monitors(29),
        fees(30),
        salesOrders(31),
        configuration(32),
        cloudInformation(33),
        kioskStory(34),
        /**
         * end is last, with code 35, and runs finishDownload instead of a download processor.
         */
        end(35);

        /**
         * Progress position of the step; it is public and final, so it can be read directly as
         * well as through getCode and codeOf.
         */
        public final int code;
        DownloadStep(int codeValue) { this.code = codeValue; }
        public int getCode() { return code; }

        /**
         * Returns values(), which in Java yields a new array on each call; the constructor uses
         * only its length.
         */
        public static DownloadStep[] allSteps() { return values(); }
        /**
         * Static form of step.code; a null step throws NullPointerException here, so deepRunStep
         * fails before it reaches its switch.
         */
        public static int codeOf(DownloadStep step) { return step.code; }
    }

    /**
     * Fills the inherited progress-dialog fields before any step runs.
     */
    public DownloadAllData() {
        progressDialogCaption = "SERVER_DOWNLOADING_CAPTION";
        progressDialogInitialSubCaption = "SERVER_DOWNLOADING_INITIALIZING";
        progressDialogPicture = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "server_download_data_new", "");
        // The total equals the number of steps, 36, so the end step's code of 35 leaves the bar
        // one position short of that total.
        this.entitiesCountToSync = DownloadStep.allSteps().length;
    }

    /**
     * Runs the no-argument setup first, so captions and the step count are set, then stores the
     * callback through setSetupCallback.
     */
    public DownloadAllData(ISetupCallback callback) {
        this();
        this.setSetupCallback(callback);
    }

    /**
     * Runs one step and, through the processor's callback, every step after it. All cases except
     * currentRegion and end follow one pattern: set the subcaption from the processor class's
     * static dialogSubCaption key, start processAllData, and on success recurse with a hard-coded
     * next step. The caller's callback gets false from the first failing step, or true after
     * finishDownload. A null callback is allowed; it simply receives nothing.
     */
    public void deepRunStep(DownloadStep step, final IDeepRunCallback callback) {
        // Progress moves before the step's work starts, so the bar shows the running step's code;
        // during taxes, for example, it reads 5 of 36.
        ProgressDialogCustomized.setProgress(DownloadStep.codeOf(step));
        // Each case creates a new processor instance, so no processor object is reused from one
        // step to the next.
        switch (step) {
            // begin sets no subcaption, so the dialog keeps the subcaption it already had while
            // prerequisites load.
            case begin:
                DownloadPreRequisites downloadPreRequisites = new DownloadPreRequisites();
                // The lambda is the only path to the next step; if processAllData never calls it,
                // the chain stalls and no result is reported.
                downloadPreRequisites.processAllData(success -> {
                    // On failure the chain stops here: no later step runs and finishDownload is
                    // skipped, so the cache reset never follows a partial download.
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    // Recursion happens inside the callback, so if a processor reports
                    // synchronously, each step adds stack frames until the chain ends.
                    deepRunStep(DownloadStep.languages, callback);
                });
                break;
            // languages is the first step that shows a subcaption; every later processor step
            // reads its own key in the same way.
            case languages:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadLanguages.dialogSubCaption));
                DownloadLanguages downloadLanguages = new DownloadLanguages();
                downloadLanguages.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.paymentMethods, callback);
                });
                break;
            case paymentMethods:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadPaymentMethods.dialogSubCaption));
                DownloadPaymentMethods downloadPaymentMethods = new DownloadPaymentMethods();
                downloadPaymentMethods.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.receiptKinds, callback);
                });
                break;
            case receiptKinds:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadReceiptKinds.dialogSubCaption));
                DownloadReceiptKinds downloadReceiptKinds = new DownloadReceiptKinds();
                downloadReceiptKinds.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.currencies, callback);
                });
                break;
            case currencies:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadCurrencies.dialogSubCaption));
                DownloadCurrencies downloadCurrencies = new DownloadCurrencies();
                downloadCurrencies.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.taxes, callback);
                });
                break;
            case taxes:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadTaxes.dialogSubCaption));
                DownloadTaxes downloadTaxes = new DownloadTaxes();
                downloadTaxes.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.storeInfo, callback);
                });
                break;
            case storeInfo:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadStoreInfo.dialogSubCaption));
                DownloadStoreInfo downloadStoreInfo = new DownloadStoreInfo();
                downloadStoreInfo.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.businessSources, callback);
                });
                break;
            case businessSources:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadBusinessSources.dialogSubCaption));
                DownloadBusinessSources downloadBusinessSources = new DownloadBusinessSources();
                downloadBusinessSources.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.priceLevels, callback);
                });
                break;
            // priceLevels runs well before priceLevelProducts and priceLevelsByTimeSlot. The order
            // comes only from the next-step call inside each callback, not from iterating the
            // enum.
            case priceLevels:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadPriceLevels.dialogSubCaption));
                DownloadPriceLevels downloadPriceLevels = new DownloadPriceLevels();
                downloadPriceLevels.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.customers, callback);
                });
                break;
            case customers:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadCustomers.dialogSubCaption));
                DownloadCustomers downloadCustomers = new DownloadCustomers();
                downloadCustomers.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.suppliers, callback);
                });
                break;
            case suppliers:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadSuppliers.dialogSubCaption));
                DownloadSuppliers downloadSuppliers = new DownloadSuppliers();
                downloadSuppliers.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.serviceKinds, callback);
                });
                break;
            case serviceKinds:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadServiceKinds.dialogSubCaption));
                DownloadServiceKinds downloadServiceKinds = new DownloadServiceKinds();
                downloadServiceKinds.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.matrix, callback);
                });
                break;
            case matrix:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadMatrix.dialogSubCaption));
                DownloadMatrix downloadMatrix = new DownloadMatrix();
                downloadMatrix.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.classifications, callback);
                });
                break;
            case classifications:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadClassifications.dialogSubCaption));
                DownloadClassifications downloadClassifications = new DownloadClassifications();
                downloadClassifications.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.modifiers, callback);
                });
                break;
            case modifiers:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadModifiers.dialogSubCaption));
                DownloadModifiers downloadModifiers = new DownloadModifiers();
                downloadModifiers.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.packs, callback);
                });
                break;
            case packs:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadPacks.dialogSubCaption));
                DownloadPacks downloadPacks = new DownloadPacks();
                downloadPacks.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.discounts, callback);
                });
                break;
            case discounts:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadDiscounts.dialogSubCaption));
                DownloadDiscounts downloadDiscounts = new DownloadDiscounts();
                downloadDiscounts.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.employees, callback);
                });
                break;
            case employees:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadEmployees.dialogSubCaption));
                DownloadEmployees downloadEmployees = new DownloadEmployees();
                downloadEmployees.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.orders, callback);
                });
                break;
            case orders:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadOrders.dialogSubCaption));
                DownloadOrders downloadOrders = new DownloadOrders();
                downloadOrders.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.production, callback);
                });
                break;
            case production:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadProduction.dialogSubCaption));
                DownloadProduction downloadProduction = new DownloadProduction();
                downloadProduction.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.zones, callback);
                });
                break;
            case zones:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadZones.dialogSubCaption));
                DownloadZones downloadZones = new DownloadZones();
                downloadZones.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.groups, callback);
                });
                break;
            case groups:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadGroups.dialogSubCaption));
                DownloadGroups downloadGroups = new DownloadGroups();
                downloadGroups.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.departments, callback);
                });
                break;
            // departments runs just before subDepartments. To reorder steps, change the next-step
            // calls and the enum codes together, or progress will no longer rise by one per step.
            case departments:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadDepartments.dialogSubCaption));
                DownloadDepartments downloadDepartments = new DownloadDepartments();
                downloadDepartments.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.subDepartments, callback);
                });
                break;
            case subDepartments:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadSubDepartments.dialogSubCaption));
                DownloadSubDepartments downloadSubDepartments = new DownloadSubDepartments();
                downloadSubDepartments.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.tips, callback);
                });
                break;
            case tips:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadTips.dialogSubCaption));
                DownloadTips downloadTips = new DownloadTips();
                downloadTips.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.products, callback);
                });
                break;
            case products:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadProducts.dialogSubCaption));
                DownloadProducts downloadProducts = new DownloadProducts();
                downloadProducts.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    // In every case the next step named here is the following enum constant; a
                    // mismatch would skip or repeat steps without raising any error.
                    deepRunStep(DownloadStep.priceLevelProducts, callback);
                });
                break;
            case priceLevelProducts:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadPriceLevelsProducts.dialogSubCaption));
                DownloadPriceLevelsProducts downloadPriceLevelsProducts = new DownloadPriceLevelsProducts();
                downloadPriceLevelsProducts.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.priceLevelsByTimeSlot, callback);
                });
                break;
            // The step is named priceLevelsByTimeSlot, but its processor is
            // DownloadPricesByTimeSlot, and the subcaption key comes from that processor.
            case priceLevelsByTimeSlot:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadPricesByTimeSlot.dialogSubCaption));
                DownloadPricesByTimeSlot downloadPricesByTimeSlot = new DownloadPricesByTimeSlot();
                downloadPricesByTimeSlot.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.currentRegion, callback);
                });
                break;
            // currentRegion runs no processor and sets no subcaption: it only moves progress to 28
            // and hands off to monitors, so the priceLevelsByTimeSlot subcaption stays on screen.
            case currentRegion:
                // Called directly rather than from a callback, so monitors starts within this same
                // call.
                deepRunStep(DownloadStep.monitors, callback);
                break;
            case monitors:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadMonitors.dialogSubCaption));
                DownloadMonitors downloadMonitors = new DownloadMonitors();
                downloadMonitors.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.fees, callback);
                });
                break;
            case fees:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadFees.dialogSubCaption));
                DownloadFees downloadFees = new DownloadFees();
                downloadFees.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.salesOrders, callback);
                });
                break;
            case salesOrders:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadSalesOrders.dialogSubCaption));
                DownloadSalesOrders downloadSalesOrders = new DownloadSalesOrders();
                downloadSalesOrders.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.configuration, callback);
                });
                break;
            case configuration:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadConfiguration.dialogSubCaption));
                DownloadConfiguration downloadConfiguration = new DownloadConfiguration();
                downloadConfiguration.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.cloudInformation, callback);
                });
                break;
            case cloudInformation:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadCloudInformation.dialogSubCaption));
                DownloadCloudInformation downloadCloudInformation = new DownloadCloudInformation();
                downloadCloudInformation.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.kioskStory, callback);
                });
                break;
            case kioskStory:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadKioskStory.dialogSubCaption));
                DownloadKioskStory downloadKioskStory = new DownloadKioskStory();
                downloadKioskStory.processAllData(success -> {
                    if (!success) {
                        if (callback != null)
                            callback.completed(false);
                        return;
                    }
                    deepRunStep(DownloadStep.end, callback);
                });
                break;
            // Within the chain, end is reached only after kioskStory succeeds, so finishDownload
            // runs only when no step has failed.
            case end:
                // A literal key is used here because no processor class supplies the subcaption
                // for this final stage.
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString("CLOUD_DOWNLOADING_FINISHING"));
                finishDownload(new CompletionCallback() {
                    @Override
                    public void completed() {
                        // The success result is posted to the main thread's looper, so
                        // completed(true) arrives on the UI thread whatever thread finishDownload
                        // finished on. Failure results above are delivered directly, on whichever
                        // thread ran the processor callback.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // callback is deepRunStep's parameter captured by these inner
                                // classes; when it is null, the post still happens but the
                                // runnable does nothing.
                                if (callback != null)
                                    callback.completed(true);
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Framework entry point: it always starts the chain at begin and forwards the chain's boolean
     * result to the caller.
     */
    @Override
    public void deepRun(IDeepRunCallback callback) {
        // The wrapper lambda does the null check, so deepRunStep always receives a non-null
        // callback from this path, even when the caller passed null.
        deepRunStep(DownloadStep.begin, success -> {
            if (callback != null)
                callback.completed(success);
        });
    }

    /**
     * Resets local state after a full download, optionally refreshes license properties, then
     * calls callback. The reset calls run in sequence on the calling thread; only the license
     * branch waits on further callbacks before completing.
     */
    public final void finishDownload(CompletionCallback callback) {
        // The CLNT setting is written only when both device checks pass. It is written before
        // fpConfigData.Clear() below, so moving it after Clear changes what Clear sees.
        if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()) {
            fpConfigData.setConfig("CLNT", "USUARIOSINO", "S");
        }
        // From here through cTicket, each call clears, invalidates or re-initializes a cache,
        // sequence or flag. None of them waits on a callback, so all have run before the license
        // step begins.
        pImageDir.DeleteAllImages();
        fpConfigData.Clear();
        cDBUsers.checkPermissionTable();
        cSequence.initializeCurrency();
        cSequence.initializeRegion();
        cPersistMedios.Initialize();
        cCacheTaxes.intializeCache();
        cCachePriceLevel.IntializeCache();
        cPersistTiposTicket.clearFullTiposTicketCache();
        cTranslations.clearLanguagesText();
        cSequence.initializeMarcajes();
        cSequence.initializePreviewMode();
        cSequence.initializeDevices();
        cPersistPricesTimeSlot.resetPricesTimeSlots();
        cPersistFullPacks.initialize(-1);
        cPersistPrices.invalidate();
        cPersistDepartments.invalidate();
        cPersistOrder.Initialize();
        cTicket.setPrinterInitialized(false);
        // Extra config is written only when the selected region id equals "18";
        // fpConfigData.Clear() has already run, so these writes come after the clear.
        if (pBasics.isEquals(fpRegionData.getSelectedRegion(), "18")) {
            // The 00 pattern pads to two digits, so 1 formats as 01 and 4 as 04, while each stored
            // value is the plain digit from "1" to "4".
            DecimalFormat df = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
            // Each key gets its own StringBuilder seeded with the FSC_TAX_ prefix, so no key
            // starts from another key's text.
            fpConfigData.setConfig("CAJA", NumberFormatter.formatInto(df, 1L, new StringBuilder("FSC_TAX_")), "1");
            fpConfigData.setConfig("CAJA", NumberFormatter.formatInto(df, 2L, new StringBuilder("FSC_TAX_")), "2");
            fpConfigData.setConfig("CAJA", NumberFormatter.formatInto(df, 3L, new StringBuilder("FSC_TAX_")), "3");
            fpConfigData.setConfig("CAJA", NumberFormatter.formatInto(df, 4L, new StringBuilder("FSC_TAX_")), "4");
        }
        // License properties are refreshed only when a company is selected; otherwise the callback
        // fires right away, before finishDownload returns.
        if (pBasics.isNotNullAndEmpty(cCloudCommon.getSelectedCompany())) {
            // The boolean from the cloud properties call is not checked: the store properties
            // request runs after both success and failure.
            GetCloudLicenseProperties.getProperties(true, new GetCloudLicenseProperties.ICloudLicensePropertiesCallback() {
                @Override
                public void completed(boolean success) {
                    // The store request uses the currently selected store and completes the
                    // download only when acquiredEvent fires. If it never fires, callback is never
                    // called, and the end step never posts its true result.
                    cStoreLicenseManager.getStoreLicenseProperties(cCloudCommon.getSelectedStore(), new cLicenseManager.OnPropertiesAcquired() {
                        @Override
                        public void acquiredEvent() {
                            if (callback != null)
                                callback.completed();
                        }
                    });
                }
            });
        } else {
            // With no company selected, the callback runs synchronously here, so the end step
            // posts its result straight away.
            if (callback != null)
                callback.completed();
        }
    }
}
