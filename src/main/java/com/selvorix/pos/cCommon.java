package com.selvorix.pos;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceProximity;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpCore;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.process.GetCloudLicenseProperties;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.selvorix.pos.database.cDBRegionsProperties;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * Common functions of the point of sale: language strings and drawables, messages, the user of the
 * session, the region and fiscal engine, the setup state, the demo, licence and beta expiry checks,
 * the proximity reader and integrated scale, and the launch pages of the configuration, reports,
 * documents and daily cash screens.
 */
public class cCommon {

    //region launch pages
    public enum AssistPagesEnum {
        None, Bienvenido, Region, Idiomas, TipoInstalacion, Licencia, LicenciaUpgrade, LicenciasCli, Demo, Modelo,
        InfoEmpresa, Impuestos, Divisas, MediosPago, Tarifas, TarifasSimple, TarifasAvanzadas, Usuarios, UsuariosSimple,
        PasswordAdmin, Articulos, Clasificaciones, ClasificacionesSINO, Diferenciaciones, DiferenciacionesSINO,
        Modificadores, ModificadoresSINO, Packs, PacksSINO, Produccion, ProduccionSINO, OrdenPreparacion,
        OrdenPreparacionSINO, Puestos, ZonasSINO, TiposServicio, TiposTicket, Descuentos, Clientes, Proveedores, Fees,
        Propinas, DispositivosSimple, Parametros, Fiscalization, CloudParams, AndroidServer, EnableDisableCoreServer,
        Terminales, Kiosko, FactoryKDS, PaymentGateway, EdrGateway, SCALE_INTEGRATION, GHOTEL, AMADEUS, AEVI_CLOSE,
        OUT_OF_STOCK, SFTP, Backup, ImportarDatos, ExportarDatos, BorradoVentas, BorradoTotal, CHECK_FOR_BACKUP,
        CHECK_FOR_EXCEL, Comenzar, End;

        /**
         * The value is the ordinal, so inserting or reordering entries changes which page every
         * stored or passed index opens.
         */
        public int value() {
            return ordinal();
        }

        /**
         * The page launched with the given value; None for a value no page has.
         */
        public static AssistPagesEnum getByIndex(int index) {
            // An index out of range gives None instead of an ArrayIndexOutOfBoundsException.
            if (index < 0 || index >= values().length) return None;
            return values()[index];
        }
    }

    public enum InformePagesEnum {
        None, ReportX, ReportZ, ReportZClosed, Tickets, CancelledReceipts, CancelledLines, ElectronicJournal, FiscalSales,
        DailyTax, SalesByProduct, SalesByDepartment, SalesByClassifications, SalesByUser, SalesByCustomer,
        SalesByPaymentMethod, SalesByTax, SalesHourly, SalesComps, MonthlySales, MonthlyEvolution, YearlyEvolution,
        AverageReceipt, Profit, Tips, WorkinWorkout, StoreCredits, CustomersDebts, ReceiptsByCustomer, Customers,
        Products, Families, Suppliers, PriceLevels, PriceLevelsComparison;

        public int value() {
            return ordinal();
        }

        public static InformePagesEnum getByIndex(int index) {
            if (index < 0 || index >= values().length) return None;
            return values()[index];
        }
    }

    public enum DocumentosPagesEnum {
        None, AlbaranesCompra, AlbaranesVenta, PedidosCompra, PropuestasPedido, Inventarios, ListadoStocks,
        StockBajoMinimos, MovimientosStocks, MovimientosStocksDetalle;

        public int value() {
            return ordinal();
        }

        public static DocumentosPagesEnum getByIndex(int index) {
            if (index < 0 || index >= values().length) return None;
            return values()[index];
        }
    }

    public enum CajaPagesEnum {
        None, Caja, Movimientos;

        public int value() {
            return ordinal();
        }

        public static CajaPagesEnum getByIndex(int index) {
            if (index < 0 || index >= values().length) return None;
            return values()[index];
        }
    }

    /**
     * What a card read on the proximity reader does in the sales screens.
     */
    public enum PRXSalesScreenBehavior {
        None, ParkReceipt, TenderReceipt
    }
    //endregion

    //region callbacks
    public interface IPRXReceiver {
        void DataReceived(String data);
    }

    public interface iInformationSyncCallback {
        void completed();
    }

    public interface iPaymentsClosedCallback {
        void closed(boolean closed);
    }

    public interface ICheckFiscalizationLicense {
        void completed(boolean success);
    }

    public interface ICheckInvoicesNumbers {
        void completed(boolean success);
    }

    public interface IWarmUpPaymentDevice {
        void completed();
    }

    public interface OnTicketSavedListener {
        void onTicketSaved(String sSenderCode, String sOURCE, sdTicketHeader header);

        /** A deleted ticket reaches the listener as a saved one without header. */
        default void onTicketDeleted(String sSenderCode, String sOURCE, String caja, Integer ticket) {
            // Listeners that don't override this see a deletion as a save with a null header.
            onTicketSaved(sSenderCode, sOURCE, null);
        }
    }

    public interface IBooleanCallback {
        void onResult(boolean result);
    }

    public interface OnCheckExpiredDemoCallback {
        /**
         * @param demoValid true while the installation may go on (licensed, or a demo within its
         *                  period); false once the demo period is over.
         */
        void ExpiredDemoChecked(boolean demoValid);
    }

    public interface OnCheckLicenseCallback {
        void LicenseChecked();
    }

    public interface IClearNyc1Session {
        void completed(boolean success);
    }
    //endregion

    //region state
    public static String LAST_VALUE_COBRADO = "";
    /**
     * Null until IsStocksAvailable first computes it; after that the value is kept for the life of
     * the process.
     */
    public static Boolean LAST_STOCKS_AVAILABLE = null;
    /**
     * Null means no sync has succeeded yet, so the first PerformInformationSync always syncs.
     */
    public static Date LastCloudParametersSync = null;
    /** Integrated scale of the terminal, when one is configured (InitializeSCADevice). */
    public static fpDeviceScale deviceSCA = null;

    private static Context context = null;
    private static OnCheckExpiredDemoCallback onCheckExpiredDemoCallback = null;
    private static OnCheckLicenseCallback onCheckLicenseCallback = null;
    private static OnTicketSavedListener onTicketSavedListener = null;
    private static fpDeviceProximity devicePRX = null;
    /**
     * Receivers are called on a copy of this list (InitializePRXDevice), so a receiver may remove
     * itself while it is being called.
     */
    private static final ArrayList<IPRXReceiver> prxReceivers = new ArrayList<>();
    private static String prxLastValueReaded = "";
    /**
     * A screen with no entry counts as not cleared.
     */
    private static final HashMap<String, Boolean> clearedScreens = new HashMap<>();

    /** Minutes between two cloud parameter syncs that are not forced. */
    private static final int CLOUD_PARAMETERS_SYNC_MINUTES = 30;
    /** Languages a multi-language setup may hold. */
    private static final int MAX_MULTI_LANGUAGES = 5;

