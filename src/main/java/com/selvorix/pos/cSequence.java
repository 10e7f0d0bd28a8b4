package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pRegionDictionarys;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpDevicesData;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.persistence.fpSubscriberFieldMap;
import com.selvorix.base.persistence.fpSubscriberSource;
import com.selvorix.base.persistence.fpSubscriberWrapper;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetLanguages;
import com.selvorix.cloud.commons.structs.cLanguage;
import com.selvorix.pos.cloud.system.cCloudCommons;
import com.selvorix.pos.cloud.system.hub.cHubCommons;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.CoreStartupTask;
import com.selvorix.pos.commons.persistence.cCurrencies;
import com.selvorix.pos.commons.persistence.cDomains;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.database.cCreateStruct;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cDBUsers;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The startup sequence of the program and the steps it is made of, which other screens run again
 * when what they depend on changes (region, parameters, currency, devices ...).
 */
public class cSequence {

    /** Set once the sequence ran in this process; cleared when the program is restarted. */
    public static boolean isInitialized = false;

    public interface IInitializeProgress {
        void progress(String text);
    }

    public interface ILanguagesInitialized {
        void initialized(boolean languagesInitialized);
    }

    /** Connections whose structure the program creates; "internal" is built by the screens. */
    private static final String[] STRUCT_CONNECTIONS = {"main", "local", "training", "glo", "licenses", "dev"};

    /** Temporary files older than this are erasable. */
    private static final long ERASABLE_AGE_MILLIS = 7L * 24L * 60L * 60L * 1000L;

    private static rNetwork networkReceiver = null;
    private static rScreen screenReceiver = null;

    /**
     * Runs the startup sequence in the splash's background task: the databases and their
     * structure, then the parameters, region, currency, devices and pending tickets. Returns 0 to
     * go on, 1 when the databases cannot be opened.
     */
    public static Integer initialize(IInitializeProgress progress, Resources resources) {
        if (progress != null) progress.progress(cCommon.getLanguageString(R.string.iniciando));
        try {
            // The databases are filled only when no connection is registered; an empty list counts
            // the same as null.
            if (fpGenericDataConnectionsMissing()) cCore.INSTANCE.fillDatabases(null, cMainObject.INSTANCE.getDataConnections());
            for (String connection : STRUCT_CONNECTIONS) {
                // Stops at the first connection whose structure cannot be created. The later steps
                // do not run and isInitialized stays false.
                if (!cCreateStruct.CreateStruct(connection)) return 1;
            }
            new CoreStartupTask().run();   // the files of the connections with no structure (catalog, language, log)
            // Set only after every structure was created and the startup task ran.
            psCommon.INSTANCE.setDATABASE_BINDED(true);
        } catch (Exception e) {
            // Any exception while opening or building the databases ends the sequence with 1.
            pMessage.AddErrorLog("cSequence.initialize", e.getMessage(), e);
            return 1;
        }
        if (progress != null) progress.progress(cCommon.getLanguageString(R.string.bbddconfiguradas));

        // Exceptions from these steps are not caught here. They leave isInitialized false.
        initializeParams();
        initializeSubscribers();
        cDBUsers.checkPermissionTable();
        // The domains come after the region because some of them read the region's parameters.
        initializeRegion();
        initializeDomains();
        initializeCurrency();
        initializeMarcajes();
        initializePreviewMode();
        initializeDevices();
        initializeTickets();
        initializeBroadcastReceiver();
        // Reached only when every step returned normally.
        isInitialized = true;

        if (progress != null) progress.progress(cCommon.getLanguageString(R.string.procesofinalizado));
        return 0;
    }

    static boolean fpGenericDataConnectionsMissing() {
        return com.selvorix.base.data.database.fpGenericDataConnections.INSTANCE.getDataConnections() == null
                || com.selvorix.base.data.database.fpGenericDataConnections.INSTANCE.getDataConnections().isEmpty();
    }

