/*
 * Android Application subclass that runs startup once per process and then serves as a shared
 * access point for the rest of the app. It builds a list of edition profiles (pPragma) and picks
 * the one that matches the build's edition. From that profile it sets the color, theme, logging,
 * crash reporting, language and the contexts held by cMainObject, psCommon and other singletons.
 * initializeApplication runs these steps in a fixed order, and getAssemblyEdition may change the
 * environment before fillPragmas reads it. RestartApp and Restart reset the first-use state, and
 * then either relaunch the process or reinitialize it in place. activateAlias and
 * disableOtherAliases switch the launcher alias, and static helpers expose the context, number
 * format, license checks, Core service state and a cached proxy server.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.danikula.videocache.HttpProxyCacheServer;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pColors;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pLoggerSimple;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.pSecondDisplay;
import com.selvorix.base.common.pSecondDisplayDiscovery;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.UIColor;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.devices.ftdid2xx.serialDevice;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.cloud.system.cCloudPush;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.server.Core;
import com.selvorix.pos.themes.api.cInterface;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.processphoenix.ProcessPhoenix;

import io.sentry.Hint;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Extends MultiDexApplication, so Android creates one instance per process before any activity
 * starts; onCreate begins initialization, and many static helpers reach the instance again through
 * the application context stored in cMainObject. The DefaultLifecycleObserver callbacks
 * implemented here only call isExtendedLog and do not use its result.
 */
