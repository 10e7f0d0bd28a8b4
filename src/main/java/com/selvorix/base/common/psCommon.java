package com.selvorix.base.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.components.core.CommonDevices;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * App-wide state of the base layer: the contexts, the running pragma, fonts, number formats, the
 * current user and language, and the callbacks through which the pos layer answers the requests
 * the base layer makes (ticket refresh, cash drawer, regional configuration, KDS, PDF ...).
 * Everything is static; INSTANCE lets Java callers write psCommon.INSTANCE.getX() as well.
 */
public final class psCommon {

    public static final psCommon INSTANCE = new psCommon();

    private psCommon() {}

    //region callbacks the pos layer registers
    public interface iTicketRefreshCallback {
        void refreshTicketDeleted(String ticketCode, String ticketSerieCode, String ticketSession, Integer taxMode);
        void refreshTicketSaved(String ticketCode, String ticketSerieCode, Object rt);
        void refreshTicketAdapter();
        void refreshTicketAdapterAndNotify();
        void reloadTicketAdapterAndNotify();
    }

    public interface iCashDrawerFiscalCallback {
        void openCashDrawerFiscal();
    }

    public interface iRegionalConfigurationCallback {
        boolean isEnabled(String key);
    }

    public interface iPaymentGatewayIntentResultCallback {
        void onResult(int resultCode, Intent data);
    }

    public interface IScaleVisorFrontCallback {
        void onError(boolean isError, boolean isNegative);
    }

    public interface IScaleVisorRearCallback {
        void onError(boolean isError, boolean isNegative);
    }

    /** Builds a PDF file from a print preview. */
    public interface iPDFGenerator {
        File GeneratePDF(String title, String path, Object preview, boolean disableLanguageSupport, boolean fitToPage) throws Exception;
    }

    /** Kitchen display (KDS) factory of the pos layer. */
    public interface iKDSFactory {
        void sendProductionOrder(Object ticket);
        boolean isSuitable(String deviceCode);
    }

    /** Maintenance requests answered by the pos layer's data services. */
    public interface iDataServices {
        void firePendingCommits();
        void clearCache();
        void reloadDatabases();
    }

    /** The licence's limit of receipts, answered by the pos layer. */
    public interface iTicketLimitProvider {
        int getMaxTicket();
    }

    /** Decides whether a device model may be offered on this installation. */
    public interface iDeviceFilter {
        boolean isDeviceEnabled(String deviceCode, boolean enabled);
    }

    /** Client of the cloud image catalogue. */
    public interface iWebCatalogProvider {
        ArrayList<WebCatalogItem> getCatalog(String categoryCode) throws Exception;
        ArrayList<WebCatalogCategoryItem> getCategories(int language) throws Exception;
        WebCatalogItem getImage(boolean isglobal, String id) throws Exception;
    }

    public interface iWebCatalogResultCallback {
        void processFinished(boolean result, ArrayList<WebCatalogItem> images);
    }

    public interface iWebCatalogCategoryResultCallback {
        void processFinished(boolean result, ArrayList<WebCatalogCategoryItem> theResult);
    }

    public interface iWebImageResultCallback {
        void processFinished(boolean result, WebCatalogItem theResult);
    }

    public static class WebCatalogItem {
        public String id;
        public String url;
        public String thumbnail;
        public boolean isglobal;
    }

    public static class WebCatalogCategoryItem {
        public String code;
        public String name;
    }

    /** What a built-in printer can do. */
    public static class PrinterCapabilities {
        public int dotsPerLine;
        public boolean canCut;
        public boolean canPrintGraphics;
        public boolean hasCashDrawer;
    }

    public enum Environment { Development, Test, Production }