    /**
     * Reads the parameters again: the configuration cache is emptied and the printer language and
     * sound parameters are taken.
     */
    public static void initializeParams() {
        // The cache is emptied first so the values below are read from storage rather than from
        // the cache.
        fpConfigData.Clear();
        String ticketLanguage = fpConfigData.getConfig("CLNT", "TICKETLANG");
        // The value is trimmed, so " 3 " gives 3. A non-numeric value is logged and leaves the
        // printer language unchanged in both objects.
        if (pBasics.isNotNullAndEmpty(ticketLanguage)) {
            try {
                cMainObject.INSTANCE.setLanguageIdPrinter(Integer.parseInt(ticketLanguage.trim()));
                cCore.INSTANCE.setLanguageIdPrinter(cMainObject.INSTANCE.getLanguageIdPrinter());
            } catch (NumberFormatException e) {
                pMessage.AddErrorLog("cSequence.initializeParams", e.getMessage(), e);
            }
        }
        cCommon.SyncAlertSound();
        // A client terminal's server, as the server assistant (aAndroidServer) sets it.
        com.selvorix.base.syncro.cCommon.setURL(fpConfigData.getConfig("CAJA", "ANDROIDSERVER"));
    }

    /**
     * Starts the data subscriptions afresh: the bind listeners of screens closed before are
     * dropped, and a data source bound to another's current row (fpSubscriberSource.attachBinding)
     * follows that row: its position changes reach the source, which filters the destination.
     */
    public static void initializeSubscribers() {
        // The old listeners are cleared first. Otherwise each call would add another copy, and one
        // bind would attach the change handler several times.
        fpSubscriberWrapper.clearOnSubscriptorOriginBindListener();
        fpSubscriberWrapper.clearOnSubscriptorDestinoBindListener();
        fpSubscriberWrapper.addOnSubscriptorOriginBindListener(new fpSubscriberWrapper.OnSubscriptorOriginBindListener() {
            public void onSubscriptorOriginDataBind(Object src, java.util.ArrayList<fpSubscriberFieldMap> fieldMaps) {
                ((fpGenericDataSource) ((fpSubscriberSource) src).getSubscriberOrigin()).addOnBindingValueChanged(((fpSubscriberSource) src)::subscriberOriginChanged);
            }
            // Component and abstract binds get no handler.
            public void onSubscriptorOriginComponentBind(Object src, java.util.ArrayList<fpSubscriberFieldMap> fieldMaps) {}
            public void onSubscriptorOriginAbstractBind(Object src, java.util.ArrayList<fpSubscriberFieldMap> fieldMaps) {}
        });
        fpSubscriberWrapper.addOnSubscriptorDestinoBindListener((src, subscriber) -> ((fpGenericDataSource) src).subscriptorItem_OnSubscriptorOriginChanged(src, subscriber));
    }

    /**
     * Makes the stored region the one in use, with its text replacements and language.
     */
    public static void initializeRegion() {
        cCommon.ReplicateRegionFromDBToProvider();
        pRegionDictionarys.Initialize();
        cCore.INSTANCE.setLanguageIdRegion(cCommon.GetIdioma());
    }

    /**
     * Builds the data domains that the data pages' editors and lookups take (fpCommonDomains'
     * shared ones, then the program's); some read the region's parameters, so after the region.
     */
    public static void initializeDomains() {
        fpCommonDomains.Initialize();
        cDomains.Initialize();
    }