public class cMain
        extends MultiDexApplication
        implements DefaultLifecycleObserver {
    public static final int MAX_SERVER_TICKETS = 20;
    public static boolean isExtendedLog = true;

    /**
     * Set each time initializeData runs, which happens from both initializeApplication and
     * Restart, to the application context cast to cMain.
     */
    public static cMain mainApp;
    /**
     * Alias names must match the activity-alias entries declared under the "com.selvorix.pos."
     * prefix. disableOtherAliases walks this array, so an alias missing from it is never turned
     * off.
     */
    public static String[] menuAliases = {"pMenu0", "pMenuStd", "pMenuKaser", "pMenuAclas"};
    /**
     * Stays null until the first getProxy call, which creates the proxy server; later calls reuse
     * the same instance.
     */
    public HttpProxyCacheServer proxyServer;

    /**
     * Installed as the Sentry beforeSend callback in configureSentry. Returning null discards the
     * event, so only DEBUG-level events are dropped and events at every other level pass through
     * unchanged.
     */
    public static SentryEvent dropDebugEvents(SentryEvent event, Hint hint) {
        if (SentryLevel.DEBUG.equals(event.getLevel())) return null; // drop event
        else return event;
    }

    public void InitializeLeakSystem() {
    }

    /**
     * Builds the currency pattern from the fraction digit count and symbol of the current locale
     * currency. It stores the pattern, decimals, symbol and a fixed right-side flag in
     * cMainObject, then passes the same four values to psCommon and cCore so all three share one
     * format.
     */
    public void InitializeConverters() {
        cCore currentCore = cCore.INSTANCE;
        int currencyDecimals = currentCore.getCurrentLocaleCurrency().getDefaultFractionDigits();
        // The symbol is wrapped in single quotes so DecimalFormat treats it as literal text rather
        // than as pattern characters. For example, 2 digits with the symbol € give
        // "#,###,##0.00'€'", and 0 digits with ¥ give "#,###,##0'¥'". A count outside 0 to 3, such
        // as 4, falls to the two-decimal pattern.
        switch (currencyDecimals) {
            case 0:
                cMainObject.INSTANCE.setCurrencyFormat("#,###,##0" + "'" + currentCore.getCurrentLocaleCurrency().getSymbol()+"'");
                break;
            case 1:
                cMainObject.INSTANCE.setCurrencyFormat("#,###,##0.0" + "'" + currentCore.getCurrentLocaleCurrency().getSymbol()+"'");
                break;
            case 2:
                cMainObject.INSTANCE.setCurrencyFormat("#,###,##0.00" + "'" + currentCore.getCurrentLocaleCurrency().getSymbol()+"'");
                break;
            case  3:
                cMainObject.INSTANCE.setCurrencyFormat("#,###,##0.000" + "'" + currentCore.getCurrentLocaleCurrency().getSymbol()+"'");
                break;
            default:
                cMainObject.INSTANCE.setCurrencyFormat("#,###,##0.00" + "'" + currentCore.getCurrentLocaleCurrency().getSymbol()+"'");
                break;
        }
        cMainObject.INSTANCE.setCurrencyDecimals(currentCore.getCurrentLocaleCurrency().getDefaultFractionDigits());
        cMainObject.INSTANCE.setCurrencySymbol(currentCore.getCurrentLocaleCurrency().getSymbol());
        // The symbol side is set to the right whatever the locale, which matches the quoted symbol
        // placed after the number in the pattern above.
        cMainObject.INSTANCE.setCurrencyDerecha(true);

        // psCommon and cCore read the values back through the cMainObject getters, so they receive
        // exactly what was just stored.
        psCommon.INSTANCE.initializeConverters(cMainObject.INSTANCE.getCurrencyFormat(), cMainObject.INSTANCE.getCurrencyDecimals(), cMainObject.INSTANCE.getCurrencySymbol(), cMainObject.INSTANCE.getCurrencyDerecha());
        currentCore.initializeCore(cMainObject.INSTANCE.getCurrencyFormat(), cMainObject.INSTANCE.getCurrencyDecimals(), cMainObject.INSTANCE.getCurrencySymbol(), cMainObject.INSTANCE.getCurrencyDerecha());
    }

    /**
     * Convenience overload that passes fixed year, month and day literals for the one entry that
     * takes a validity date.
     */
    public static ArrayList<pPragma> fillPragmas() {
        return fillPragmas(2026, 12, 31);
    }

    /**
     * Builds one pPragma per supported edition. The date arguments are used only for the
     * selvorix_sabadell entry. In each environment switch, only the exact value "prod" selects
     * the prod api with real licenses; any other value, including null-safe defaults and "dev",
     * selects the test api with test licenses.
     */
    public static ArrayList<pPragma> fillPragmas(int sabadellY, int sabadellM, int sabadellD) {
        ArrayList<pPragma> pragmas = new ArrayList<pPragma>();
        // This first entry uses the two-argument constructor with true. Every later entry passes
        // false and a display name instead.
        pragmas.add(new pPragma(pPragma.PragmaKindEnum.none, true));


        pPragma instance = new pPragma(pPragma.PragmaKindEnum.kiosk_market, false, "Tillworks Stand");

        // Kiosk entry with both the launcher and kiosk flags on. Through isKiosk,
        // initializeApplication then chooses the full-screen theme whatever the saved full-screen
        // preference says.
        instance.isLauncher = true;
        instance.isKiosk = true;
        instance.isCore = true;
        instance.filePrefix = "FactoryKIOSK";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.isNewImage = true;
        instance.whatsNewPrefix = "fpos";
        instance.appCode = "factorykiosk";
        // The environment is read at call time, so the result depends on whether
        // getAssemblyEdition has already changed it; initializeApplication calls that method
        // before this one.
        switch (psCommon.INSTANCE.getENVIRONMENT()) {
            case "prod":
                instance.apiKind = pPragma.ApiKindEnum.prod;
                instance.isTestLicenses = false;
                break;
            default:
                instance.apiKind = pPragma.ApiKindEnum.test;
                instance.isTestLicenses = true;
                break;
        }
        // Every call to getVariantForAssembly in this method receives the same fixed literal, so
        // all entries that use it get the same variant within one build.
        instance.variant = pPragma.getVariantForAssembly("SELVORIX_MARKET");
        // A variant not listed in this switch leaves appFlavourCode at whatever pPragma defaults
        // it to. For example, kiosk has no calnovia case.
        switch (instance.variant) {
            case standard:
                instance.appFlavourCode = "FACTORYKIOSK_MARKET";
                break;
            case white:
                instance.appFlavourCode = "FACTORYKIOSK_WHITE_MARKET";
                break;
        }
        pragmas.add(instance);

        // Entry for royal_market: the two addDictionary calls map both model strings to the same
        // target string, and this entry sets the Usa region, batch mode, motherboard suitability
        // and mandatory cloud enrollment.
        pPragma ROYALPOS = new pPragma(pPragma.PragmaKindEnum.royal_market, false, "CROWNLINE TILL SYSTEMS");

        ROYALPOS.isNewImage = true;
        ROYALPOS.isLauncher = false;
        ROYALPOS.isCore = true;
        ROYALPOS.isBatchBased = true;
        ROYALPOS.whatsNewPrefix = "royal";
        ROYALPOS.addDictionary("CLOVER-6800", "POS-1500");
        ROYALPOS.addDictionary("POS6800", "POS-1500");
        ROYALPOS.filePrefix = "royal";
        ROYALPOS.isSuitableForMotherboardInstallation = true;
        ROYALPOS.isForcedLicense = false;
        ROYALPOS.appCode = "selvorix";
        ROYALPOS.region = pPragma.Region.Usa;


        // The default label sits directly above case "dev" with no break, so any value other than
        // "prod" falls into the dev branch and gets the test api and test licenses.
        switch (psCommon.INSTANCE.getENVIRONMENT()) {
            default:
            case "dev":
                ROYALPOS.apiKind = pPragma.ApiKindEnum.test;
                ROYALPOS.isTestLicenses = true;
                break;

            case "prod":
                ROYALPOS.apiKind = pPragma.ApiKindEnum.prod;
                ROYALPOS.isTestLicenses = false;
                break;
        }

        // Here the flavour code and cloud brand are fixed values rather than chosen by variant.
        ROYALPOS.appFlavourCode = "ROYAL_MARKET";
        ROYALPOS.cloudBrand = "RYAL";
        ROYALPOS.colorDominant = pEnum.ColorDominant.blue;
        ROYALPOS.cloudEnrollmentMandatory = true;

        pragmas.add(ROYALPOS);

        // Cli counterpart of royal_market: it uses the same dictionary, prefixes, region and
        // brand, but sets isCli and onlyInBatteryPowered and does not set isCore.
        instance = new pPragma(pPragma.PragmaKindEnum.royal_cli_market, false, "CROWNLINE");

        instance.isNewImage = true;
        instance.isLauncher = false;
        instance.onlyInBatteryPowered = true;
        instance.whatsNewPrefix = "royal";
        instance.addDictionary("CLOVER-6800", "POS-1500");
        instance.addDictionary("POS6800", "POS-1500");
        instance.filePrefix = "royal";
        instance.isCli = true;
        instance.appCode = "selvorix";
        instance.region = pPragma.Region.Usa;

        switch (psCommon.INSTANCE.getENVIRONMENT()) {
            default:
            case "dev":
                instance.apiKind = pPragma.ApiKindEnum.test;
                instance.isTestLicenses = true;
                break;

            case "prod":
                instance.apiKind = pPragma.ApiKindEnum.prod;
                instance.isTestLicenses = false;
                break;
        }

        instance.appFlavourCode = "CLI_ROYAL_MARKET";
        instance.cloudBrand = "RYAL";
        instance.colorDominant = pEnum.ColorDominant.blue;

        pragmas.add(instance);

        // This entry assigns no appFlavourCode, so it keeps the value pPragma gives it. It
        // combines batch mode, demo-lite, reduced and mandatory cloud enrollment, and asking for
        // cloud and region in advance.
        instance = new pPragma(pPragma.PragmaKindEnum.selvorix_ecr_market, false, "Tillworks");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "selvorix";
        instance.isCore = true;
        instance.variant = pPragma.getVariantForAssembly("SELVORIX_MARKET");
        instance.isSuitableForMotherboardInstallation = true;
        instance.isBatchBased = true;
        instance.isNewImage = true;
        instance.appCode = "selvorix";
        instance.isDemoLite = true;

        instance.isForcedLicense = false;

        instance.cloudEnrollmentReduced = true;
        instance.cloudEnrollmentMandatory = true;
        instance.noDemoForced = true;
        instance.askForCloudInAdvance = true;
        instance.askForRegionInAdvance = true;
        instance.createBatchLicensePropertiesWhenCompanyIsCreated = true;

        switch (psCommon.INSTANCE.getENVIRONMENT()) {
            case "prod":
                instance.apiKind = pPragma.ApiKindEnum.prod;
                instance.isTestLicenses = false;
                break;
            default:
                instance.apiKind = pPragma.ApiKindEnum.test;
                instance.isTestLicenses = true;
                break;
        }
        pragmas.add(instance);

        // This is the entry that getAssemblyEdition resolves to for this build. It has no
        // environment switch, so neither apiKind nor isTestLicenses is assigned here.
        instance = new pPragma(pPragma.PragmaKindEnum.selvorix_market, false, "Tillworks");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "selvorix";
        instance.isCore = true;
        instance.variant = pPragma.getVariantForAssembly("SELVORIX_MARKET");
        instance.isSuitableForMotherboardInstallation = false;
        instance.isNewImage = true;
        instance.appCode = "selvorix";

        // Variant is read from the assembly name, so the flavour code follows the build. standard
        // gives "SELVORIX_MARKET" and white gives "..._WHITE_MARKET".
        switch (instance.variant) {
            case standard:
                instance.appFlavourCode = "SELVORIX_MARKET";
                break;
            case white:
                instance.appFlavourCode = "SELVORIX_WHITE_MARKET";
                break;
            case calnovia:
                instance.appFlavourCode = "SELVORIX_CALNOVIA_MARKET";
                break;
        }
        pragmas.add(instance);

        // Test-api entry: apiKind and isTestLicenses are fixed to test values whatever the
        // environment.
        instance = new pPragma(pPragma.PragmaKindEnum.selvorix_apitest, false, "Tillworks");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.isTestLicenses = true;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "selvorix";
        instance.isCore = true;
        instance.variant = pPragma.getVariantForAssembly("SELVORIX_MARKET");
        instance.isSuitableForMotherboardInstallation = false;
        instance.isNewImage = true;
        instance.appCode = "selvorix";
        instance.apiKind = pPragma.ApiKindEnum.test;

        switch (instance.variant) {
            case standard:
                instance.appFlavourCode = "SELVORIX_MARKET";
                break;
            case white:
                instance.appFlavourCode = "SELVORIX_WHITE_MARKET";
                break;
            case calnovia:
                instance.appFlavourCode = "SELVORIX_CALNOVIA_MARKET";
                break;
        }
        pragmas.add(instance);

        // Same as the entry above except that apiKind is dev, again independent of the
        // environment.
        instance = new pPragma(pPragma.PragmaKindEnum.selvorix_apidev, false, "Tillworks");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.isTestLicenses = true;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "selvorix";
        instance.isCore = true;
        instance.variant = pPragma.getVariantForAssembly("SELVORIX_MARKET");
        instance.isSuitableForMotherboardInstallation = false;
        instance.isNewImage = true;
        instance.appCode = "selvorix";
        instance.apiKind = pPragma.ApiKindEnum.dev;

        switch (instance.variant) {
            case standard:
                instance.appFlavourCode = "SELVORIX_MARKET";
                break;
            case white:
                instance.appFlavourCode = "SELVORIX_WHITE_MARKET";
                break;
            case calnovia:
                instance.appFlavourCode = "SELVORIX_CALNOVIA_MARKET";
                break;
        }
        pragmas.add(instance);

        // Cli entry with isCore false. Its flavour switch covers only standard and white, so a
        // calnovia variant leaves appFlavourCode unassigned here.
        instance = new pPragma(pPragma.PragmaKindEnum.selvorix_cli_market, false, "Tillworks");
        instance.isLauncher = false;
        instance.isCli = true;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "selvorix";
        instance.isCore = false;
        instance.variant = pPragma.getVariantForAssembly("SELVORIX_MARKET");
        instance.isSuitableForMotherboardInstallation = false;
        instance.isNewImage = true;
        instance.appCode = "selvorix";

        switch (instance.variant) {
            case standard:
                instance.appFlavourCode = "CLI_SELVORIX_MARKET";
                break;
            case white:
                instance.appFlavourCode = "CLI_SELVORIX_WHITE_MARKET";
                break;
        }
        pragmas.add(instance);

        // Launcher entry. Its white case uses the same flavour code as the white case of
        // selvorix_market, not a code of its own.
        instance = new pPragma(pPragma.PragmaKindEnum.selvorix_cashr_market, false, "Tillworks");
        instance.isLauncher = true;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "selvorix";
        instance.isCore = true;
        instance.isNewImage = true;
        instance.variant = pPragma.getVariantForAssembly("SELVORIX_MARKET");
        instance.isSuitableForMotherboardInstallation = false;
        instance.appCode = "selvorix";

        switch (instance.variant) {
            case standard:
                instance.appFlavourCode = "SELVORIX_CASHR_MARKET";
                break;
            case white:
                instance.appFlavourCode = "SELVORIX_WHITE_MARKET";
                break;
            case calnovia:
                instance.appFlavourCode = "SELVORIX_CALNOVIA_CASHR_MARKET";
                break;
        }
        pragmas.add(instance);

        // This is the only entry whose variant is fixed to standard instead of read from the
        // assembly, and the only one that uses the date arguments.
        instance = new pPragma(pPragma.PragmaKindEnum.selvorix_sabadell, false, "Tillworks");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos_sabadell";
        instance.colorDominant = pEnum.ColorDominant.blue;
        // The indeterminate progress color is set to blue to match colorDominant. Entries that
        // never assign indeterminateColor keep whatever pPragma holds.
        instance.indeterminateColor = ProgressDialogIndeterminate.Color.Blue;
        instance.filePrefix = "selvorix";
        instance.isCore = true;
        instance.variant = pPragma.VariantKindEnum.standard;

        // Bundling and motherboard suitability are decided at call time from three device checks
        // in pBasics; on any other device both stay false.
        if ((pBasics.isCastlesSaturn1000()) || (pBasics.isIngenicoDX8000()) || (pBasics.isNewlandX800())) {
            instance.isSuitableForMotherboardInstallation = true;
            instance.isBundled = true;
        } else {
            instance.isSuitableForMotherboardInstallation = false;
            instance.isBundled = false;
        }

        instance.isNewImage = true;
        instance.appCode = "selvorix";
        instance.cloudEnrollmentReduced = true;

        // This switch is the reverse of the others: only "dev" selects the test api and test
        // licenses, and every other value, "prod" included, selects prod with real licenses.
        switch (psCommon.INSTANCE.getENVIRONMENT()) {
            case "dev":
                instance.isTestLicenses = true;
                instance.apiKind = pPragma.ApiKindEnum.test;
                // validUntil is assigned only in the dev branch; in every other environment this
                // method leaves it untouched.
                instance.validUntil = Calendar.getInstance();
                // Calendar months are zero-based, so the one-based month argument is reduced by
                // one; a month of 12 becomes index 11, which is Calendar.DECEMBER. Hour, minute
                // and second keep the current time taken by getInstance.
                instance.validUntil.set(sabadellY, sabadellM - 1, sabadellD);
                break;
            default:
                instance.isTestLicenses = false;
                instance.apiKind = pPragma.ApiKindEnum.prod;
                break;
        }
        instance.noDemoForced = true;
        instance.cloudEnrollmentMandatory = true;

        // Because the variant is fixed to standard two statements above, this switch always
        // assigns the flavour code.
        switch (instance.variant) {
            case standard:
                instance.appFlavourCode = "SELVORIX_SABADELL_MARKET";
                break;
        }

        instance.cloudBrand = "SABA";

        pragmas.add(instance);

        // This entry has neither an environment switch nor an appFlavourCode assignment.
        instance = new pPragma(pPragma.PragmaKindEnum.selvorix_mypos, false, "Tillworks");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "selvorix";
        instance.isCore = true;
        instance.variant = pPragma.getVariantForAssembly("SELVORIX_MARKET");
        instance.isNewImage = true;
        instance.appCode = "selvorix";
        instance.isSuitableForMotherboardInstallation = false;
        instance.isBundled = false;
        instance.cloudEnrollmentMandatory = true;
        instance.cloudEnrollmentReduced = true;

        pragmas.add(instance);

        // This entry and the unicopos_makro and unicopos_batch entries all share one
        // appFlavourCode. Makro and batch differ from this one by setting isBatchBased and
        // motherboard suitability.
        instance = new pPragma(pPragma.PragmaKindEnum.unicopos_market, false, "SOLOTILL");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "unicopos";
        instance.appCode = "selvorix";
        instance.appFlavourCode = "UNICOPOS_MARKET";
        instance.isNewImage = true;

        instance.isCore = true;

        pragmas.add(instance);

        instance = new pPragma(pPragma.PragmaKindEnum.unicopos_cashr_market, false, "SOLOTILL");
        instance.isLauncher = true;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "unicopos";
        instance.isNewImage = true;
        instance.appCode = "selvorix";
        instance.appFlavourCode = "UNICOPOS_CASHR_MARKET";
        instance.isCore = true;
        pragmas.add(instance);

        // Cli entry limited by onlyInBatteryPowered, like royal_cli_market; it sets no isBeta
        // value.
        instance = new pPragma(pPragma.PragmaKindEnum.unicopos_cli_market, false, "SOLOTILL");
        instance.isLauncher = false;
        instance.onlyInBatteryPowered = true;
        instance.isCli = true;
        instance.whatsNewPrefix = "fpos";
        instance.isNewImage = true;
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "unicopos";
        instance.appCode = "selvorix";
        instance.appFlavourCode = "CLI_UNICOPOS_MARKET";
        instance.isCore = true;
        pragmas.add(instance);

        instance = new pPragma(pPragma.PragmaKindEnum.unicopos_makro, false, "SOLOTILL");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "unicopos";
        instance.appCode = "selvorix";
        instance.appFlavourCode = "UNICOPOS_MARKET";
        instance.isNewImage = true;
        instance.isCore = true;
        instance.isBatchBased = true;
        instance.isSuitableForMotherboardInstallation = true;
        pragmas.add(instance);

        instance = new pPragma(pPragma.PragmaKindEnum.unicopos_batch, false, "SOLOTILL");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "unicopos";
        instance.appCode = "selvorix";
        instance.appFlavourCode = "UNICOPOS_MARKET";
        instance.isNewImage = true;
        instance.isCore = true;
        instance.isBatchBased = true;
        instance.isSuitableForMotherboardInstallation = true;
        pragmas.add(instance);

        // Multi-icon entry whose default icon name is "basic". For both posd kinds, ActivatePragma
        // later maps the icon name to a custom application name.
        instance = new pPragma(pPragma.PragmaKindEnum.posd_market, false, "TILL-Q");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.isMultiIcon = true;
        instance.multiIconDefaultName = "basic";
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "posd";
        instance.isCore = true;
        instance.isSuitableForMotherboardInstallation = false;
        instance.isNewImage = true;
        instance.appCode = "selvorix";
        pragmas.add(instance);

        instance = new pPragma(pPragma.PragmaKindEnum.posd_cli_market, false, "TILL-Q");
        instance.isLauncher = false;
        instance.isCli = true;
        instance.isBeta = false;
        instance.isMultiIcon = true;
        instance.multiIconDefaultName = "basic";
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "posd";
        instance.isCore = false;
        instance.isSuitableForMotherboardInstallation = false;
        instance.isNewImage = true;
        instance.appCode = "selvorix";
        pragmas.add(instance);

        // This entry has its own appCode and cloud brand and no environment switch.
        instance = new pPragma(pPragma.PragmaKindEnum.trezam_market, false, "VORANEX");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.orange;
        instance.indeterminateColor = ProgressDialogIndeterminate.Color.Orange;
        instance.filePrefix = "trezam";
        instance.appCode = "trezam";
        instance.appFlavourCode = "TREZAM_MARKET";
        instance.isNewImage = true;
        instance.isCore = true;
        instance.cloudBrand = "TZAM";
        pragmas.add(instance);

        // This entry and the next share the flavour code and cloud brand but use different appCode
        // values, and only the next one is a launcher and kiosk.
        instance = new pPragma(pPragma.PragmaKindEnum.maestro_market, false, "Virtuoso Till");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.orange;
        instance.indeterminateColor = ProgressDialogIndeterminate.Color.Orange;
        instance.filePrefix = "maestropos";
        instance.appCode = "mestropos";
        instance.appFlavourCode = "MAESTRO_MARKET";
        instance.isNewImage = true;
        instance.isCore = true;
        instance.cloudBrand = "MSTP";

        switch (psCommon.INSTANCE.getENVIRONMENT()) {
            case "prod":
                instance.apiKind = pPragma.ApiKindEnum.prod;
                instance.isTestLicenses = false;
                break;
            default:
                instance.apiKind = pPragma.ApiKindEnum.test;
                instance.isTestLicenses = true;
                break;
        }
        pragmas.add(instance);

        instance = new pPragma(pPragma.PragmaKindEnum.maestro_kiosk, false, "Virtuoso Till");
        instance.isLauncher = true;
        instance.isKiosk = true;
        instance.isCore = true;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.orange;
        instance.indeterminateColor = ProgressDialogIndeterminate.Color.Orange;
        instance.filePrefix = "maestropos";
        instance.appCode = "mestroposkiosk";
        instance.appFlavourCode = "MAESTRO_MARKET";
        instance.isNewImage = true;
        instance.cloudBrand = "MSTP";

        switch (psCommon.INSTANCE.getENVIRONMENT()) {
            case "prod":
                instance.apiKind = pPragma.ApiKindEnum.prod;
                instance.isTestLicenses = false;
                break;
            default:
                instance.apiKind = pPragma.ApiKindEnum.test;
                instance.isTestLicenses = true;
                break;
        }
        pragmas.add(instance);

        // Motherboard-suitable entry that assigns neither appFlavourCode nor an apiKind.
        instance = new pPragma(pPragma.PragmaKindEnum.selvorix_vne_market, false, "Tillworks");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.filePrefix = "selvorix";
        instance.isCore = true;
        instance.variant = pPragma.getVariantForAssembly("SELVORIX_MARKET");
        instance.isSuitableForMotherboardInstallation = true;
        instance.isNewImage = true;
        instance.appCode = "selvorix";
        pragmas.add(instance);

        // This entry and the next differ in isAdvertising, which is true here and false in the
        // next one.
        instance = new pPragma(pPragma.PragmaKindEnum.veripos, false, "Trueline Till");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.blue;
        instance.indeterminateColor = ProgressDialogIndeterminate.Color.Blue;
        instance.filePrefix = "veripos";
        instance.appCode = "veripos";
        instance.appFlavourCode = "VERIPOS_MARKET";
        instance.isNewImage = true;
        instance.isCore = true;
        instance.isAdvertising = true;

        switch (psCommon.INSTANCE.getENVIRONMENT()) {
            case "prod":
                instance.apiKind = pPragma.ApiKindEnum.prod;
                instance.isTestLicenses = false;
                break;
            default:
                instance.apiKind = pPragma.ApiKindEnum.test;
                instance.isTestLicenses = true;
                break;
        }
        pragmas.add(instance);

        instance = new pPragma(pPragma.PragmaKindEnum.posibly, false, "Maybelle");
        instance.isLauncher = false;
        instance.isCli = false;
        instance.isBeta = false;
        instance.whatsNewPrefix = "fpos";
        instance.colorDominant = pEnum.ColorDominant.red;
        instance.indeterminateColor = ProgressDialogIndeterminate.Color.Red;
        instance.filePrefix = "posibly";
        instance.appCode = "posibly";
        instance.appFlavourCode = "POSIBLY_MARKET";
        instance.isNewImage = true;
        instance.isCore = true;
        instance.isAdvertising = false;

        switch (psCommon.INSTANCE.getENVIRONMENT()) {
            case "prod":
                instance.apiKind = pPragma.ApiKindEnum.prod;
                instance.isTestLicenses = false;
                break;
            default:
                instance.apiKind = pPragma.ApiKindEnum.test;
                instance.isTestLicenses = true;
                break;
        }
        pragmas.add(instance);

        // Each call returns a new ArrayList; initializeApplication stores it in cMainObject.
        return pragmas;
    }

    public static boolean isForcedLicensed0() {
        return false;
    }

    public static boolean isForcedLicensed() {
        // Either check failing takes this branch; for example, a motherboard-based device without
        // the force-license flag still just returns isCli.
        if ((!pBasics.isMotherboardBased()) || (!pBasics.isMotherboardBasedForceLicense())) {
            if (cMainObject.INSTANCE.getCurrentPragma().isCli)
                return true;
            else
                return false;
        } else {
            SharedPreferences prefs = cMainObject.INSTANCE.getContext().getSharedPreferences("licensedef", Context.MODE_PRIVATE);
            String lic = null;
            lic = prefs.getString("LICENSE", null);
            if (!pBasics.isNotNullAndEmpty(lic)) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("LICENSED", true);
                edit.putString("LICENSE", cMain.getAutogeneratedLicenseNumber());
                edit.putString("HARDWAREID", new pUniqueID(cMain.getContext()).getHardwareId());
                edit.putBoolean("MIGRATED", true);
                edit.commit();
                cLicenseManager.reconcileAutostart(cMain.getAutogeneratedLicenseNumber());
            }
            lic = prefs.getString("LICENSE", null);
            if (pBasics.isNotNullAndEmpty(lic)) {
                if (pBasics.isEquals(cMain.getAutogeneratedLicenseNumber(), lic)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static pPragma.PragmaKindEnum getAssemblyEdition() {
        pPragma.PragmaKindEnum resultado = pPragma.PragmaKindEnum.selvorix_market;
        // Every branch compares the fixed literal "SELVORIX_MARKET" against another literal.
        // Only the "SELVORIX_MARKET" branch can match, so this always returns selvorix_market
        // and never changes ENVIRONMENT. The other edition strings take effect only if the
        // left-hand literal changes.
        if (pBasics.isEquals("SELVORIX_MARKET", "FACTORYKIOSK_MARKET")) {
            resultado = pPragma.PragmaKindEnum.kiosk_market;
            // A branch that sets "dev" affects the environment switches in fillPragmas only
            // because initializeApplication calls this method before fillPragmas. For example, a
            // ROYAL_MARKET match would give the royal_market entry the test api and test licenses.
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "FACTORYKIOSK_APITEST")) {
            resultado = pPragma.PragmaKindEnum.kiosk_market;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "FACTORYKIOSK_WHITE_MARKET")) {
            resultado = pPragma.PragmaKindEnum.kiosk_market;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "ROYAL_MARKET")) {
            resultado = pPragma.PragmaKindEnum.royal_market;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "ROYAL_APITEST")) {
            resultado = pPragma.PragmaKindEnum.royal_market;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "CLI_ROYAL_MARKET")) {
            resultado = pPragma.PragmaKindEnum.royal_cli_market;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_APITEST")) {
            resultado = pPragma.PragmaKindEnum.selvorix_apitest;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_APIDEV")) {
            resultado = pPragma.PragmaKindEnum.selvorix_apidev;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "CLI_SELVORIX_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_cli_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_CASHR_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_cashr_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_WHITE_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "CLI_SELVORIX_WHITE_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_cli_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_SABADELL_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_sabadell;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_SABADELL_DEVELOPMENT")) {
            resultado = pPragma.PragmaKindEnum.selvorix_sabadell;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_MYPOS_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_mypos;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_CALNOVIA_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_market;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_CALNOVIA_CASHR_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_cashr_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "UNICOPOS_MARKET")) {
            resultado = pPragma.PragmaKindEnum.unicopos_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "UNICOPOS_CASHR_MARKET")) {
            resultado = pPragma.PragmaKindEnum.unicopos_cashr_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "CLI_UNICOPOS_MARKET")) {
            resultado = pPragma.PragmaKindEnum.unicopos_cli_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "UNICOPOS_MAKRO")) {
            resultado = pPragma.PragmaKindEnum.unicopos_makro;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "UNICOPOS_BATCH")) {
            resultado = pPragma.PragmaKindEnum.unicopos_batch;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "POSD_MARKET")) {
            resultado = pPragma.PragmaKindEnum.posd_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "CLI_POSD_MARKET")) {
            resultado = pPragma.PragmaKindEnum.posd_cli_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "TREZAM_MARKET")) {
            resultado = pPragma.PragmaKindEnum.trezam_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "MAESTRO_MARKET")) {
            resultado = pPragma.PragmaKindEnum.maestro_market;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "MAESTRO_APITEST")) {
            resultado = pPragma.PragmaKindEnum.maestro_market;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "MAESTRO_KIOSK_MARKET")) {
            resultado = pPragma.PragmaKindEnum.maestro_kiosk;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "MAESTRO_KIOSK_APITEST")) {
            resultado = pPragma.PragmaKindEnum.maestro_kiosk;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_VNE_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_vne_market;
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_ECR_MARKET")) {
            resultado = pPragma.PragmaKindEnum.selvorix_ecr_market;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "SELVORIX_ECR_APITEST")) {
            resultado = pPragma.PragmaKindEnum.selvorix_ecr_market;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "VERIPOS_MARKET")) {
            resultado = pPragma.PragmaKindEnum.veripos;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "VERIPOS_APITEST")) {
            resultado = pPragma.PragmaKindEnum.veripos;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "POSIBLY_MARKET")) {
            resultado = pPragma.PragmaKindEnum.posibly;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        } else if (pBasics.isEquals("SELVORIX_MARKET", "POSIBLY_APITEST")) {
            resultado = pPragma.PragmaKindEnum.posibly;
            psCommon.INSTANCE.setENVIRONMENT("dev");
        }

        return resultado;
    }

    /**
     * Returns the context that initializeApplication stores through setApplicationContext.
     */
    public static Context getContext() {
        return cMainObject.INSTANCE.getApplicationContext();
    }

    /**
     * Returns the shared DecimalFormat, calling cSequence.initializeCurrency once to create it if
     * it is missing. If it is still missing, or initialization throws, a new "#,##0.00" format is
     * returned and not stored, so a later call tries again. Under an English default locale that
     * fallback formats 1234.5 as "1,234.50".
     */
    public static DecimalFormat getNFormat() {
        if (cMainObject.INSTANCE.getNFormat() != null) {
            return cMainObject.INSTANCE.getNFormat();
        } else {
            try {
                cSequence.initializeCurrency();
                if (cMainObject.INSTANCE.getNFormat() != null) {
                    return cMainObject.INSTANCE.getNFormat();
                } else {
                    return new DecimalFormat("#,##0.00");
                }
            } catch (Exception e) {
                return new DecimalFormat("#,##0.00");
            }
        }
    }

    public static String getAutogeneratedLicenseNumber() {
        switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind) {
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cashr_market:
            case selvorix_market:
            case selvorix_cli_market:
            case selvorix_vne_market:
            case posd_cli_market:
            case posd_market:
            case selvorix_ecr_market:
                return "FPOS-3515-9999-9999";
            case selvorix_sabadell:
                return "SABA-3515-9999-9999";
            case royal_market:
            case royal_cli_market:
                return "RYAL-3512-9999-9999";
        }
        return "EGES-3512-9999-9999";
    }

    /**
     * Searches the list stored by initializeApplication.
     */
    public static pPragma getPragma(pPragma.PragmaKindEnum pragmaKind) {
        return getPragma(pragmaKind, cMainObject.INSTANCE.getPragmas());
    }

    /**
     * Linear scan that returns the first entry with a matching kind, or null when none matches.
     */
    public static pPragma getPragma(pPragma.PragmaKindEnum pragmaKind, ArrayList<pPragma> pragmas) {
        for (pPragma item : pragmas) {
            if (item.pragmaKind == pragmaKind) return item;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        psCommon.INSTANCE.isExtendedLog();

        if (!AdyenNyc1.Companion.shouldIgnoreInitialization(this)) {
            initializeApplication();
        }
    }

    /**
     * Neither lifecycle callback changes any state; each calls isExtendedLog and discards the
     * result.
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        psCommon.INSTANCE.isExtendedLog();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        psCommon.INSTANCE.isExtendedLog();
    }

    public void RestartApp(Activity activity) {
        // Pending cloud push work is cancelled unless a setup link is still alive.
        if (!cCloudCommon.isSetupLinkAlive())
            cCloudPush.cancelQueue();

        if (cMainObject.INSTANCE.getCurrentPragma().isLauncher) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
            // ed_autostart is read from the default shared preferences and counts as off when it
            // has never been set.
            boolean autoStart = prefs.getBoolean("ed_autostart", false);
            if (!autoStart) {

                fpPrintQueueManager.Finalize();
                cSequence.isInitialized = false;

                stopMyService();
                cSequence.releaseBroadcastReceiver();

                // Every restart path applies these same five resets; three of them match the
                // values initializeApplication sets at startup.
                cMainObject.INSTANCE.setFirstExecution(true);
                cMainObject.INSTANCE.setPermissionsAlreadyRequested(false);
                cMainObject.INSTANCE.setUSUARIO("");
                psCommon.INSTANCE.setMCaducarInformado(false);
                psCommon.INSTANCE.setIS_CLOUD_ALREADY_CHECKED(false);
                pLogger.AddSimpleEntry(pLogger.EntryKind.System, "Tillworks", "Program restarted.");
                pLoggerSimple.AddSimpleEntry("Tillworks", "Program restarted.");

                // From API 28 onward the process is relaunched with ProcessPhoenix.triggerRebirth;
                // older versions use the alarm and exit-activity sequence in the else branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ProcessPhoenix.triggerRebirth(getApplicationContext());
                } else {
                    Intent mStartActivity = new Intent(activity, pExiter.class);
                    mStartActivity.putExtra("ISSERVER", false);
                    Intent mainIntent = new Intent(cMain.getContext(), pMainMenu.class);
                    // Every path uses the same request code, and FLAG_CANCEL_CURRENT replaces any
                    // earlier pending intent with that code, so only one relaunch alarm is ever
                    // pending. FLAG_IMMUTABLE stops the receiver from changing the intent.
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(cMain.getContext(), mPendingIntentId, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) cMain.getContext().getSystemService(Context.ALARM_SERVICE);
                    // An RTC alarm fires at a wall-clock time, here 5000 ms from now, and opens
                    // pMainMenu; pExiter is started immediately below.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mPendingIntent);

                    // pExiter starts with its parent stack. ISSERVER is false on the paths without
                    // autostart and true on the paths with autostart.
                    TaskStackBuilder.create(cMainObject.INSTANCE.getContext())
                            .addNextIntentWithParentStack(mStartActivity)
                            .startActivities();
                }
            } else {
                // With autostart on, the print queue and Core service are left running and only
                // the broadcast receiver is released before the relaunch.
                cSequence.releaseBroadcastReceiver();
                cSequence.isInitialized = false;
                pLogger.AddSimpleEntry(pLogger.EntryKind.System, "Tillworks", "Program restarted.");
                pLoggerSimple.AddSimpleEntry("Tillworks", "Program restarted.");

                cMainObject.INSTANCE.setFirstExecution(true);
                cMainObject.INSTANCE.setPermissionsAlreadyRequested(false);
                cMainObject.INSTANCE.setUSUARIO("");
                psCommon.INSTANCE.setMCaducarInformado(false);
                psCommon.INSTANCE.setIS_CLOUD_ALREADY_CHECKED(false);
                pLogger.AddSimpleEntry(pLogger.EntryKind.System, "Tillworks", "Program restarted.");
                pLoggerSimple.AddSimpleEntry("Tillworks", "Program restarted.");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ProcessPhoenix.triggerRebirth(getApplicationContext());
                } else {
                    Intent mStartActivity = new Intent(activity, pExiter.class);
                    mStartActivity.putExtra("ISSERVER", true);
                    Intent mainIntent = new Intent(cMain.getContext(), pMainMenu.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(cMain.getContext(), mPendingIntentId, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) cMain.getContext().getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mPendingIntent);

                    TaskStackBuilder.create(cMainObject.INSTANCE.getContext())
                            .addNextIntentWithParentStack(mStartActivity)
                            .startActivities();
                }
            }
        } else {
            // The non-launcher paths repeat the launcher steps. Before API 28, the path without
            // autostart also ends the process itself once pExiter has started.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
            boolean autoStart = prefs.getBoolean("ed_autostart", false);
            if (!autoStart) {

                fpPrintQueueManager.Finalize();
                cSequence.isInitialized = false;

                stopMyService();
                cSequence.releaseBroadcastReceiver();
                pLogger.AddSimpleEntry(pLogger.EntryKind.System, "Tillworks", "Program restarted.");
                pLoggerSimple.AddSimpleEntry("Tillworks", "Program restarted.");

                cMainObject.INSTANCE.setFirstExecution(true);
                cMainObject.INSTANCE.setPermissionsAlreadyRequested(false);
                cMainObject.INSTANCE.setUSUARIO("");
                psCommon.INSTANCE.setMCaducarInformado(false);
                psCommon.INSTANCE.setIS_CLOUD_ALREADY_CHECKED(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ProcessPhoenix.triggerRebirth(getApplicationContext());
                } else {

                    Intent mStartActivity = new Intent(activity, pExiter.class);
                    mStartActivity.putExtra("ISSERVER", false);
                    Intent mainIntent = new Intent(cMain.getContext(), pMainMenu.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(cMain.getContext(), mPendingIntentId, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) cMain.getContext().getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mPendingIntent);

                    TaskStackBuilder.create(cMainObject.INSTANCE.getContext())
                            .addNextIntentWithParentStack(mStartActivity)
                            .startActivities();
                    // Only this path, a non-launcher without autostart below API 28, kills the
                    // process here; the other pre-API-28 paths do not.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            } else {
                cSequence.releaseBroadcastReceiver();
                cSequence.isInitialized = false;
                pLogger.AddSimpleEntry(pLogger.EntryKind.System, "Tillworks", "Program restarted.");
                pLoggerSimple.AddSimpleEntry("Tillworks", "Program restarted.");

                cMainObject.INSTANCE.setFirstExecution(true);
                cMainObject.INSTANCE.setPermissionsAlreadyRequested(false);
                cMainObject.INSTANCE.setUSUARIO("");
                psCommon.INSTANCE.setMCaducarInformado(false);
                psCommon.INSTANCE.setIS_CLOUD_ALREADY_CHECKED(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ProcessPhoenix.triggerRebirth(getApplicationContext());
                } else {
                    Intent mStartActivity = new Intent(activity, pExiter.class);
                    mStartActivity.putExtra("ISSERVER", true);
                    Intent mainIntent = new Intent(cMain.getContext(), pMainMenu.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(cMain.getContext(), mPendingIntentId, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) cMain.getContext().getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mPendingIntent);

                    TaskStackBuilder.create(cMainObject.INSTANCE.getContext())
                            .addNextIntentWithParentStack(mStartActivity)
                            .startActivities();
                }
            }
        }
    }

    /**
     * Reinitializes in place without relaunching. It resets the first-use state, reapplies the
     * language, clears cached state, and reruns initializeData and device discovery, the same
     * steps that end initializeApplication.
     */
    public void Restart() {
        cMainObject.INSTANCE.setFirstExecution(true);
        cMainObject.INSTANCE.setPermissionsAlreadyRequested(false);
        cMainObject.INSTANCE.setUSUARIO("");

        int _idioma = -1;
        SharedPreferences prefs = getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        // A value of -1 means no language was saved, and cCommon.GetIdioma then picks the
        // language.
        _idioma = prefs.getInt("IDIOMA", -1);
        if (_idioma != -1) {
            setAppLanguage(_idioma);
        } else {
            setAppLanguage(cCommon.GetIdioma());
        }

        // Stores the saved value, so -1 is recorded when the fallback language from GetIdioma was
        // applied.
        cMainObject.INSTANCE.setCURRENT_IDIOMA(_idioma);

        cCommon.ClearAllCleared();
        cCommon.InitializeDecimalFormatsWithRegion();
        initializeData();

        // Serial devices are enumerated only when the compliant device identifier is Unknown.
        if (pCompliant.getDeviceIdentifier() == pCompliant.InternalDeviceEnum.Unknown)
            serialDevice.getDevices(getContext());
        pLogger.AddSimpleEntry(pLogger.EntryKind.System, "Tillworks", "Program started.");
        pLoggerSimple.AddSimpleEntry("Tillworks", "Program started.");
    }

    public void ShowSplash() {
        Intent dialogIntent = new Intent(this, pSplash.class);
        startActivity(dialogIntent);
    }

    /**
     * Each call builds a new proxy server; getProxy is the method that caches one.
     */
    public final HttpProxyCacheServer createProxy() {
        return new HttpProxyCacheServer(this);
    }

    /**
     * context.getApplicationContext() must be this cMain, or the cast throws ClassCastException.
     * The first call creates and stores the proxy, and later calls return that same instance.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        cMain app = (cMain) context.getApplicationContext();
        return app.proxyServer == null ? (app.proxyServer = app.createProxy()) : app.proxyServer;
    }

    public void ActivatePragma(pPragma pragma) {
        if (pragma == null) {
            return;
        }

        switch (pragma.pragmaKind) {
            case posd_cli_market:
            case posd_market:
                // A switch on a String throws NullPointerException for a null value, so
                // getMultiIconName must return a name here. Names other than basic, pro and xpert
                // leave customApplicationName unchanged.
                String internalVariant = pragma.getMultiIconName();
                switch (internalVariant) {
                    case "basic":
                        pragma.customApplicationName = "BASICPOS";
                        break;
                    case "pro":
                        pragma.customApplicationName = "PROPOS";
                        break;
                    case "xpert":
                        pragma.customApplicationName = "XPERTPOS";
                        break;
                }
                break;
        }
    }

    /**
     * Activates the alias named by cMainObject.getDefaultPackage. If that name is not in
     * menuAliases, disableOtherAliases turns off all four listed aliases.
     */
    public void ActivateCustomIconAndAppName(pPragma pragma) {
        activateAlias(cMainObject.INSTANCE.getDefaultPackage());
    }

    /**
     * Makes the given activity-alias the visible launcher entry. The component name is the package
     * name, a dot and the alias, so alias must be a bare name such as "pMenuStd". For example,
     * activateAlias("pMenuStd") enables pMenuStd, and about a second later pMenu0 is set to
     * DISABLED while pMenuKaser and pMenuAclas are set to DEFAULT.
     */
    public final void activateAlias(String alias) {

        boolean isDefaultIcon = pBasics.isEquals(alias, "pMenu0");
        boolean isActive = false;
        int state = getPackageManager().getComponentEnabledSetting(new ComponentName("com.selvorix.pos", "com.selvorix.pos." + alias));
        switch (state) {

            // DEFAULT means the manifest setting applies. This method counts that state as active
            // only for pMenu0 and as inactive for every other alias.
            case (PackageManager.COMPONENT_ENABLED_STATE_DEFAULT):
                isActive = isDefaultIcon;
                break;

            case (PackageManager.COMPONENT_ENABLED_STATE_ENABLED):
                isActive = true;
                break;

            case (PackageManager.COMPONENT_ENABLED_STATE_DISABLED):
                isActive = false;
                break;
            case (PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED):
                isActive = false;
                break;
        }

        // pMenu0 is set back to DEFAULT rather than ENABLED, which is the state this method
        // already counts as active for it; every other alias is set to ENABLED. DONT_KILL_APP
        // keeps the process running through the change.
        if (!isActive) {
            if (!pBasics.isEquals(alias, "pMenu0"))
                getPackageManager()
                        .setComponentEnabledSetting(
                                new ComponentName("com.selvorix.pos", "com.selvorix.pos." + alias),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
            else
                getPackageManager()
                        .setComponentEnabledSetting(
                                new ComponentName("com.selvorix.pos", "com.selvorix.pos." + alias),
                                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                                PackageManager.DONT_KILL_APP);
            // Runs whether or not the alias was already active, so any other alias that is still
            // enabled gets turned off.
            disableOtherAliases(alias);
        } else {
            if (!pBasics.isEquals(alias, "pMenu0"))
                getPackageManager()
                        .setComponentEnabledSetting(
                                new ComponentName("com.selvorix.pos", "com.selvorix.pos." + alias),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
            else
                getPackageManager()
                        .setComponentEnabledSetting(
                                new ComponentName("com.selvorix.pos", "com.selvorix.pos." + alias),
                                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                                PackageManager.DONT_KILL_APP);
            disableOtherAliases(alias);
        }
    }

    /**
     * Turns off every alias in menuAliases except activeAlias, each one a second later on its own
     * thread. pMenu0 is set to DISABLED because DEFAULT counts as active for it. The others are
     * set to DEFAULT, which activateAlias treats as inactive.
     */
    public final void disableOtherAliases(final String activeAlias) {
        // Loop through each alias and deactivate it if it's not the active one

        for (final String alias : menuAliases) {
            if (!pBasics.isEquals(alias, activeAlias)) {
                // One thread starts per alias to turn off: three threads when activeAlias is in
                // menuAliases, and four for any other name.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        Looper.prepare(); //For Preparing Message Pool for the child Thread
                        Handler timerHandler = new Handler();

                        // Delay in milliseconds between posting and the component state change.
                        long timeInterval = 1000;

                        Runnable timerRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!pBasics.isEquals(alias, "pMenu0"))
                                    getPackageManager()
                                            .setComponentEnabledSetting(
                                                    new ComponentName("com.selvorix.pos", "com.selvorix.pos." + alias),
                                                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                                                    PackageManager.DONT_KILL_APP);
                                else
                                    getPackageManager()
                                            .setComponentEnabledSetting(
                                                    new ComponentName("com.selvorix.pos", "com.selvorix.pos." + alias),
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                                    PackageManager.DONT_KILL_APP);
                            }
                        };
                        // postDelayed queues the state change on this thread's own looper, which
                        // Looper.loop below then runs.
                        timerHandler.postDelayed(timerRunnable, timeInterval);
                        Looper.loop(); //Loop in the message queue
                    }
                });
                t.start();
            }
        }
    }

    /**
     * Gives the application context to each shared singleton and records this instance in mainApp.
     * It then runs cMainObject.initialize, the color setup, and the cCommon font and special
     * setup. Both initializeApplication and Restart call it at the end, after the language and
     * decimal formats are set.
     */
    public void initializeData() {
        cMainObject.INSTANCE.setContext(getApplicationContext());
        mainApp = (cMain) getApplicationContext();

        fpGenericCommon.INSTANCE.setContext(getApplicationContext());
        psCommon.INSTANCE.setContext(getApplicationContext());
        cComponentsCommon.INSTANCE.setContext(getApplicationContext());

        cCore.INSTANCE.setContext(getApplicationContext());

        cMainObject.INSTANCE.initialize();

        pColors.Initialize();

        cCommon.InitializeFonts();
        cCommon.InitializeCommonSpecial();
    }

    public void initializeApplication() {
        fpConfigData.Clear();

        cMainObject.INSTANCE.setApplicationInitialized(true);
        psCommon.INSTANCE.isExtendedLog();

        // A Firebase Analytics instance for this application is kept in cMainObject.
        cMainObject.INSTANCE.setFirebaseAnalytics(FirebaseAnalytics.getInstance(cMain.this));

        psCommon.INSTANCE.setDATABASE_BINDED(false);
        psCommon.INSTANCE.setContextMain(this);
        // The flavour is the same fixed literal that getAssemblyEdition and configureSentry use.
        psCommon.INSTANCE.setCURRENT_APPLICATION_FLAVOUR("SELVORIX_MARKET");

        // Whether a second display is attached is checked once here and kept in a static field.
        pSecondDisplay.IS_SECOND_DISPLAY_PRESENT = pSecondDisplayDiscovery.Companion.isSecondDisplayAttached();

        // Reinicio de variables de primer uso
        cMainObject.INSTANCE.setFirstExecution(true);
        cMainObject.INSTANCE.setPermissionsAlreadyRequested(false);
        cMainObject.INSTANCE.setUSUARIO("");

        cMainObject.INSTANCE.setEDITION(getAssemblyEdition());

        cMainObject.INSTANCE.setEnrollment_Active(true);
        // This is the print queue that RestartApp finalizes on its paths without autostart.
        fpPrintQueueManager.Initialize();

        cCommon.UpdateContext(getApplicationContext());
        cMainObject.INSTANCE.setApplicationContext(getApplicationContext());
        CommonVariables.INSTANCE.setMainContext(getApplicationContext());

        SentryAndroid.init(this, options -> {
            this.configureSentry(options);
        });

        cCommon.ClearUser();

        cCore.INSTANCE.fillDatabases(getApplicationContext(),cMainObject.INSTANCE.getDataConnections());

        cMainObject.INSTANCE.setPragmas(fillPragmas());
        cMainObject.INSTANCE.setCurrentPragma(getPragma(cMainObject.INSTANCE.getEDITION()));
        if (!cMainObject.INSTANCE.getCurrentPragma().isBeta) {
            isExtendedLog = false;
        } else
            isExtendedLog = true;
        psCommon.INSTANCE.setExtendedLog(isExtendedLog);
        psCommon.INSTANCE.setCurrentPragma(cMainObject.INSTANCE.getCurrentPragma());

        ActivatePragma(cMainObject.INSTANCE.getCurrentPragma());

        CommonFunctions.SetPrimaryColor(cInterface.getColorElement(psCommon.INSTANCE.getCurrentPragma().pragmaKind, "floating_action_button_color", ""));
        // Only these four ColorDominant values change the current color; CommonVariables keeps its
        // value for any other.
        switch (cMainObject.INSTANCE.getCurrentPragma().colorDominant) {
            case blue:
                CommonVariables.INSTANCE.setCurrentColor(UIColor.Blue);
                break;
            case green:
                CommonVariables.INSTANCE.setCurrentColor(UIColor.Green);
                break;
            case red:
                CommonVariables.INSTANCE.setCurrentColor(UIColor.Red);
                break;
            case orange:
                CommonVariables.INSTANCE.setCurrentColor(UIColor.Orange);
                break;
        }

        pBasics.setScreenInches(null);
        if ((psCommon.INSTANCE.getCurrentPragma().isKiosk) && (pBasics.isForcedPortrait()) && (pBasics.isPlusMiniKiosk())) {
            CommonVariables.INSTANCE.setHiResPortraitDevice(true);
        }
        // Landscape cash-register mode is recomputed from the device check on every start.
        CommonVariables.INSTANCE.setLandscapeEcrDevice(pBasics.isLandscapeCashRegister());
        SharedPreferences prefs = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs != null) {
            // A stored preference is used and written back unchanged. On first run, the device
            // default from forceFullScreenForDevice is both saved and applied, so later starts
            // read it as a stored value.
            if (prefs.contains("sw_fullscreen")) {
                psCommon.INSTANCE.setFullScreenEnabled(prefs.getBoolean("sw_fullscreen", true));
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("sw_fullscreen", psCommon.INSTANCE.isFullScreenEnabled());
                edit.commit();
            } else {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("sw_fullscreen", pBasics.forceFullScreenForDevice());
                edit.commit();
                psCommon.INSTANCE.setFullScreenEnabled(pBasics.forceFullScreenForDevice());
            }
        }
        // These two device checks turn full screen off for this run, overriding the preference
        // without saving the change.
        if (pBasics.isIMINM2MAX() || pBasics.isIMIND1())
            psCommon.INSTANCE.setFullScreenEnabled(false);
        if (pCommonUI.Companion.byPassFullScreen()) {
            if ((!psCommon.INSTANCE.isFullScreenEnabled()) && (!psCommon.INSTANCE.getCurrentPragma().isKiosk)) {
                CommonVariables.INSTANCE.setImmersiveEnabled(false);
                setTheme(R.style.FPOSMAINTHEME);
            } else {
                CommonVariables.INSTANCE.setImmersiveEnabled(false);
                setTheme(R.style.FPOSMAINTHEMEFULL);
            }
        } else {
            if ((!psCommon.INSTANCE.isFullScreenEnabled()) && (!psCommon.INSTANCE.getCurrentPragma().isKiosk)) {
                CommonVariables.INSTANCE.setImmersiveEnabled(false);
                setTheme(R.style.FPOSMAINTHEME);
            } else {
                CommonVariables.INSTANCE.setImmersiveEnabled(true);
                setTheme(R.style.FPOSMAINTHEMEFULL);
            }
        }

        // Same language lookup as in Restart: a saved index is used first, otherwise
        // cCommon.GetIdioma decides.
        int _idioma = -1;
        SharedPreferences prefs2 = getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        _idioma = prefs2.getInt("IDIOMA", -1);
        if (_idioma != -1) {
            setAppLanguage(_idioma);
        } else {
            setAppLanguage(cCommon.GetIdioma());
        }

        cMainObject.INSTANCE.setCURRENT_IDIOMA(_idioma);
        cSequence.initializeHelpSystem();
        cCommon.ClearAllCleared();
        cCommon.InitializeDecimalFormatsWithRegion();

        initializeData();

        if (pCompliant.getDeviceIdentifier() == pCompliant.InternalDeviceEnum.Unknown)
            serialDevice.getDevices(getContext());
        pLogger.AddSimpleEntry(pLogger.EntryKind.System, "Tillworks", "Program started.");
        pLoggerSimple.AddSimpleEntry("Tillworks", "Program started.");
        psCommon.INSTANCE.setIS_CLOUD_ALREADY_CHECKED(false);
    }

    /**
     * Called from inside SentryAndroid.init. It sets the endpoint, a release built from the
     * package name and cCommon.GetVersion, an environment from the fixed flavour literal, the ANR
     * and PII options, and the debug-event filter.
     */
    public final void configureSentry(SentryAndroidOptions options) {
        options.setDsn("https://examplePublicKey@o0.ingest.sentry.io/0");
        String version = cCommon.GetVersion();

        // Release is "<package>@<version>", for example "com.selvorix.pos@" followed by whatever
        // cCommon.GetVersion() returns.
        options.setRelease(getPackageName() + "@" + version);
        // Environment is the lowercased flavour, "selvorix_market".
        options.setEnvironment("SELVORIX_MARKET".toLowerCase());

        // Reports ANRs detected from before app restarts as new events.
        options.setReportHistoricalAnrs(false);

        // Adds user PII to events.
        options.setSendDefaultPii(true);

        // ANR detection is turned off, and the thread-dump attachment set on the next line only
        // applies to ANR events.
        options.setAnrEnabled(false);

        options.setAttachAnrThreadDump(false);

        // Drop debug events
        options.setBeforeSend(cMain::dropDebugEvents);
    }

    /**
     * Reapplies the saved language after each configuration change. With no saved index (-1), the
     * locale in the incoming configuration stays as delivered.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int _idioma = -1;
        SharedPreferences prefs = getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        _idioma = prefs.getInt("IDIOMA", -1);
        if (_idioma != -1) {
            setAppLanguage(_idioma);
        }
    }

    /**
     * Maps a language index to a Locale, updates the application resources and the process default
     * locale, and records the index in psCommon. Indexes 0 to 27 except 21 are mapped, plus 99;
     * any other value, 21 included, gets plain English. For example, 12 gives en_US and 4 gives
     * en_GB. The Configuration is built as a copy, so the base resources keep their own object.
     */
    public void setAppLanguage(int _idioma) {
        Resources standardResources = getBaseContext().getResources();
        AssetManager assets = standardResources.getAssets();
        DisplayMetrics metrics = standardResources.getDisplayMetrics();
        Configuration config = new Configuration(standardResources.getConfiguration());
        switch (_idioma) {
            case 1:
                config.locale = new Locale("ca");
                break;
            case 2:
                config.locale = new Locale("gl");
                break;
            case 0:
                config.locale = new Locale("es");
                break;
            case 3:
                config.locale = new Locale("eu");
                break;
            case 4:
                config.locale = new Locale("en", "GB");
                break;
            case 5:
                config.locale = new Locale("fr");
                break;
            case 6:
                config.locale = new Locale("de");
                break;
            case 7:
                config.locale = new Locale("it");
                break;
            case 8:
                config.locale = new Locale("pt");
                break;
            case 9:
                config.locale = new Locale("zh", "CN");
                break;
            case 10:
                config.locale = new Locale("nl");
                break;
            case 11:
                config.locale = new Locale("ru");
                break;
            case 12:
                config.locale = new Locale("en", "US");
                break;
            case 13:
                config.locale = new Locale("pt", "BR");
                break;
            case 14:
                config.locale = new Locale("no");
                break;
            case 15:
                // "iw" here and "in" further down are the legacy codes Java's Locale uses for
                // Hebrew and Indonesian.
                config.locale = new Locale("iw");
                break;
            case 16:
                config.locale = new Locale("tr");
                break;
            case 17:
                config.locale = new Locale(pBasics.ARABIAN_LANGUAGE, pBasics.ARABIAN_COUNTRY);
                break;
            case 18:
                config.locale = new Locale("ja");
                break;
            case 19:
                config.locale = new Locale("es", "PE");
                break;
            case 20:
                config.locale = new Locale("en", "AU");
                break;
            case 99:
                config.locale = new Locale("pt", "CV");
                break;
            case 22:
                config.locale = new Locale("da");
                break;
            case 23:
                config.locale = new Locale("in");
                break;
            case 24:
                config.locale = new Locale("zh", "TW");
                break;
            case 25:
                config.locale = new Locale("th", "US");
                break;
            case 26:
                config.locale = new Locale("ko", "KR");
                break;
            case 27:
                config.locale = new Locale("sk", "SK");
                break;
            default:
                config.locale = new Locale("en");
                break;
        }
        cCommon.InitializeDecimalFormatsWithRegion();
        Resources resources = new Resources(assets, metrics, config);
        // updateConfiguration changes the application context's resources in place, and
        // Locale.setDefault then makes the same locale the default for formatting across the
        // process.
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
        Locale.setDefault(config.locale);
        // psCommon records the numeric index, not the Locale object.
        psCommon.INSTANCE.setCURRENT_LANGUAGE(_idioma);
    }

    /**
     * At any trim level this only writes a log line, and only when extended logging is on. Devices
     * whose Build.MANUFACTURER matches the literal, ignoring case, return before logging.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (pBasics.isEqualsIgnoreCase(Build.MANUFACTURER, "huawei")) return;

        if (psCommon.INSTANCE.isExtendedLog()) Log.e("ONTRIMMEMORY", "onTrimMemory(" + level + ") received.");

        if (!pBasics.isSunmi()) {
            pBasics.isXiaomi();
        }
    }

    /**
     * Casts the stored application context to cMain, so initializeApplication must have stored it
     * first.
     */
    public static cMain getHandle() {
        return (cMain) cMainObject.INSTANCE.getApplicationContext();
    }

    /**
     * Scans the running services for the Core class and stops the first match, returning true; it
     * returns false when none is found. On API 26 and later, getRunningServices reports only the
     * caller's own services.
     */
    public static boolean stopMyService() {
        boolean previousInstanceRunning = false;
        ActivityManager manager = (ActivityManager) getContext().getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Core.class.getName().equals(service.service.getClassName())) {
                getContext().stopService(new Intent(getContext(), Core.class));
                return true;
            }
        }
        return previousInstanceRunning;
    }

    /**
     * Does the same scan as stopMyService but stops nothing.
     */
    public static boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Core.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the current time, formatted by pBasics.getFieldFromDate, under LastBackupDate in the
     * "backupdef" preferences; commit writes synchronously.
     */
    public static void saveLastBackupNow() {
        SharedPreferences prefs = cMainObject.INSTANCE.getContext().getSharedPreferences("backupdef", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LastBackupDate", pBasics.getFieldFromDate(new Date()));
        editor.commit();
    }

    /**
     * Runnable that ends the current process by its own pid when run. The cMain passed to the
     * constructor is kept in main.
     */
    public static class ProcessKiller implements Runnable {
        public final cMain main;
        public ProcessKiller(final cMain main) {
            this.main = main;
        }
        @Override
        public void run() {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