    public static iTicketRefreshCallback ticketRefreshCallback = null;
    public static iCashDrawerFiscalCallback cashDrawerFiscalCallback = null;
    public static iRegionalConfigurationCallback regionalConfigurationCallback = null;
    public static iPaymentGatewayIntentResultCallback paymentGatewayIntentResultCallback = null;
    public static iPaymentGatewayIntentResultCallback paymentGatewayPrintIntentResultCallback = null;
    public static iPDFGenerator pdfGenerator = null;
    public static iKDSFactory kdsFactory = null;
    public static iDataServices dataServices = null;
    public static iDeviceFilter deviceFilter = null;
    public static iWebCatalogProvider webCatalogProvider = null;
    public static iTicketLimitProvider ticketLimitProvider = null;
    private static IScaleVisorFrontCallback scaleVisorFrontCallback = null;
    private static IScaleVisorRearCallback scaleVisorRearCallback = null;
    //endregion

    //region state
    public static Context context = null;
    private static Context contextMain = null;
    private static Context contextSecondDisplay = null;
    public static pPragma currentPragma = new pPragma();
    public static boolean isExtendedLog = false;
    public static String CURRENT_APPLICATION_FLAVOUR = "";

    public static Typeface tf_Normal = null;
    public static Typeface tf_Bold = null;

    public static DecimalFormatSymbols posDecimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
    private static DecimalFormat nFormat = null;
    private static DecimalFormat notCurrencyFormat = null;
    private static DecimalFormat uFormat = null;
    private static DecimalFormat dFormat = null;
    private static String currencySymbol = "";
    private static boolean currencyRight = true;
    private static int currencyDecimals = 2;

    private static Boolean LAST_ORIENTATION_PORTRAIT = null;
    private static int CURRENT_LANGUAGE = 0;
    private static String ENVIRONMENT = "prod";
    private static final int GLOBAL_MIN_BUTTON_HEIGHT = 48;
    private static int Y_DISPLACEMENT = 0;
    private static int ACTIONBAR_HEIGHT = 0;
    private static int MAX_WINDOW_WIDTH = 0;
    private static int MAX_WINDOW_HEIGHT = 0;
    private static boolean IS_CLOUD_ALREADY_CHECKED = false;
    private static boolean DATABASE_BINDED = false;
    private static boolean fullScreenEnabled = true;
    private static boolean mCaducarInformado = false;
    private static String mBelgiumFiscalSerialNumber = "";
    private static String currentUser = "";
    private static boolean mTrainingUsuario = false;
    private static Boolean[] currentPermissions = new Boolean[0];

    /** Credentials of the payment apps; null until the installation sets them. */
    public static String ingenicoPaymentServiceUri = null;
    public static String ingenicoApiKey = null;
    public static String ingenicoIntegratorServiceUri = null;
    public static String ingenicoIntegratorApiKey = null;
    public static String vivaWalletApiKey = null;
    public static String vivaWalletSecret = null;
    //endregion

    //region contexts and pragma
    public static Context getContext() { return context; }
    public static void setContext(Context value) { context = value; }
    public static Context getContextMain() { return contextMain != null ? contextMain : context; }
    public static void setContextMain(Context value) { contextMain = value; }
    public static Context getContextSecondDisplay() { return contextSecondDisplay; }
    public static void setContextSecondDisplay(Context value) { contextSecondDisplay = value; }
    public static pPragma getCurrentPragma() { return currentPragma; }
    public static void setCurrentPragma(pPragma value) { currentPragma = value; }
    public static boolean isExtendedLog() { return isExtendedLog; }
    public static void setExtendedLog(boolean value) { isExtendedLog = value; }
    public static void setCURRENT_APPLICATION_FLAVOUR(String value) { CURRENT_APPLICATION_FLAVOUR = value; }

    public static String getENVIRONMENT() { return ENVIRONMENT; }
    public static void setENVIRONMENT(String value) { ENVIRONMENT = value; }

    public static Environment getCurrentEnvironment() {
        if ("dev".equalsIgnoreCase(ENVIRONMENT)) return Environment.Development;
        if ("test".equalsIgnoreCase(ENVIRONMENT)) return Environment.Test;
        return Environment.Production;
    }
    //endregion