    /**
     * Currency formats of the program from the default currency (tm_Divisas, CLNT/DIVISA), or from
     * the device locale's currency when there is none: the pattern, decimals, symbol and its side
     * go to cMainObject, the base layer (psCommon) and cCore.
     */
    public static void initializeCurrency() {
        cMainObject main = cMainObject.INSTANCE;
        String pattern;
        int decimals;
        String symbol;
        boolean right = true;
        ContentValues currency = null;
        try {
            currency = cDBCurrencies.GetDefaultDivisa();
        } catch (Exception e) {
            pMessage.AddErrorLog("cSequence.initializeCurrency", e.getMessage(), e);
        }
        if (currency != null) {
            Integer value = currency.getAsInteger("Decimales");
            // A missing Decimales column gives 2 decimals.
            decimals = value == null ? 2 : value;
            symbol = currency.getAsString("Simbolo");
            // Right only for "S"; a null or any other value puts the symbol on the left. The
            // locale branch keeps the default, right.
            right = pBasics.isEquals("S", currency.getAsString("Derecha"));
            pattern = cCurrencies.formatCurrency(currency.getAsString("Codigo")).toPattern();
        } else {
            java.util.Currency locale = cCore.INSTANCE.getCurrentLocaleCurrency();
            decimals = locale.getDefaultFractionDigits();
            symbol = locale.getSymbol();
            // Quoting makes the symbol literal in the pattern: with 2 decimals and "$" this gives
            // "#,###,##0.00'$'".
            pattern = decimalPattern(decimals) + "'" + symbol + "'";
        }
        // A null symbol is replaced only after the pattern was built, so the pattern of the stored
        // currency is not affected.
        if (symbol == null) symbol = "";
        // Currency.getDefaultFractionDigits gives -1 for pseudo-currencies. decimalPattern already
        // maps -1 to two decimals, so 2 keeps the count in line with the pattern.
        if (decimals < 0) decimals = 2;

        main.setCurrencyFormat(pattern);
        main.setCurrencyFormatNoSymbol(decimalPattern(decimals));
        main.setCurrencyDecimals(decimals);
        main.setCurrencySymbol(symbol);
        main.setCurrencyDerecha(right);

        java.text.DecimalFormatSymbols symbols = psCommon.INSTANCE.getPosDecimalFormatSymbols();
        main.setNFormat(new DecimalFormat(pattern, symbols));
        main.setNFormatNoSymbol(new DecimalFormat(decimalPattern(decimals), symbols));
        main.setDFormat(new DecimalFormat(decimalPattern(decimals), symbols));
        // Every format is set here: the getters of cMainObject come back to this method while one
        // of them is still unset.
        cCommon.initializeDecimalFormats();

        psCommon.INSTANCE.initializeConverters(pattern, decimals, symbol, right);
        cCore.INSTANCE.initializeCore(pattern, decimals, symbol, right);
        com.selvorix.components.core.CommonVariables.INSTANCE.setCurrencyDecimals(decimals);
    }

    /**
     * Any count other than 0, 1 or 3 gives two decimals: 2, but also 4 or -1.
     */
    private static String decimalPattern(int decimals) {
        switch (decimals) {
            case 0:
                return "#,###,##0";
            case 1:
                return "#,###,##0.0";
            case 3:
                return "#,###,##0.000";
            default:
                return "#,###,##0.00";
        }
    }

    /**
     * Clocking in and out of the users is on when CLNT/USE_MARCAJES is "A".
     */
    public static void initializeMarcajes() {
        // Only "A" turns it on; an empty or missing value turns it off.
        cMainObject.INSTANCE.setUSE_MARCAJES(pBasics.isEquals("A", fpConfigData.getConfig("CLNT", "USE_MARCAJES")));
    }

    /**
     * The ticket preview mode (CAJA/GRAPHICPREVIEW: "A" graphic, "I" text) gets its value on a new
     * installation: graphic on screens of 7 inches or more.
     */
    public static void initializePreviewMode() {
        if (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA", "GRAPHICPREVIEW"))) {
            // An existing value is never overwritten, so a user's choice survives every call.
            fpConfigData.setConfig("CAJA", "GRAPHICPREVIEW", pBasics.isPlus7Inch() ? "A" : "I");
        }
    }

    /**
     * Loads the device models and the devices of the terminal, and opens the proximity reader and
     * the integrated scale when they are configured.
     */
    public static void initializeDevices() {
        com.selvorix.base.persistence.fpCore.InitializeDevices();
        fpDevicesData.loadDevices();
        dDevices.initializeCachedDevices(true);
        cCommon.InitializePRXDevice();
        cCommon.InitializeSCADevice();
    }

    /**
     * Starts the lists of pending tickets and their reloads.
     */
    public static void initializeTickets() {
        cTicketsPending.INSTANCE.initialize();
    }