    private static final String PREFS_USER = "USUARIO";
    private static final String PREFS_USER_NAME = "USUARIO_NOMBRE";
    private static final String PREFS_USER_TRAINING = "USUARIO_TRAINING";
    //endregion

    //region language, drawables and messages
    private static Context getContext() {
        // The context given to UpdateContext wins; until one is given, cMainObject's is used.
        if (context != null) return context;
        return cMainObject.INSTANCE.getContext();
    }

    /**
     * The context the common functions and the shared objects work with from now on.
     */
    public static void UpdateContext(Context ctx) {
        // A null context is ignored, and the previous one stays in use everywhere.
        if (ctx == null) return;
        context = ctx;
        cMainObject.INSTANCE.setContext(ctx);
        CommonVariables.INSTANCE.setCurrentContext(ctx);
    }

    public static String getLanguageString(int resourceId) {
        return psCommon.INSTANCE.getLanguageString(resourceId);
    }

    public static String getLanguageString(int resourceId, int language) {
        // The master strings are keyed by resource name, so the id is turned into its entry name
        // first.
        return psCommon.INSTANCE.getMasterLanguageString(getContext().getResources().getResourceEntryName(resourceId), language);
    }

    /**
     * The text of a string resource by its name, or the given text itself when it names none.
     */
    public static String getLanguageString(String key) {
        return psCommon.INSTANCE.getMasterLanguageString(key);
    }

    public static String getLanguageString(String key, int language) {
        return psCommon.INSTANCE.getMasterLanguageString(key, language);
    }

    public static Drawable getDrawable(int resourceId) {
        return ContextCompat.getDrawable(getContext(), resourceId);
    }

    /**
     * PNG bytes of a drawable, as the image columns store them.
     */
    public static byte[] GetDrawableAsByteArray(Drawable drawable) {
        return pBasics.getBytesFromDrawable(drawable);
    }

    public static boolean isNotNullAndEmpty(String value) {
        return pBasics.isNotNullAndEmpty(value);
    }

    public static String getFieldFromDate(Date date) {
        return pBasics.getFieldFromDate(date);
    }

    /**
     * Date and time as the ticket and document rows keep them: "yyyy-MM-dd HH:mm:ss".
     */
    public static String getStringFromDate(Date date) {
        if (date == null) return "";
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // ASCII digits whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static boolean ShowAbstractMessage(Context ctx, pEnum.MessageKind kind, String message, String extendedInfo) {
        return fpGenericCommon.INSTANCE.ShowMessage(kind, message, extendedInfo, ctx);
    }

    public static boolean ShowAbstractMessage(Context ctx, pEnum.MessageKind kind, String message, StackTraceElement[] stackTrace) {
        return fpGenericCommon.INSTANCE.ShowMessage(kind, message, stackTrace, ctx);
    }

    public static boolean ShowAbstractMessageNoModal(Context ctx, pEnum.MessageKind kind, String message, String extendedInfo) {
        return fpGenericCommon.INSTANCE.ShowMessageNoModal(kind, message, extendedInfo, ctx);
    }

    public static boolean ShowAbstractMessage1Button(Context ctx, pEnum.MessageKind kind, String message, String extendedInfo) {
        return fpGenericCommon.INSTANCE.ShowMessageOneButton(kind, message, extendedInfo, ctx);
    }