    //region fonts
    public static Typeface getTf_Normal() {
        return tf_Normal != null ? tf_Normal : Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    public static Typeface getTf_Bold() {
        return tf_Bold != null ? tf_Bold : Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }
    //endregion

    //region number formats
    /**
     * Builds the formats from the currency settings: format is the pattern of the amounts (for
     * example "#,##0.00"); the symbol goes to the right or the left.
     */
    public static void initializeConverters(String format, int decimals, String symbol, boolean right) {
        currencyDecimals = decimals;
        currencySymbol = symbol == null ? "" : symbol;
        currencyRight = right;
        posDecimalFormatSymbols = new DecimalFormatSymbols(getPosLocale());
        String base = pBasics.isNotNullAndEmpty(format) ? format : numberPattern(decimals);
        String quoted = currencySymbol.isEmpty() ? "" : "'" + currencySymbol.replace("'", "''") + "'";
        String withSymbol = quoted.isEmpty() ? base : (right ? base + " " + quoted : quoted + " " + base);
        nFormat = new DecimalFormat(withSymbol, posDecimalFormatSymbols);
        notCurrencyFormat = new DecimalFormat(base, posDecimalFormatSymbols);
        uFormat = new DecimalFormat("#,##0.###", posDecimalFormatSymbols);
        dFormat = new DecimalFormat("0", posDecimalFormatSymbols);
    }

    private static String numberPattern(int decimals) {
        StringBuilder sb = new StringBuilder("#,##0");
        if (decimals > 0) sb.append('.');
        for (int i = 0; i < decimals; i++) sb.append('0');
        return sb.toString();
    }

    private static void ensureConverters() {
        if (nFormat == null) initializeConverters(null, currencyDecimals, currencySymbol, currencyRight);
    }

    /** Reapplies the formats after the default currency has been replaced. */
    public static void defaultCurrencyChanged() {
        nFormat = null;
        ensureConverters();
    }

    public static DecimalFormatSymbols getPosDecimalFormatSymbols() { return posDecimalFormatSymbols; }
    public static DecimalFormat getNFormat() { ensureConverters(); return nFormat; }
    public static DecimalFormat getNotCurrencyFormat() { ensureConverters(); return notCurrencyFormat; }
    public static DecimalFormat getUFormat() { ensureConverters(); return uFormat; }
    public static DecimalFormat getDFormat() { ensureConverters(); return dFormat; }
    public static DecimalFormat getValue0Dec() { return new DecimalFormat("#,##0", posDecimalFormatSymbols); }
    public static DecimalFormat getValue1Dec() { return new DecimalFormat("#,##0.0", posDecimalFormatSymbols); }
    public static DecimalFormat getValue2Dec() { return new DecimalFormat("#,##0.00", posDecimalFormatSymbols); }
    public static DecimalFormat getValue3Dec() { return new DecimalFormat("#,##0.000", posDecimalFormatSymbols); }
    public static String getCurrencySymbol() { return currencySymbol; }
    public static boolean getCurrencyRight() { return currencyRight; }
    public static int getCurrencyDecimals() { return currencyDecimals; }

    public static Locale getPosLocale() {
        Context c = getContextMain();
        if (c != null) return c.getResources().getConfiguration().locale;
        return Locale.getDefault();
    }
    //endregion

    //region screen
    public static Boolean getLAST_ORIENTATION_PORTRAIT() { return LAST_ORIENTATION_PORTRAIT; }
    public static void setLAST_ORIENTATION_PORTRAIT(Boolean value) { LAST_ORIENTATION_PORTRAIT = value; }
    public static int getGLOBAL_MIN_BUTTON_HEIGHT() { return GLOBAL_MIN_BUTTON_HEIGHT; }
    public static int getY_DISPLACEMENT() { return Y_DISPLACEMENT; }
    public static void setY_DISPLACEMENT(int value) { Y_DISPLACEMENT = value; }
    public static int getACTIONBAR_HEIGHT() { return ACTIONBAR_HEIGHT; }
    public static void setACTIONBAR_HEIGHT(int value) { ACTIONBAR_HEIGHT = value; }
    public static int getMAX_WINDOW_WIDTH() { return MAX_WINDOW_WIDTH; }
    public static void setMAX_WINDOW_WIDTH(int value) { MAX_WINDOW_WIDTH = value; }
    public static int getMAX_WINDOW_HEIGHT() { return MAX_WINDOW_HEIGHT; }
    public static void setMAX_WINDOW_HEIGHT(int value) { MAX_WINDOW_HEIGHT = value; }
    public static boolean isFullScreenEnabled() { return fullScreenEnabled; }
    public static void setFullScreenEnabled(boolean value) { fullScreenEnabled = value; }

    public static boolean getImmersiveAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Millimetres to pixels at the screen's real density. */
    public static float convertMMToPixelWithoutScale(Context c, float mm) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return mm * dm.ydpi / 25.4f;
    }