    /**
     * Listens to network changes (rNetwork) and to the screen being switched on (rScreen), which
     * send the pending sales.
     */
    public static void initializeBroadcastReceiver() {
        Context ctx = cMainObject.INSTANCE.getApplicationContext();
        if (ctx == null) ctx = cMainObject.INSTANCE.getContext();
        // With no context, no receiver is registered and the previous ones are kept.
        if (ctx == null) return;
        // The previous receivers are released first, so calling this again does not register them
        // twice.
        releaseBroadcastReceiver();
        networkReceiver = new rNetwork();
        ctx.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        screenReceiver = new rScreen();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // The pending sales are also sent when the user unlocks the screen, not only when it turns
        // on.
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        ctx.registerReceiver(screenReceiver, screenFilter);
    }

    public static void releaseBroadcastReceiver() {
        Context ctx = cMainObject.INSTANCE.getApplicationContext();
        if (ctx == null) ctx = cMainObject.INSTANCE.getContext();
        if (ctx == null) return;
        if (networkReceiver != null) {
            try {
                ctx.unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException e) {
                pMessage.AddErrorLog("cSequence.releaseBroadcastReceiver", e.getMessage(), e);
            }
            networkReceiver = null;
        }
        if (screenReceiver != null) {
            try {
                ctx.unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException e) {
                pMessage.AddErrorLog("cSequence.releaseBroadcastReceiver", e.getMessage(), e);
            }
            screenReceiver = null;
        }
    }

    /**
     * The card reader of the terminal (magnetic or proximity) is opened again after the payment
     * device was warmed up.
     */
    public static void initializeBlueCardReader() {
        cCommon.InitializePRXDevice();
        dDevices.loadDeviceMagnetic();
    }

    /**
     * The help pages in the language of the program.
     */
    public static void initializeHelpSystem() {
        cHelpWrapper.initOnlineSections();
    }