    /**
     * Shows the message from the main thread, whatever thread asks for it.
     */
    public static void ShowAbstractMessageOnUiThread(final Context ctx, final pEnum.MessageKind kind, final String message, final String extendedInfo) {
        // On the main thread the message is shown at once; from any other thread it is posted and
        // this method returns before it is shown.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShowAbstractMessage(ctx, kind, message, extendedInfo);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> ShowAbstractMessage(ctx, kind, message, extendedInfo));
        }
    }

    public static void ShowAbstractMessageOnUiThread(final Context ctx, final pEnum.MessageKind kind, final String message, final StackTraceElement[] stackTrace) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShowAbstractMessage(ctx, kind, message, stackTrace);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> ShowAbstractMessage(ctx, kind, message, stackTrace));
        }
    }

    /**
     * Removes the toasts the program has queued and not yet shown.
     */
    public static void ClearFPOSTOAST() {
        com.selvorix.components.messages.MessageToast.cancelLastToast();
    }

    /**
     * Registers the lookups the base components use for drawables and language strings.
     */
    public static void InitializeComponentsResourcesCallback() {
        fpCore.setOnMasterResourceCall(new fpCore.OnMasterResourceCall() {
            @Override
            public Drawable onGetDrawable(String sResourceName) {
                Context ctx = getContext();
                int id = ctx.getResources().getIdentifier(sResourceName, "drawable", ctx.getPackageName());
                // getIdentifier returns 0 when no drawable has that name, which gives null rather
                // than a failed lookup.
                return id == 0 ? null : ContextCompat.getDrawable(ctx, id);
            }

            @Override
            public String onGetLanguageString(String sResourceName) {
                return getLanguageString(sResourceName);
            }
        });
        fpGenericCommon.INSTANCE.setOnMasterResourceCall(new fpGenericCommon.OnMasterResourceCall() {
            @Override
            public Drawable onGetDrawable(String target) {
                Context ctx = getContext();
                int id = ctx.getResources().getIdentifier(target, "drawable", ctx.getPackageName());
                return id == 0 ? null : ContextCompat.getDrawable(ctx, id);
            }

            @Override
            public String onGetLanguageString(String target) {
                return getLanguageString(target);
            }
        });
    }
    //endregion

    //region fonts, formats and startup
    /**
     * Loads the typefaces of the screens from the assets (fonts/*.ttf) into cMainObject.
     */
    public static void InitializeFonts() {
        Context ctx = getContext();
        // Without a context nothing is loaded, and the typefaces keep whatever they held before.
        if (ctx == null) return;
        AssetManager assets = ctx.getAssets();
        cMainObject main = cMainObject.INSTANCE;
        main.setTf_b(loadFont(assets, "fonts/Roboto-Bold.ttf", Typeface.DEFAULT_BOLD));
        main.setTf_n(loadFont(assets, "fonts/Roboto-Regular.ttf", Typeface.DEFAULT));
        main.setTf_bi(loadFont(assets, "fonts/Roboto-BoldItalic.ttf", Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)));
        main.setTf_ni(loadFont(assets, "fonts/Roboto-Italic.ttf", Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)));
        main.setTf_pasounico(loadFont(assets, "fonts/RobotoMono-Regular.ttf", Typeface.MONOSPACE));
        main.setTf_Visor_Normal(loadFont(assets, "fonts/RobotoCondensed-Regular.ttf", Typeface.DEFAULT));
        main.setTf_Visor_Bold(loadFont(assets, "fonts/RobotoCondensed-Bold.ttf", Typeface.DEFAULT_BOLD));
        main.setTf_Light(loadFont(assets, "fonts/Roboto-Light.ttf", Typeface.create("sans-serif-light", Typeface.NORMAL)));
        main.setTf_Normal(loadFont(assets, "fonts/Roboto-Regular.ttf", Typeface.DEFAULT));
        main.setTf_Bold(loadFont(assets, "fonts/Roboto-Bold.ttf", Typeface.DEFAULT_BOLD));
    }

    /**
     * A missing or unreadable font asset falls back to the given system typeface instead of
     * failing the startup.
     */
    private static Typeface loadFont(AssetManager assets, String path, Typeface fallback) {
        try {
            return Typeface.createFromAsset(assets, path);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Joins the pos hooks the base layer and the payment exporters call back into.
     */
    public static void InitializeCommonSpecial() {
        InitializeComponentsResourcesCallback();
        initializeExternalPaymentFunctions();
        psCommon.cashDrawerFiscalCallback = new OpenCashDrawerCallback();
        psCommon.regionalConfigurationCallback = new RegionalConfigCallback();
        psCommon.ticketRefreshCallback = new TicketRefreshNotifier();
        psCommon.kdsFactory = new com.selvorix.pos.exporters.kds.KdsFactory();
        psCommon.dataServices = new DataServices();
        com.selvorix.base.common.pIntegratedDisplay.setIntegratedDisplayLink(com.selvorix.pos.devices.pIntegratedDisplayCommon.mIntegratedDisplayLink);
        com.selvorix.base.common.pSecondDisplay.setSecondDisplayLink(new com.selvorix.pos.exporters.seconddisplay.cNetworkDisplayLink());
        psCommon.ticketLimitProvider = com.selvorix.pos.database.cDBTicket::getMaxTicketsPerMonth;
        psCommon.pdfGenerator = (title, path, preview, disableLanguageSupport, fitToPage) -> com.selvorix.pos.components.cGeneratePDF.GeneratePdfFile(
                "", path, (com.selvorix.base.components.viewlib.TemplateManager.TemplatePreview) preview, fitToPage, disableLanguageSupport);
    }

    /**
     * Body of the coroutine that refreshes the pending sales of the embedded server
     * (CommonCoroutineCallback); returns what the suspending refresh returns.
     */
    public static Object runCoroutineTask(CoroutineScope scope, Continuation continuation) {
        return com.selvorix.pos.server.ServerService.Companion.refreshPendingSales(continuation);
    }

    /**
     * The hooks the payment exporters use to print a voucher, to come back to the front after an
     * external payment app and to reach an external payment device.
     */
    public static void initializeExternalPaymentFunctions() {
        cExporterPaymentSkeleton.setPrintVoucher(new VoucherPrintCallback());
        cExporterPaymentSkeleton.setBringAppToFront(new BringAppToFrontCallback());
        cExporterPaymentSkeleton.setExternalDeviceLink(new AdyenExternalDeviceLink());
    }

    /**
     * Decimal formats of units, prices and amounts with the separators of the region (POS decimal
     * symbols), and the currency formats with them.
     */
    public static void InitializeDecimalFormatsWithRegion() {
        initializeDecimalFormats();
        cSequence.initializeCurrency();
    }

    /**
     * The formats that do not depend on the currency; cSequence.initializeCurrency sets the
     * currency ones.
     */
    static void initializeDecimalFormats() {
        cMainObject main = cMainObject.INSTANCE;
        java.text.DecimalFormatSymbols symbols = psCommon.INSTANCE.getPosDecimalFormatSymbols();
        // "#,##0.00" groups thousands and keeps two decimals: with US symbols 1234.5 gives
        // "1,234.50". The separators come from the region's symbols.
        main.setUFormat(new DecimalFormat("#,##0.00", symbols));
        main.setUndFormat(new DecimalFormat("#,##0.###", symbols));
        // "0.###" has no grouping and drops trailing zeros: 2.50 gives "2.5", and 1234 gives
        // "1234".
        main.setUodFormat(new DecimalFormat("0.###", symbols));
        main.setIFormat(new DecimalFormat("#,##0", symbols));
        main.setUnidadesFormat(new DecimalFormat("#,##0.###", symbols));
        main.setPercentFormat(new DecimalFormat("#,##0.00", symbols));
        // "00" pads to two digits, so 7 gives "07".
        main.setHourFormat(new DecimalFormat("00", symbols));
    }

    public static String GetVersion() {
        try {
            Context ctx = getContext();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // versionName may be null, which is returned as "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int GetBuild() {
        try {
            Context ctx = getContext();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whether the word "Version" goes before the number in the given language; languages that
     * write it after the number (East Asian, Turkish, Hungarian, right to left ones) do not.
     */
    public static boolean isVersionBeforeBuild(String language) {
        // With no language given, the word goes before the number.
        if (language == null) return true;
        // Locale.ROOT keeps the lowercasing independent of the device locale, so "TR" still
        // matches under a Turkish locale. "iw" is the legacy code Java gives for Hebrew, so it is
        // listed next to "he".
        switch (language.toLowerCase(Locale.ROOT)) {
            case "zh":
            case "ja":
            case "ko":
            case "tr":
            case "hu":
            case "ar":
            case "he":
            case "iw":
            case "fa":
                return false;
            default:
                return true;
        }
    }

    /**
     * Updater channel of the edition: its file prefix, or the app code when it has none.
     */
    public static String GetFlavourUpdater() {
        // An edition with an empty file prefix uses its app code as the channel.
        if (pBasics.isNotNullAndEmpty(psCommon.currentPragma.filePrefix)) return psCommon.currentPragma.filePrefix;
        return psCommon.currentPragma.appCode;
    }

    /**
     * The default sales page of the licence (its ROYALSALESWEB property for the region), used
     * where the edition sets no page of its own.
     */
    public static String GetSalesWebsite() {
        if (IsRegionUsaAllCountry()) return GetSalesWebsiteForced(fpConfigData.getRoyalSalesWebUsa());
        return GetSalesWebsiteForced(fpConfigData.getRoyalSalesWebNoUsa());
    }

    /**
     * The sales page of the given address with the terminal's licence and hardware as parameters.
     */
    public static String GetSalesWebsiteForced(String url) {
        // An empty address gives "" rather than a bare parameter string.
        if (!pBasics.isNotNullAndEmpty(url)) return "";
        // An address that already has a query gets "&", otherwise "?". The licence and hardware id
        // are URI-encoded.
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "license=" + android.net.Uri.encode(cLicenseManager.getLicense()) + "&hwid=" + android.net.Uri.encode(cLicenseManager.getHWID());
    }
    //endregion

    //region user
    /**
     * Copies the user of the session (cMainObject) to the base layer and keeps it so RecoverUser
     * can restore it.
     */
    public static void ReplicateUser() {
        cMainObject main = cMainObject.INSTANCE;
        psCommon.INSTANCE.setCurrentUser(main.getUSUARIO());
        Context ctx = getContext();
        if (ctx == null) return;
        // The base layer gets the user even without a context; only the saving for RecoverUser
        // needs one.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putString(PREFS_USER, main.getUSUARIO());
        editor.putString(PREFS_USER_NAME, main.getUSUARIO_NOMBRE());
        editor.putBoolean(PREFS_USER_TRAINING, main.getTRAINING());
        // commit writes synchronously, so the user is already stored if the process is killed
        // right after.
        editor.commit();
    }

    /**
     * Restores the user kept by ReplicateUser (after the program was restarted).
     */
    public static void RecoverUser() {
        Context ctx = getContext();
        if (ctx == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String user = prefs.getString(PREFS_USER, "");
        // When nothing was kept, the current user is left as it is.
        if (!pBasics.isNotNullAndEmpty(user)) return;
        cMainObject main = cMainObject.INSTANCE;
        main.setUSUARIO(user);
        main.setUSUARIO_NOMBRE(prefs.getString(PREFS_USER_NAME, ""));
        main.setTRAINING(prefs.getBoolean(PREFS_USER_TRAINING, false));
        // This passes the restored user to the base layer and stores it again.
        ReplicateUser();
    }

    public static void ClearUser() {
        cMainObject main = cMainObject.INSTANCE;
        main.setUSUARIO("");
        main.setUSUARIO_NOMBRE("");
        main.setUSUARIO_FOTO(null);
        main.setTRAINING(false);
        ReplicateUser();
    }

    /**
     * The ADMIN user of a new installation gets the admin password of the edition (its pragma
     * dictionary entry ADMINPWD), when the edition has one and the user has none yet.
     */
    public static void SetAdminPwdPerFlavour() {
        String password = null;
        // The loop does not stop at the first match, so the last ADMINPWD entry wins.
        for (com.selvorix.base.common.pPragma.dictionary entry : psCommon.currentPragma.dictionaries) {
            if (pBasics.isEquals(entry.key, "ADMINPWD")) password = entry.value;
        }
        if (!pBasics.isNotNullAndEmpty(password)) return;
        fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", "SELECT * FROM ts_Usuarios WHERE Codigo = 'ADMIN'");
        try {
            Cursor c = ds.getCursor() == null ? null : ds.getCursor().getCursor();
            if (c != null && c.moveToFirst()) {
                int column = c.getColumnIndex("Password");
                // The password is written only when the column exists and is empty, so an ADMIN
                // password already set is never overwritten.
                if (column >= 0 && !pBasics.isNotNullAndEmpty(c.getString(column))) {
                    ContentValues values = new ContentValues();
                    values.put("Password", password);
                    ds.modify("ts_Usuarios", values, "Codigo = ?", new String[]{"ADMIN"});
                }
            }
        } finally {
            // The data source is closed and destroyed even when reading the cursor throws.
            ds.closeDataConnection();
            ds.destroy();
        }
    }
    //endregion

    //region screens cleared
    public static void SetCleared(String screen, boolean cleared) {
        clearedScreens.put(screen, cleared);
    }

    public static boolean IsCleared(String screen) {
        Boolean cleared = clearedScreens.get(screen);
        return cleared != null && cleared;
    }

    /**
     * Marks every screen seen so far as cleared (after the data was cleared), so each reloads.
     */
    public static void ClearAllCleared() {
        // Only screens already in the map are marked. It iterates a copy of the keys, and a screen
        // never set still reads as not cleared.
        for (String screen : new ArrayList<>(clearedScreens.keySet())) clearedScreens.put(screen, true);
    }
    //endregion

    //region region and language
    /**
     * Region codes whose country is known from the region data of the program itself, for
     * installations whose region was chosen before its country was kept (CLNT/REGION_ISO).
     */
    private static final HashMap<String, String> REGION_COUNTRIES = new HashMap<String, String>() {{
        put("1", "ES");
        put("2", "ES");
        put("18", "BE");
        put("25", "HN");
        put("38", "CL");
        put("48", "VE");
    }};

    public static String GetRegion() {
        return fpConfigData.getConfig("CLNT", "REGION");
    }

    /**
     * Country (ISO 3166) of the region of the installation.
     */
    public static String GetRegionCountry() {
        String iso = fpConfigData.getConfig("CLNT", "REGION_ISO");
        // A stored ISO code wins, uppercased. Otherwise the region code is looked up in the table,
        // and "" means the country is unknown.
        if (pBasics.isNotNullAndEmpty(iso)) return iso.toUpperCase(Locale.ROOT);
        String country = REGION_COUNTRIES.get(GetRegion());
        return country == null ? "" : country;
    }

    private static boolean isRegionCountry(String country) {
        return pBasics.isEquals(GetRegionCountry(), country);
    }

    public static boolean IsRegionSpain() { return isRegionCountry("ES"); }
    public static boolean IsRegionPeru() { return isRegionCountry("PE"); }
    public static boolean IsRegionBelgica() { return isRegionCountry("BE"); }
    public static boolean IsRegionGermany() { return isRegionCountry("DE"); }
    public static boolean IsRegionPanama() { return isRegionCountry("PA"); }
    public static boolean IsRegionCostaRica() { return isRegionCountry("CR"); }
    public static boolean IsRegionKenya() { return isRegionCountry("KE"); }
    public static boolean IsRegionVenezuela() { return isRegionCountry("VE"); }
    public static boolean IsRegionHonduras() { return isRegionCountry("HN"); }
    public static boolean IsRegionUsaAllCountry() { return isRegionCountry("US"); }

    /**
     * A regional option (t0_Parametros of the region) that is switched on.
     */
    public static boolean isRegionEnabled(String key) {
        return fpRegionData.getConfigBoolean(key);
    }

    /**
     * Makes the stored region the one the base layer and the region parameters work with.
     */
    public static void ReplicateRegionFromDBToProvider() {
        String region = GetRegion();
        // A null region becomes "", so the base layer is never given null.
        if (region == null) region = "";
        // The old region data is cleared before the new region is selected, so no parameters of
        // the previous region remain.
        fpRegionData.clearRegionData();
        fpRegionData.setSelectedRegion(region);
        CommonVariables.INSTANCE.setCurrentRegion(region);
    }

    /**
     * Language id of the program: the one chosen (IDIOMA in the preferences languagedef, as pLanguage keeps it), else the device's.
     */
    public static int GetIdioma() {
        Context ctx = getContext();
        if (ctx == null) return GetIdiomaFromDevice();
        SharedPreferences prefs = ctx.getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        // Only a stored choice is used; without one the device language is used.
        if (prefs.contains("IDIOMA")) return prefs.getInt("IDIOMA", GetIdiomaFromDevice());
        return GetIdiomaFromDevice();
    }

    public static int GetKioskIdioma() {
        Context ctx = getContext();
        if (ctx == null) return GetIdioma();
        SharedPreferences prefs = ctx.getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        // Without a kiosk language of its own, the kiosk follows the program language.
        if (prefs.contains("IDIOMAKIOSK")) return prefs.getInt("IDIOMAKIOSK", GetIdioma());
        return GetIdioma();
    }

    public static int GetIdiomaFromDevice() {
        return psCommon.INSTANCE.getLanguageForIso(Locale.getDefault().getLanguage());
    }

    public static boolean isMultiLanguageEnabled() {
        // Either the licence property or the client setting "S" turns it on.
        return fpConfigData.isLicensePropertyEnabled("MULTILANGUAGE") || pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "MULTIIDIOMA"));
    }

    public static int getMaxMultiLanguages() {
        return MAX_MULTI_LANGUAGES;
    }
    //endregion

    //region fiscal engine
    /**
     * The fiscal engine the region of the installation uses.
     */
    public static cCore.FISCAL_ENGINES getAvailableFiscalEngine() {
        // The first matching country wins. A region with no engine listed gives None.
        if (IsRegionBelgica()) return cCore.FISCAL_ENGINES.Belgium;
        if (IsRegionPeru()) return cCore.FISCAL_ENGINES.Peru;
        if (IsRegionCostaRica()) return cCore.FISCAL_ENGINES.CostaRica;
        if (isRegionCountry("CL")) return cCore.FISCAL_ENGINES.Chile;
        if (IsRegionPanama()) return cCore.FISCAL_ENGINES.FiscalPanama;
        if (IsRegionGermany()) return cCore.FISCAL_ENGINES.Germany;
        if (IsRegionHonduras()) return cCore.FISCAL_ENGINES.Honduras;
        if (isRegionCountry("CO")) return cCore.FISCAL_ENGINES.Colombia;
        if (IsRegionVenezuela()) return cCore.FISCAL_ENGINES.Venezuela;
        if (IsRegionSpain()) {
            // In Spain Verifactu comes before TBAI; without either of them Spain has no engine.
            if (psCommon.INSTANCE.isVerifactu()) return cCore.FISCAL_ENGINES.Verifactu;
            if (pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "FSC_TBAI"))) return cCore.FISCAL_ENGINES.TBAI;
        }
        return cCore.FISCAL_ENGINES.None;
    }

    /**
     * The fiscal engine in use: the region's, when the fiscal module of the licence is on.
     */
    public static cCore.FISCAL_ENGINES getFiscalEngine() {
        // With neither fiscal module licensed the result is None, even in a region that has an
        // engine.
        if (!fpConfigData.isFiscalModuleEnabled() && !fpConfigData.isStoreFiscalizationModuleEnabled()) return cCore.FISCAL_ENGINES.None;
        return getAvailableFiscalEngine();
    }

    /**
     * The fiscal engine the tickets are signed with: the one in use (getFiscalEngine), Belgium's
     * fiscal box too.
     */
    public static cCore.FISCAL_ENGINES getFiscalEngineInternal() {
        return getFiscalEngine();
    }

    public static boolean isFiscalEngineParameterizableOnMain() {
        // Any region engine can be set up on the main edition, and never on a CLI one.
        return getAvailableFiscalEngine() != cCore.FISCAL_ENGINES.None && !psCommon.currentPragma.isCli;
    }

    public static boolean isFiscalEngineParameterizableOnCli() {
        switch (getAvailableFiscalEngine()) {
            case Belgium:
            case FiscalPanama:
            case VMAX:
            case BematechPanama:
            case HKA:
                return psCommon.currentPragma.isCli;
            default:
                return false;
        }
    }

    /**
     * The fiscal module of the licence covers the region's engine: with it (or no engine) the
     * callback gets true; without it the user is told and the callback gets false, after the
     * message is closed; with exitOnFailure the flow ends there and the callback gets nothing.
     * Belgium's fiscal box is one of the engines (getFiscalEngine).
     */
    public static void checkFiscalizationLicense(Context ctx, boolean showMessage, boolean exitOnFailure, ICheckFiscalizationLicense callback) {
        cCore.FISCAL_ENGINES engine = getAvailableFiscalEngine();
        // A region without an engine counts as licensed.
        boolean licensed = engine == cCore.FISCAL_ENGINES.None
                || fpConfigData.isFiscalModuleEnabled()
                || fpConfigData.isStoreFiscalizationModuleEnabled();
        if (licensed) {
            // Success is posted to the main looper, so the callback runs after this method returns
            // even when it is called from the main thread.
            new Handler(Looper.getMainLooper()).post(new FiscalizationLicenseSuccessRunnable(callback));
            return;
        }
        if (showMessage) {
            pMessage.ShowMessage(ctx, getLanguageString(R.string.Informacion_al_usuario), getLanguageString("FISCAL_MODULE_NOT_LICENSED"), pEnum.MessageKind.Alert, () -> {
                // With exitOnFailure the callback is never called: the flow ends at the message.
                if (!exitOnFailure) new Handler(Looper.getMainLooper()).post(new FiscalizationLicenseFailureRunnable(callback));
            });
        } else if (!exitOnFailure) {
            new Handler(Looper.getMainLooper()).post(new FiscalizationLicenseFailureRunnable(callback));
        }
    }

    /**
     * Before selling, the invoice series of the fiscal engine must have their numbering (the
     * ticket kinds with a series); the callback gets whether it is so.
     */
    public static void checkInvoicesNumbers(Context ctx, ICheckInvoicesNumbers callback) {
        boolean ok = true;
        if (getFiscalEngine() != cCore.FISCAL_ENGINES.None) {
            // Only an active ticket kind is required; when the engine is None the check passes.
            ok = countRows("SELECT count(*) FROM tm_TiposTicket WHERE Estado = 'A'") > 0;
            if (!ok) pMessage.ShowMessage(ctx, getLanguageString(R.string.Informacion_al_usuario), getLanguageString("INVOICE_NUMBERS_MISSING"), pEnum.MessageKind.Alert);
        }
        // The callback is optional, and it runs right after the message is started, not after it
        // is closed.
        if (callback != null) callback.completed(ok);
    }
    //endregion

    //region setup state
    private static int countRows(String query) {
        fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", query);
        try {
            // No cursor, no row, or any exception counts as 0, so the "created" checks read as
            // false when the query fails.
            if (ds.getCursor() == null) return 0;
            Cursor c = ds.getCursor().getCursor();
            if (c == null || !c.moveToFirst()) return 0;
            return c.getInt(0);
        } catch (Exception e) {
            return 0;
        } finally {
            ds.closeDataConnection();
            ds.destroy();
        }
    }

    /**
     * The setup wizard was finished on this terminal.
     */
    public static boolean IsAsistenteFinalizado() {
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "ASISTENTEFINALIZADO"));
    }

    /**
     * The terminal is set up: the wizard was finished, and a region and an installation kind were
     * chosen.
     */
    public static boolean IsConfigured() {
        if (!IsAsistenteFinalizado()) return false;
        if (!pBasics.isNotNullAndEmpty(GetRegion())) return false;
        return pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA", "TIPOINSTALACION"));
    }

    public static boolean isDivisasCreated() { return countRows("SELECT count(*) FROM tm_Divisas") > 0; }
    public static boolean isMediosPagoCreated() { return countRows("SELECT count(*) FROM tm_MediosPago") > 0; }
    public static boolean isTaxesPrecreated() { return countRows("SELECT count(*) FROM tm_Impuestos") > 0; }
    public static boolean isTarifasCreated() { return countRows("SELECT count(*) FROM tm_Tarifas") > 0; }
    public static boolean isSalesPriceLevelsCreated() { return countRows("SELECT count(*) FROM tm_Tarifas") > 0; }
    /**
     * At least two price levels of Tipo '1' are required; is3SalesTarifasCreated asks for three.
     */
    public static boolean is2SalesTarifasCreated() { return countRows("SELECT count(*) FROM tm_Tarifas WHERE Tipo = '1'") >= 2; }
    public static boolean is3SalesTarifasCreated() { return countRows("SELECT count(*) FROM tm_Tarifas WHERE Tipo = '1'") >= 3; }
    public static boolean is2PuestosCreated() { return countRows("SELECT count(*) FROM tm_PuestosConsumo") >= 2; }

    /**
     * Users besides the administrator exist.
     */
    public static boolean isUsersCreated() {
        return countRows("SELECT count(*) FROM ts_Usuarios WHERE Codigo <> 'ADMIN'") > 0;
    }

    /**
     * Tables are forced in the sales flow (CLNT/FORZARMESASINO) unless the scale model is on; "S"
     * or "N".
     */
    public static String getForzarMesasWithAutoRecover() {
        // The scale model always gives "N", whatever the client setting is.
        if (fpConfigData.isScaleModelEnabled()) return "N";
        // Any value other than "S", including none, gives "N".
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "FORZARMESASINO")) ? "S" : "N";
    }

    public static boolean IsPrintingForced() {
        return fpRegionData.getConfigBoolean("ALWAYS_PRINT");
    }

    public static boolean IsDocumentsEnabled() {
        return !psCommon.currentPragma.isKiosk && !psCommon.currentPragma.isCli;
    }

    public static boolean IsStocksAvailable() {
        if (LAST_STOCKS_AVAILABLE == null) {
            // Computed once per process, so a licence change after the first call is not seen
            // until LAST_STOCKS_AVAILABLE is reset to null.
            LAST_STOCKS_AVAILABLE = !cLicenseManager.isLicenseCore() || cLicenseManager.isCoreStocksUpgrade();
        }
        return LAST_STOCKS_AVAILABLE;
    }

    public static boolean IsEnrollmentEnabled() {
        return cMainObject.INSTANCE.getEnrollment_Active() && !psCommon.currentPragma.isCli;
    }

    public static boolean IsEnabledExportingReceiptsJson() {
        return pBasics.isEquals("A", fpConfigData.getConfig("CLNT", "EXP_JSON_ESTADO"));
    }

    public static boolean IsEnabledExportingReceiptsJsonSFTP() {
        return IsEnabledExportingReceiptsJson() && pBasics.isEquals("A", fpConfigData.getConfig("CLNT", "EXP_JSON_SFTP_ESTADO"));
    }

    public static boolean IsEnabledExportingReceiptsJsonSFTPAuto() {
        return IsEnabledExportingReceiptsJsonSFTP() && pBasics.isEquals("A", fpConfigData.getConfig("CLNT", "EXP_JSON_SFTP_MODO"));
    }

    /**
     * A core licence limits the users and tables of the terminal; beyond them only the
     * configuration stays open. With showMessage the user is told.
     */
    public static boolean isCoreLimitationExceeded(boolean showMessage) {
        if (!cLicenseManager.isLicenseCore()) return false;
        // A core licence with the database upgrade has no limits.
        if (cLicenseManager.isCoreDatabaseUpgrade()) return false;
        // The limits are more than 2 users besides ADMIN, or more than 10 tables. For example, 3
        // users exceed them, and exactly 10 tables do not.
        boolean exceeded = countRows("SELECT count(*) FROM ts_Usuarios WHERE Codigo <> 'ADMIN'") > 2
                || countRows("SELECT count(*) FROM tm_PuestosConsumo") > 10;
        if (exceeded && showMessage) {
            ShowAbstractMessageNoModal(getContext(), pEnum.MessageKind.Alert, getLanguageString("CORE_LIMITATION_EXCEEDED"), "");
        }
        return exceeded;
    }

    public static boolean IsSuitableForDemo() {
        return !psCommon.currentPragma.noDemoForced && !psCommon.currentPragma.isCli;
    }

    public static boolean IsSuitableForUpgrade() {
        // && binds tighter than ||, so a ONE licence is suitable whatever the demo, CLI and
        // perpetual conditions say.
        return !cLicenseManager.isDemo() && !psCommon.currentPragma.isCli && !cLicenseManager.isLicensePerpetual()
                || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.ONE;
    }

    public static boolean IsSuitableForCliLicenses() {
        return !cLicenseManager.isDemo() && cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER;
    }
    //endregion

    //region demo, licence and beta expiry
    public static void setOnCheckExpiredDemoCallback(OnCheckExpiredDemoCallback callback) {
        onCheckExpiredDemoCallback = callback;
    }

    public static void removeOnCheckExpiredDemoCallback() {
        onCheckExpiredDemoCallback = null;
    }

    public static void setOnCheckLicenseCallback(OnCheckLicenseCallback callback) {
        onCheckLicenseCallback = callback;
    }

    public static void removeOnCheckLicenseCallback() {
        onCheckLicenseCallback = null;
    }

    /**
     * The demo is over when the edition's period (validUntil) has passed, or when the installation
     * has no licence of its own (unlicensed or a demo licence) and the edition may not run as a
     * demo (IsSuitableForDemo); demo-only editions run while their period lasts.
     */
    private static boolean isDemoExpired() {
        Calendar validUntil = psCommon.currentPragma.validUntil;
        // A passed validUntil ends the program even for a licensed installation.
        if (validUntil != null && Calendar.getInstance().after(validUntil)) return true;
        if (!cLicenseManager.isDemo()) return false;
        // Demo-only editions are limited only by validUntil, checked above.
        if (psCommon.currentPragma.onlyDemo) return false;
        return !IsSuitableForDemo();
    }

    /**
     * Reports through the OnCheckExpiredDemoCallback whether the installation may go on (see
     * isDemoExpired). The first check of a process also keeps cMainObject's demo state and, for a
     * demo, the end of its period.
     */
    public static void CheckExpireDemo(Context ctx, boolean firstCheck) {
        boolean expired = isDemoExpired();
        if (firstCheck) {
            cMainObject.INSTANCE.setDemo(cLicenseManager.isDemo());
            Calendar validUntil = psCommon.currentPragma.validUntil;
            cMainObject.INSTANCE.setDemoFinish(validUntil == null ? null : validUntil.getTime());
        }
        // cCore's demo state follows the licence on every check, while cMainObject's is set only
        // on the first one.
        cCore.INSTANCE.setDemo(cLicenseManager.isDemo());
        // Without a registered callback the result is dropped.
        if (onCheckExpiredDemoCallback != null) onCheckExpiredDemoCallback.ExpiredDemoChecked(!expired);
    }

    /**
     * A renewable licence (SAAS, INICIAL, EXPIRATION) whose period ended more than GRACE_PERIOD
     * days ago stops the program; within the grace days the user is warned. Other licences, and
     * licences in their period, pass. Without silent the end of the period is announced in its
     * last days too. The OnCheckLicenseCallback is told when the program goes on.
     */
    public static void CheckExpireLicense(final Context ctx, boolean silent) {
        boolean renewable = false;
        if (!cLicenseManager.isDemo() && !cLicenseManager.isLicensePerpetual()) {
            switch (cLicenseManager.getLicensePersistence()) {
                case SAAS:
                case INICIAL:
                case EXPIRATION:
                    renewable = true;
                    break;
                default:
                    break;
            }
        }
        if (renewable) {
            int days = cLicenseManager.getMontlyDaysUntilEnd();
            // Below GRACE_PERIOD days the closing of the message kills the process, and the
            // licence callback is never called.
            if (days < cLicenseManager.GRACE_PERIOD) {
                pMessage.ShowMessage(ctx, getLanguageString(R.string.Informacion_al_usuario), getLanguageString("LICENSE_EXPIRED"), pEnum.MessageKind.Error,
                        () -> android.os.Process.killProcess(android.os.Process.myPid()));
                return;
            }
            // A negative count, within the grace days, is warned about even when silent. Without
            // silent, 0 to 5 days left warn too: 3 days shows "LICENSE_EXPIRING (3)".
            if (days < 0 || (!silent && days <= 5)) {
                String message = getLanguageString("LICENSE_EXPIRING") + " (" + days + ")";
                pMessage.ShowMessage(ctx, getLanguageString(R.string.Informacion_al_usuario), message, pEnum.MessageKind.Alert, () -> {
                    // Here the program goes on only after the warning has been closed.
                    if (onCheckLicenseCallback != null) onCheckLicenseCallback.LicenseChecked();
                });
                return;
            }
        }
        if (onCheckLicenseCallback != null) onCheckLicenseCallback.LicenseChecked();
    }

    /**
     * Beta editions run until their date (validUntil); after it the user is told and the callback
     * gets false.
     */
    public static void CheckExpireBeta(Context ctx, IBooleanCallback callback) {
        Calendar validUntil = psCommon.currentPragma.validUntil;
        // Non-beta editions, and betas without a date, pass whatever the date.
        if (psCommon.currentPragma.isBeta && validUntil != null && Calendar.getInstance().after(validUntil)) {
            pMessage.ShowMessage(ctx, getLanguageString(R.string.Informacion_al_usuario), getLanguageString("BETA_EXPIRED"), pEnum.MessageKind.Error, () -> {
                if (callback != null) callback.onResult(false);
            });
            return;
        }
        if (callback != null) callback.onResult(true);
    }
    //endregion

    //region cloud
    /**
     * Syncs the company licence properties from the cloud, and the region properties (then the
     * allergens, RegionsPropertiesSyncCallback): when forced, or when the last sync is older than
     * CLOUD_PARAMETERS_SYNC_MINUTES. The callback is told when the licence properties end (also
     * when no sync was needed).
     */
    public static void PerformInformationSync(boolean force, iInformationSyncCallback callback, boolean isLinkCommand) {
        if (!force && LastCloudParametersSync != null) {
            // Integer minutes: a sync 29 min 59 s ago counts as 29 and is skipped, while one 30
            // minutes ago syncs again.
            long minutes = (System.currentTimeMillis() - LastCloudParametersSync.getTime()) / 60000L;
            if (minutes < CLOUD_PARAMETERS_SYNC_MINUTES) {
                // When no sync is needed the callback is still told, at once.
                if (callback != null) callback.completed();
                return;
            }
        }
        // The region sync is started without waiting for it; the callback follows only the licence
        // properties.
        cDBRegionsProperties.sync(force, new RegionsPropertiesSyncCallback());
        GetCloudLicenseProperties.getProperties(isLinkCommand, success -> {
            // Only a successful sync moves the time, so a failed one is retried on the next call.
            if (success) LastCloudParametersSync = new Date();
            if (callback != null) callback.completed();
        });
    }
    //endregion

    //region tickets
    public static void setOnTicketListener(OnTicketSavedListener listener) {
        onTicketSavedListener = listener;
    }

    public static void RefreshTicketSaved(String senderCode, String source, sdTicketHeader header) {
        if (onTicketSavedListener != null) onTicketSavedListener.onTicketSaved(senderCode, source, header);
    }

    public static void RefreshTicketDeleted(String senderCode, String source, String caja, Integer ticket) {
        if (onTicketSavedListener != null) onTicketSavedListener.onTicketDeleted(senderCode, source, caja, ticket);
    }

    /**
     * Lets the pending tickets of the sales screens follow the embedded server's socket.
     */
    public static void initializeServerSocketsCallback() {
        // An existing notifier is kept; one is created only when none is set.
        if (psCommon.ticketRefreshCallback == null) psCommon.ticketRefreshCallback = new TicketRefreshNotifier();
        com.selvorix.pos.commons.persistence.cTicketsPending.INSTANCE.checkForStaticObjects();
    }
    //endregion

    //region devices
    /**
     * Opens the proximity reader configured for this terminal (PRX), when there is one, and
     * reads it: every card read goes to the receivers added with AddPRXDeviceCallback.
     */
    public static void InitializePRXDevice() {
        // Any reader already open is closed and its last value is reset before the configuration
        // is read again, so a reader that was removed is left closed.
        if (devicePRX != null) devicePRX.CloseAsync();
        devicePRX = null;
        prxLastValueReaded = "";
        if (!dDevices.isDeviceProximityConfigured()) return;
        devicePRX = dDevices.loadDeviceProximity();
        if (devicePRX == null) return;
        // Each card read is handed, on the main thread, to the screens listening to the reader
        devicePRX.setOnSerialReceiverListener(data -> {
            // The value is trimmed and null becomes "", so GetPRXLastValueReaded never returns
            // null.
            prxLastValueReaded = data == null ? "" : data.trim();
            for (IPRXReceiver receiver : new ArrayList<>(prxReceivers)) receiver.DataReceived(prxLastValueReaded);
        });
        devicePRX.InitAsync();
    }

    public static boolean IsPRXDeviceConfigured() {
        // The reader is opened lazily, and only once the database is bound, since its
        // configuration is read from it.
        if (devicePRX == null && psCommon.INSTANCE.getDATABASE_BINDED() && dDevices.isDeviceProximityConfigured()) InitializePRXDevice();
        return devicePRX != null;
    }

    public static boolean IsPRXDallas() {
        // The first check also opens the reader, so devicePRX is not null when IsDallas is called.
        return IsPRXDeviceConfigured() && devicePRX.IsDallas();
    }

    public static String GetPRXEmptySequence() {
        if (!IsPRXDeviceConfigured()) return "";
        return devicePRX.GetEmptySequence();
    }

    public static String GetPRXLastValueReaded() {
        return prxLastValueReaded;
    }

    public static void AddPRXDeviceCallback(IPRXReceiver receiver) {
        // A null receiver or one already added is ignored, so each is called once per read.
        if (receiver != null && !prxReceivers.contains(receiver)) prxReceivers.add(receiver);
    }

    public static void RemovePRXDeviceCallback(IPRXReceiver receiver) {
        prxReceivers.remove(receiver);
    }

    /**
     * What a card read does in the sales screens (CAJA/PRXSALESBEHAVIOR: "1" parks the receipt,
     * "2" goes to payment).
     */
    public static PRXSalesScreenBehavior GetPRXSalesScreenBehavior() {
        String value = fpConfigData.getConfig("CAJA", "PRXSALESBEHAVIOR");
        if (pBasics.isEquals("1", value)) return PRXSalesScreenBehavior.ParkReceipt;
        if (pBasics.isEquals("2", value)) return PRXSalesScreenBehavior.TenderReceipt;
        return PRXSalesScreenBehavior.None;
    }

    /**
     * Opens the integrated scale configured for this terminal (SCA), when there is one.
     */
    public static void InitializeSCADevice() {
        // Reset first, so a scale removed from the configuration doesn't stay in use.
        deviceSCA = null;
        if (dDevices.isDeviceScaleConfigured()) deviceSCA = dDevices.loadDeviceScale();
    }

    /** Whether alerts play their sound (parameter CAJA/PLAYALERTSOUND, kept by SyncAlertSound). */
    private static boolean ALERT_SOUND_ENABLED = false;

    /**
     * Takes the alert sound parameter (CAJA/PLAYALERTSOUND) after the parameters were read or
     * changed.
     */
    public static void SyncAlertSound() {
        // Any value other than "S" turns the sound off.
        ALERT_SOUND_ENABLED = pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "PLAYALERTSOUND"));
    }

    /**
     * Prints the voucher of a card payment on the ticket printer.
     */
    public static void printVoucher(com.selvorix.pos.commons.structs.NewVoucherData voucherData, String title) {
        com.selvorix.pos.components.cPrintParser.printVoucher(voucherData, title);
    }

    public static void bringToFront() {
        CBringAppToFrontKt.bringAppToFront(getContext(), new SetTopAppCompletedCallback());
    }

    /**
     * After the program came back to the front: the screen of the payment in progress is shown
     * again.
     */
    public static void onSetTopAppCompleted() {
        CommonVariables.INSTANCE.setCurrentContext(getContext());
    }

    /**
     * A fiscal printer asks to open the cash drawer: the drawer of the terminal opens.
     */
    public static void onOpenCashDrawerFiscal() {
        com.selvorix.base.components.devices.fpDeviceDrawer drawer = dDevices.loadDeviceDrawer();
        if (drawer != null) drawer.Command_OpenDrawer();
    }

    /**
     * Closes the batch of the payment terminal (day close) when its exporter supports it; the
     * callback gets whether the terminal closed it (true with no terminal that closes: nothing to
     * close).
     */
    public static void ClosePayments(Context ctx, iPaymentsClosedCallback callback) {
        if (dDevices.isDevicePaymentGatewayConfigured()) {
            com.selvorix.base.components.devices.fpDevicePaymentGateway gateway = dDevices.loadDevicePaymentGateway();
            if (gateway != null && gateway.getDeviceModel() != null) {
                String code = gateway.getDeviceModel().getDeviceCode();
                if (cExporterPaymentSkeleton.isCloseInBatchAvailable(code)) {
                    cExporterPaymentSkeleton exporter = cExporterPaymentSkeleton.instantiatePayment(code, gateway.getPort());
                    if (exporter != null) {
                        // the batch is closed when the terminal says so; its answer is logged
                        exporter.startPaymentProcedure(ctx);
                        // The answer listener is set before doClose, so the terminal's answer
                        // cannot arrive unheard.
                        exporter.setOnExporterPaymentCallBack((sender, result, message, errorCode, struct, item) -> {
                            boolean closed = result == cExporterPaymentSkeleton.PaymentResult.Success;
                            // The last close time is stored only when the terminal closed the
                            // batch.
                            if (closed) exporter.setLastCloseTime();
                            Log.i("ClosePayments", code + ": " + result + " " + message);
                            if (callback != null) callback.closed(closed);
                        });
                        exporter.doClose(ctx);
                        return;
                    }
                }
            }
        }
        // With no terminal that closes in batch, or an exporter that can't be made, the answer is
        // true.
        if (callback != null) callback.closed(true);
    }

    /**
     * Warms up the payment device before the first sale (the Adyen terminal needs it); other
     * devices answer at once.
     */
    public static void warmUpPaymentDevice(Activity activity, IWarmUpPaymentDevice callback) {
        if (isAdyenNyc1Configured()) {
            // The warm-up is posted to the main looper; the runnable tells the callback.
            new Handler(Looper.getMainLooper()).post(new AdyenWarmUpRunnable(activity, callback));
        } else if (callback != null) {
            callback.completed();
        }
    }

    /**
     * Prepares the Adyen terminal's session at startup when it is the payment device.
     */
    public static void initializeAdyenDevice(Context ctx) {
        if (isAdyenNyc1Configured() && ctx instanceof androidx.appcompat.app.AppCompatActivity)
            com.selvorix.pos.adyen.AdyenNyc1.Companion.initializeManuallyOnStartup((androidx.appcompat.app.AppCompatActivity) ctx);
    }

    /**
     * Forgets the session of the Adyen terminal (after its parameters changed); with warmUp the
     * terminal is warmed up again at once. The callback is told once the work is started.
     */
    public static void clearNyc1Session(boolean warmUp, IClearNyc1Session callback) {
        final Context ctx = getContext();
        // The work runs as a coroutine on the main dispatcher and is launched, not awaited.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> {
            if (warmUp) return com.selvorix.pos.adyen.AdyenNyc1.Companion.warmUpAndClearSession(ctx, continuation);
            return com.selvorix.pos.adyen.AdyenNyc1.Companion.clearSession(continuation);
        });
        // The callback gets true right after the launch, before the session has been cleared or
        // warmed up.
        if (callback != null) callback.completed(true);
    }

    private static boolean isAdyenNyc1Configured() {
        // Without a bound database the answer is false, and no device is loaded.
        if (!psCommon.INSTANCE.getDATABASE_BINDED() || !dDevices.isDevicePaymentGatewayConfigured()) return false;
        com.selvorix.base.components.devices.fpDevicePaymentGateway gateway = dDevices.loadDevicePaymentGateway();
        if (gateway == null || gateway.getDeviceModel() == null) return false;
        return com.selvorix.pos.exporters.cExporterADYENNYC1.isInstanciable(gateway.getDeviceModel().getDeviceCode());
    }
    //endregion

    /**
     * Instances hold nothing of their own; cMainObject keeps one as its commonValues.
     */
    public cCommon() {
    }
}