    /** Millimetres to pixels, scaled by the density bucket as the layouts are. */
    public static float convertMMToPixel(Context c, float mm) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return mm * (160f * dm.density) / 25.4f;
    }

    public static void showSecondMonitor() {
        pSecondDisplay.SendShow(null);
    }

    public static void hideSecondMonitor() {
        pSecondDisplay.SendHide(null);
    }
    //endregion

    //region languages
    private static final String[] LANGUAGE_ISO = new String[100];
    static {
        String[][] table = {
                {"0", "es"}, {"1", "ca"}, {"2", "gl"}, {"3", "eu"}, {"4", "en"}, {"5", "fr"}, {"6", "de"},
                {"7", "it"}, {"8", "pt"}, {"9", "zh"}, {"10", "nl"}, {"11", "ru"}, {"12", "en-US"},
                {"13", "pt-BR"}, {"14", "no"}, {"15", "he"}, {"16", "tr"}, {"17", "ar"}, {"18", "ja"},
                {"19", "es-PE"}, {"20", "en-AU"}, {"22", "da"}, {"23", "id"}, {"24", "zh-TW"}, {"25", "th"},
                {"26", "ko"}, {"27", "sk"}, {"99", "pt-CV"}};
        for (String[] row : table) LANGUAGE_ISO[Integer.parseInt(row[0])] = row[1];
    }

    public static int getCURRENT_LANGUAGE() { return CURRENT_LANGUAGE; }
    public static void setCURRENT_LANGUAGE(int value) { CURRENT_LANGUAGE = value; }

    /** ISO code (as the cloud writes it) of a local language number. */
    public static String getIsoForLanguage(int language) {
        if (language < 0 || language >= LANGUAGE_ISO.length || LANGUAGE_ISO[language] == null) return LANGUAGE_ISO[0];
        return LANGUAGE_ISO[language];
    }

    /** Local language number of an ISO code: the exact code first, then its main language; -1 if none. */
    public static int getLanguageForIso(String iso) {
        if (iso == null) return -1;
        String wanted = iso.replace('_', '-');
        for (int i = 0; i < LANGUAGE_ISO.length; i++) {
            if (LANGUAGE_ISO[i] != null && LANGUAGE_ISO[i].equalsIgnoreCase(wanted)) return i;
        }
        String fallback = getIsoFallbackForIso(wanted);
        for (int i = 0; i < LANGUAGE_ISO.length; i++) {
            if (LANGUAGE_ISO[i] != null && LANGUAGE_ISO[i].equalsIgnoreCase(fallback)) return i;
        }
        return -1;
    }

    /** The main language of an ISO code: "es-PE" gives "es". */
    public static String getIsoFallbackForIso(String iso) {
        if (iso == null) return null;
        int cut = iso.indexOf('-');
        if (cut < 0) cut = iso.indexOf('_');
        return cut > 0 ? iso.substring(0, cut) : iso;
    }

    public static String getLanguage() {
        return getIsoForLanguage(CURRENT_LANGUAGE);
    }

    public static String getCompanyLanguageIso() {
        return fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG");
    }

    /** The text of a multi-language name: current language, its main language, then the company's. */
    public static String getLanguageFromNameMulti(Map<String, String> nameMulti) {
        if (nameMulti == null) return null;
        String iso = getLanguage();
        String value = nameMulti.get(iso);
        if (!pBasics.isNotNullAndEmpty(value)) value = nameMulti.get(getIsoFallbackForIso(iso));
        if (!pBasics.isNotNullAndEmpty(value)) value = nameMulti.get(getCompanyLanguageIso());
        return value;
    }

    /** Latin script for the current language (the PDF fonts need it); false when support is disabled. */
    public static boolean isLatinLanguage(boolean languageSupport) {
        if (!languageSupport) return true;
        return pBasics.getLanguageKind(CURRENT_LANGUAGE) == pEnum.enumLanguageKind.NotAsian
                && !pBasics.IsLanguageRTL(CURRENT_LANGUAGE) && CURRENT_LANGUAGE != 11;
    }

    public static String getLanguageString(int resourceId) {
        Context c = getContextMain();
        if (c == null) return "";
        return pBasics.debrandString(c.getResources().getString(resourceId), currentPragma, getCURRENT_REGION());
    }

    /** The string resource with that name ("***name" when there is none). */
    public static String getMasterLanguageString(String name) {
        Context c = getContextMain();
        if (c == null || name == null) return "***" + name;
        int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
        if (id == 0) return "***" + name;
        return pBasics.debrandString(c.getResources().getString(id), currentPragma, getCURRENT_REGION());
    }

    /** The string resource with that name in the given local language. */
    public static String getMasterLanguageString(String name, int language) {
        Context c = getContextMain();
        if (c == null || name == null) return "***" + name;
        int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
        if (id == 0) return "***" + name;
        Configuration conf = new Configuration(c.getResources().getConfiguration());
        conf.setLocale(Locale.forLanguageTag(getIsoForLanguage(language)));
        Context localized = c.createConfigurationContext(conf);
        return pBasics.debrandString(localized.getResources().getString(id), currentPragma, getCURRENT_REGION());
    }

    public static int getMasterDrawableId(String name) {
        Context c = getContextMain();
        if (c == null) return 0;
        return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }
    //endregion

    //region region and configuration
    public static String getCURRENT_REGION() {
        return fpRegionData.getSelectedRegion();
    }

    public static String getCurrentRegion() {
        return getCURRENT_REGION();
    }

    /** A "S" flag of the selected region's configuration. */
    public static boolean getRegionConfigBoolean(String key) {
        return fpRegionData.getConfigBoolean(getCURRENT_REGION(), key);
    }

    /** Asked to the pos layer, which knows the rules of each region. */
    public static boolean isConfigurationEnabledForCurrentRegion(String key) {
        return regionalConfigurationCallback != null && regionalConfigurationCallback.isEnabled(key);
    }

    public static boolean getDATABASE_BINDED() { return DATABASE_BINDED; }
    public static void setDATABASE_BINDED(boolean value) { DATABASE_BINDED = value; }
    public static boolean getIS_CLOUD_ALREADY_CHECKED() { return IS_CLOUD_ALREADY_CHECKED; }
    public static void setIS_CLOUD_ALREADY_CHECKED(boolean value) { IS_CLOUD_ALREADY_CHECKED = value; }
    public static boolean getGRAPHIC_PREVIEW() { return DATABASE_BINDED && fpConfigData.isGraphicPreviewEnabled(); }

    public static boolean isFiscalizeParamsActive() { return fpConfigData.isFiscalModuleEnabled(); }
    public static boolean isFiscalizeParamsSecondaryTerminalActive() {
        return isFiscalizeParamsActive() && fpConfigData.isStoreFiscalizationModuleEnabled();
    }
    public static boolean isFiscalizeTicketOnCloudEnabled() { return fpConfigData.isStoreFiscalizationModuleEnabled(); }
    public static boolean isVerifactu() { return isFiscalizeParamsActive() && getRegionConfigBoolean("VERIFACTU"); }
    public static boolean isSendTicketToCloudEnabled() {
        return fpConfigData.isDevSendReceiptsToCloudEnabled() || isFiscalizeTicketOnCloudEnabled();
    }

    public static String getCurrentTimeZoneId() { return TimeZone.getDefault().getID(); }

    /** Offset of the current time zone from UTC, in minutes. */
    public static int getCurrentTimeZoneDisplacement() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static void setMCaducarInformado(boolean value) { mCaducarInformado = value; }
    public static void setMBelgiumFiscalSerialNumber(String value) { mBelgiumFiscalSerialNumber = value; }
    public static String getVivaWalletApiKey() { return vivaWalletApiKey; }
    public static String getVivaWalletSecret() { return vivaWalletSecret; }
    public static String getIngenicoPaymentServiceUri() { return ingenicoPaymentServiceUri; }
    public static String getIngenicoApiKey() { return ingenicoApiKey; }
    public static String getIngenicoIntegratorServiceUri() { return ingenicoIntegratorServiceUri; }
    public static String getIngenicoIntegratorApiKey() { return ingenicoIntegratorApiKey; }

    /** Receipts the licence allows in a period, or -1 when it sets no limit (no provider registered). */
    public static int getMaxTicket() { return ticketLimitProvider != null ? ticketLimitProvider.getMaxTicket() : -1; }
    //endregion

    //region user
    public static String getCurrentUser() { return currentUser; }
    public static void setCurrentUser(String value) { currentUser = value; }
    public static String getCurrentUserCode() { return currentUser; }
    public static String getMCodigoUsuario() { return currentUser == null ? "" : currentUser; }
    /** Whether the user in session works in training mode (set at login with the user). */
    public static boolean getMTrainingUsuario() { return mTrainingUsuario; }
    public static void setMTrainingUsuario(boolean value) { mTrainingUsuario = value; }
    public static Boolean[] getCurrentPermissions() { return currentPermissions; }
    public static void setCurrentPermissions(Boolean[] value) { currentPermissions = value; }

    public static void clearPermissions() {
        if (currentPermissions != null) for (int i = 0; i < currentPermissions.length; i++) currentPermissions[i] = null;
    }
    //endregion

    //region hardware
    public static boolean getHasBluetooth() {
        Context c = getContextMain();
        return c != null && c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public static boolean getHasUsbPorts() {
        Context c = getContextMain();
        return c != null && c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** The CHD board draws graphics on its customer display. */
    public static boolean getIS_CHD_VFD_GRAPHIC() { return pBasics.isCHDROID(); }

    /** The CHD board prints graphics. */
    public static boolean getIS_CHD_PRINTER_GRAPHIC() { return pBasics.isCHDROID(); }

    public static boolean isSelnedexDevice() { return pBasics.isSelnedexPaymentsDevice(); }
    public static String getSelnedexSerial() { return isSelnedexDevice() ? CommonDevices.INSTANCE.getMotherboardId() : null; }
    public static boolean isAeviBased() { return CommonDevices.INSTANCE.isAEVI(); }
    public static String getAeviID() { return CommonDevices.INSTANCE.getAEVISerial(); }

    public static boolean isAdyenLibraryPresent() {
        try {
            Class.forName("com.adyen.library.AdyenLibrary");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    //endregion

    //region requests answered by the pos layer
    public static iPaymentGatewayIntentResultCallback getPaymentGatewayIntentResultCallback() { return paymentGatewayIntentResultCallback; }
    public static iPaymentGatewayIntentResultCallback getPaymentGatewayPrintIntentResultCallback() { return paymentGatewayPrintIntentResultCallback; }

    public static void setScaleVisorFrontCallback(IScaleVisorFrontCallback callback) { scaleVisorFrontCallback = callback; }
    public static IScaleVisorFrontCallback getScaleVisorFrontCallback() { return scaleVisorFrontCallback; }
    public static void setScaleVisorRearCallback(IScaleVisorRearCallback callback) { scaleVisorRearCallback = callback; }
    public static IScaleVisorRearCallback getScaleVisorRearCallback() { return scaleVisorRearCallback; }

    public static void refreshTicketAdapterAndNotify() {
        if (ticketRefreshCallback != null) ticketRefreshCallback.refreshTicketAdapterAndNotify();
    }

    public static void openCashDrawerFiscal() {
        if (cashDrawerFiscalCallback != null) cashDrawerFiscalCallback.openCashDrawerFiscal();
    }

    public static void factoryKDSSendProductionOrderCallback(Object ticket) {
        if (kdsFactory != null) kdsFactory.sendProductionOrder(ticket);
    }

    public static boolean factoryKDSIsSuitable(String deviceCode) {
        return kdsFactory != null && kdsFactory.isSuitable(deviceCode);
    }

    public static boolean isDeviceEnabled(String deviceCode, boolean enabled) {
        return deviceFilter != null ? deviceFilter.isDeviceEnabled(deviceCode, enabled) : enabled;
    }

    public static void firePendingCommits() {
        if (dataServices != null) dataServices.firePendingCommits();
    }

    public static void clearCache() {
        if (dataServices != null) dataServices.clearCache();
    }

    public static void reloadDatabases() {
        if (dataServices != null) dataServices.reloadDatabases();
    }

    public static File GeneratePDF(String title, String path, Object preview, boolean disableLanguageSupport, boolean fitToPage) throws Exception {
        if (pdfGenerator == null) throw new IllegalStateException("No PDF generator registered");
        return pdfGenerator.GeneratePDF(title, path, preview, disableLanguageSupport, fitToPage);
    }
    //endregion

    //region web catalogue
    public static boolean isWebCatalogAccessGranted() {
        return webCatalogProvider != null;
    }

    public static void PerformGetWebCatalog(final String categoryCode, final iWebCatalogResultCallback callback) {
        new Thread(() -> {
            ArrayList<WebCatalogItem> result = null;
            try {
                if (webCatalogProvider != null) result = webCatalogProvider.getCatalog(categoryCode);
            } catch (Exception e) {
                if (isExtendedLog) e.printStackTrace();
            }
            final ArrayList<WebCatalogItem> images = result;
            runOnMain(() -> callback.processFinished(images != null, images != null ? images : new ArrayList<>()));
        }).start();
    }

    public static void PerformGetWebCatalogCategory(final int language, final iWebCatalogCategoryResultCallback callback) {
        new Thread(() -> {
            ArrayList<WebCatalogCategoryItem> result = null;
            try {
                if (webCatalogProvider != null) result = webCatalogProvider.getCategories(language);
            } catch (Exception e) {
                if (isExtendedLog) e.printStackTrace();
            }
            final ArrayList<WebCatalogCategoryItem> categories = result;
            runOnMain(() -> callback.processFinished(categories != null, categories != null ? categories : new ArrayList<>()));
        }).start();
    }

    public static void PerformGetImage(final boolean isglobal, final String id, final iWebImageResultCallback callback) {
        new Thread(() -> {
            WebCatalogItem result = null;
            try {
                if (webCatalogProvider != null) result = webCatalogProvider.getImage(isglobal, id);
            } catch (Exception e) {
                if (isExtendedLog) e.printStackTrace();
            }
            final WebCatalogItem item = result;
            runOnMain(() -> callback.processFinished(item != null, item));
        }).start();
    }

    /** An in-memory cursor (code, name) of the catalogue's categories for the category grid. */
    public static pCursor PerformGetWebCatalogCategoriesDatabase(ArrayList<pCommonClases.ComboBoxData> categories) {
        if (categories == null) return null;
        android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_id", "code", "name"});
        long id = 0;
        for (pCommonClases.ComboBoxData item : categories) cursor.addRow(new Object[]{id++, item.getItemCodigo(), item.getItemText()});
        return new pCursor(new advCursor(cursor, null));
    }

    private static void runOnMain(Runnable r) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
    }
    //endregion
}