    /**
     * Languages of the cloud for the language choice (cached in cCore); the callback gets whether
     * they could be had.
     */
    public static void initializeLanguages(ILanguagesInitialized callback) {
        // Once cached, the languages are never requested again in this process, and the callback
        // answers true at once.
        if (cCore.INSTANCE.getCachedLanguages() != null) {
            if (callback != null) callback.initialized(true);
            return;
        }
        cRestfulBase rb = new cRestfulGetLanguages();
        rb.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String status) {
            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object data) {
                // A successful result with data of another type counts as failure. Nothing is
                // cached then, so the next call asks again.
                boolean ok = result == cRestfulBase.RequestResultStatus.Successful && data instanceof cLanguage[];
                if (ok) cCore.INSTANCE.setCachedLanguages((cLanguage[]) data);
                if (callback != null) callback.initialized(ok);
            }
        });
        rb.run();
    }

    /**
     * After the licence properties changed: the options that follow them are taken again.
     */
    public static void initializeLicensesProperties() {
        cCommon.LAST_STOCKS_AVAILABLE = null;
        initializeMarcajes();
        initializePreviewMode();
    }

    /**
     * The realtime sales of the cloud run (their alarms and the boot receiver), and so does the
     * orders hub's collection alarm, while the terminal is linked to a cloud store.
     */
    public static void initializeCloudServices() {
        if (cCloudCommon.isConfigured()) {
            cCloudCommons.EnableBootReceiver();
            cCloudCommons.ActivateAlarmsForRealtimeSales();
            cHubCommons.activateAlarmForHubCollect();
        } else {
            cCloudCommons.DeactivateAlarmsForRealtimeSales();
            cHubCommons.deactivateAlarmForHubCollect();
            cCloudCommons.DisableBootReceiver();
        }
    }

    /**
     * Values a new installation starts with, where none is set yet.
     */
    public static void initializeDefaultValues() {
        initializeDefaultValuesNew(false);
    }

    /**
     * Values a new installation starts with: the till code, the product grid and the preview mode;
     * with overwrite the grid is set to the defaults of this screen even when it had values.
     */
    public static void initializeDefaultValuesNew(boolean overwrite) {
        // The till code is set only when empty, even with overwrite.
        if (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA", "CAJA"))) fpConfigData.setConfig("CAJA", "CAJA", "01");
        if (overwrite || !pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA", "GRIDPRODUCTSROWS")))
            fpConfigData.setConfig("CAJA", "GRIDPRODUCTSROWS", String.valueOf(getDefaultRows()));
        if (overwrite || !pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA", "GRIDPRODUCTSCOLUMNS")))
            fpConfigData.setConfig("CAJA", "GRIDPRODUCTSCOLUMNS", String.valueOf(getDefaultCols()));
        initializePreviewMode();
    }

    /**
     * After a restore: the region, currency and formats of the restored data are taken again.
     */
    public static void forceDataByRegion() {
        // The cache is emptied so that the restored parameters are read, not the ones kept from
        // before the restore.
        fpConfigData.Clear();
        initializeRegion();
        cCommon.InitializeDecimalFormatsWithRegion();
        initializeCurrency();
    }

    /**
     * After a database was loaded whole (demo, import): parameters, users' permissions, region,
     * currency and devices are taken again.
     */
    public static void initializePostDatabaseActions() {
        initializeParams();
        cDBUsers.checkPermissionTable();
        initializeRegion();
        initializeCurrency();
        initializeDevices();
    }

    /**
     * Rows of the product grid by screen size.
     */
    public static int getDefaultRows() {
        // Checked from the largest size down; the first match wins. A screen matching only
        // isPlus8Inch gets 5 rows.
        if (pBasics.isPlus12Inch()) return 6;
        if (pBasics.isPlus8Inch()) return 5;
        if (pBasics.isPlus7Inch()) return 4;
        return 3;
    }

    /**
     * Columns of the product grid by screen size.
     */
    public static int getDefaultCols() {
        if (pBasics.isPlus12Inch()) return 6;
        if (pBasics.isPlus8Inch()) return 5;
        if (pBasics.isPlus7Inch()) return 4;
        return 3;
    }

    /**
     * Deletes the temporary files of the program (cache folder) older than a week.
     */
    public static void purgeErasableFiles(Context context) {
        if (context == null) return;
        // Files last modified more than 604,800,000 ms before now are deleted.
        purgeOlderThan(context.getCacheDir(), System.currentTimeMillis() - ERASABLE_AGE_MILLIS);
        File external = context.getExternalCacheDir();
        // getExternalCacheDir gives null when shared storage is not available; then only the
        // internal cache is purged.
        if (external != null) purgeOlderThan(external, System.currentTimeMillis() - ERASABLE_AGE_MILLIS);
    }

    /**
     * Deletes the crash reports older than a week (files folder, *.crash and *.stacktrace).
     */
    public static void purgeCrashlyticsErasableFiles(Context context) {
        if (context == null) return;
        File[] files = context.getFilesDir().listFiles();
        // listFiles gives null when the folder cannot be read.
        if (files == null) return;
        long limit = System.currentTimeMillis() - ERASABLE_AGE_MILLIS;
        for (File file : files) {
            String name = file.getName();
            // Only files directly in the files folder are checked; subfolders are not searched.
            if (file.isFile() && (name.endsWith(".crash") || name.endsWith(".stacktrace")) && file.lastModified() < limit) {
                // A file that cannot be deleted is logged, and the rest are still processed.
                if (!file.delete()) pMessage.AddErrorLog("cSequence.purgeCrashlyticsErasableFiles", "cannot delete " + name, null);
            }
        }
    }

    private static void purgeOlderThan(File folder, long limit) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Subfolders are searched, but only files are deleted; the folders themselves are
            // kept, even when empty.
            if (file.isDirectory()) {
                purgeOlderThan(file, limit);
            } else if (file.lastModified() < limit) {
                if (!file.delete()) pMessage.AddErrorLog("cSequence.purgeErasableFiles", "cannot delete " + file.getName(), null);
            }
        }
    }
}
