/*
 * Holds the process-wide state of the base layer in one Kotlin object and routes requests to
 * implementations the pos layer plugs in. Callers set the contexts first: locale, string, drawable
 * and hardware lookups read getContextMain, which falls back to context, and they return empty,
 * zero or false values while neither is set. Number formats are built lazily on first use and
 * rebuilt by initializeConverters, and language numbers map to ISO codes through a fixed table.
 * Each forwarding method answers with a neutral default when its callback is not registered. Web
 * catalogue requests run on a new thread and always report back on the main looper.
 */
package com.selvorix.base.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.MatrixCursor
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.selvorix.base.data.fpConfigData
import com.selvorix.base.data.fpRegionData
import com.selvorix.components.core.CommonDevices
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.TimeZone

/**
 * App-wide state of the base layer: the contexts, the running pragma, fonts, number formats, the
 * current user and language, and the callbacks through which the pos layer answers the requests
 * the base layer makes (ticket refresh, cash drawer, regional configuration, KDS, PDF ...).
 * Java callers use psCommon.INSTANCE.getX() or the static forms; Kotlin callers use psCommon.x.
 */
object psCommon {

    //region callbacks the pos layer registers
    interface iTicketRefreshCallback {
        fun refreshTicketDeleted(ticketCode: String?, ticketSerieCode: String?, ticketSession: String?, taxMode: Int?)
        fun refreshTicketSaved(ticketCode: String?, ticketSerieCode: String?, rt: Any?)
        fun refreshTicketAdapter()
        /**
         * Of these methods, refreshTicketAdapterAndNotify is the one this object forwards itself;
         * the rest are reached through ticketRefreshCallback directly.
         */
        fun refreshTicketAdapterAndNotify()
        fun reloadTicketAdapterAndNotify()
    }

    interface iCashDrawerFiscalCallback {
        fun openCashDrawerFiscal()
    }

    interface iRegionalConfigurationCallback {
        /**
         * Answers isConfigurationEnabledForCurrentRegion; no region is passed, so the
         * implementation decides which region applies.
         */
        fun isEnabled(key: String?): Boolean
    }

    interface iPaymentGatewayIntentResultCallback {
        fun onResult(resultCode: Int, data: Intent?)
    }

    /**
     * The front callback receives a weight with a unit price and a tare flag, the rear one a
     * weight with the tare value and a stability flag; both sit in private fields behind setters.
     */
    interface IScaleVisorFrontCallback {
        fun onError(isError: Boolean, isNegative: Boolean)
        fun onWeight(weight: Double, unitPrice: Double, inTare: Boolean)
    }

    interface IScaleVisorRearCallback {
        fun onError(error: Boolean, errorFlag: Boolean)
        fun onWeight(weight: Double, tare: Double, stable: Boolean)
    }

    /** Builds a PDF file from a print preview. */
    interface iPDFGenerator {
        /**
         * Declared to throw so the static GeneratePDF can pass generator failures straight to its
         * caller.
         */
        @Throws(Exception::class)
        fun GeneratePDF(title: String?, path: String?, preview: Any?, disableLanguageSupport: Boolean, fitToPage: Boolean): File?
    }

    /** Kitchen display (KDS) factory of the pos layer. */
    interface iKDSFactory {
        fun sendProductionOrder(ticket: Any?)
        /**
         * factoryKDSIsSuitable returns false when no factory is registered.
         */
        fun isSuitable(deviceCode: String?): Boolean
    }

    /** Maintenance requests answered by the pos layer's data services. */
    interface iDataServices {
        fun firePendingCommits()
        fun clearCache()
        fun reloadDatabases()
    }

    /** The licence's limit of receipts, answered by the pos layer. */
    interface iTicketLimitProvider {
        /**
         * getMaxTicket turns a missing provider into -1.
         */
        fun getMaxTicket(): Int
    }

    /** Decides whether a device model may be offered on this installation. */
    interface iDeviceFilter {
        /**
         * The incoming flag is the default answer; isDeviceEnabled returns it unchanged when no
         * filter is registered.
         */
        fun isDeviceEnabled(deviceCode: String?, enabled: Boolean): Boolean
    }

    /** Client of the cloud image catalogue. */
    interface iWebCatalogProvider {
        /**
         * These run on the threads the Perform methods start, so they may block; any exception
         * they throw becomes a failed result.
         */
        @Throws(Exception::class)
        fun getCatalog(categoryCode: String?): ArrayList<WebCatalogItem>?
        @Throws(Exception::class)
        fun getCategories(language: Int): ArrayList<WebCatalogCategoryItem>?
        @Throws(Exception::class)
        fun getImage(isglobal: Boolean, id: String?): WebCatalogItem?
    }

    interface iWebCatalogResultCallback {
        /**
         * Always invoked on the main thread, with false and an empty list when the fetch failed or
         * no provider exists.
         */
        fun processFinished(result: Boolean, images: ArrayList<WebCatalogItem>)
    }

    interface iWebCatalogCategoryResultCallback {
        fun processFinished(result: Boolean, theResult: ArrayList<WebCatalogCategoryItem>)
    }

    interface iWebImageResultCallback {
        /**
         * theResult is null whenever result is false.
         */
        fun processFinished(result: Boolean, theResult: WebCatalogItem?)
    }

    class WebCatalogItem {
        @JvmField var id: String? = null
        @JvmField var url: String? = null
        @JvmField var thumbnail: String? = null
        @JvmField var isglobal: Boolean = false
    }

    class WebCatalogCategoryItem {
        @JvmField var code: String? = null
        @JvmField var name: String? = null
    }

    /** What a built-in printer can do. */
    class PrinterCapabilities {
        @JvmField var dotsPerLine: Int = 0
        @JvmField var canCut: Boolean = false
        @JvmField var canPrintGraphics: Boolean = false
        @JvmField var hasCashDrawer: Boolean = false
    }

    /**
     * getCurrentEnvironment maps the ENVIRONMENT string onto these values.
     */
    enum class Environment { Development, Test, Production }

    /**
     * The pos layer assigns these directly; each stays null until then, and the forwarding methods
     * check for null on every call.
     */
    @JvmField var ticketRefreshCallback: iTicketRefreshCallback? = null
    @JvmField var cashDrawerFiscalCallback: iCashDrawerFiscalCallback? = null
    @JvmField var regionalConfigurationCallback: iRegionalConfigurationCallback? = null
    @JvmField var paymentGatewayIntentResultCallback: iPaymentGatewayIntentResultCallback? = null
    /**
     * A second slot of the same type, so a printing result can go to a different receiver than a
     * payment result.
     */
    @JvmField var paymentGatewayPrintIntentResultCallback: iPaymentGatewayIntentResultCallback? = null
    @JvmField var pdfGenerator: iPDFGenerator? = null
    @JvmField var kdsFactory: iKDSFactory? = null
    @JvmField var dataServices: iDataServices? = null
    @JvmField var deviceFilter: iDeviceFilter? = null
    @JvmField var webCatalogProvider: iWebCatalogProvider? = null
    @JvmField var ticketLimitProvider: iTicketLimitProvider? = null
    /**
     * Unlike the other callbacks these are private and reached only through their setters and
     * getters.
     */
    private var scaleVisorFrontCallback: IScaleVisorFrontCallback? = null
    private var scaleVisorRearCallback: IScaleVisorRearCallback? = null
    //endregion

    //region state
    @JvmField var context: Context? = null
    private var contextMain: Context? = null
    private var contextSecondDisplay: Context? = null
    /**
     * Starts as a fresh pPragma so it is never null; setCurrentPragma keeps that by ignoring null.
     */
    @JvmField var currentPragma: pPragma = pPragma()
    @JvmField var isExtendedLog: Boolean = false
    /**
     * Empty until set; setCURRENT_APPLICATION_FLAVOUR also turns null into empty.
     */
    @JvmField var CURRENT_APPLICATION_FLAVOUR: String = ""

    @JvmField var tf_Normal: Typeface? = null
    @JvmField var tf_Bold: Typeface? = null

    /**
     * Built from the default locale at load; initializeConverters replaces it with symbols of
     * getPosLocale.
     */
    @JvmField var posDecimalFormatSymbols: DecimalFormatSymbols = DecimalFormatSymbols(Locale.getDefault())
    /**
     * Null until the first getter or initializeConverters; ensureConverters treats nFormat alone
     * as the marker, since all four are assigned together.
     */
    private var nFormat: DecimalFormat? = null
    private var notCurrencyFormat: DecimalFormat? = null
    private var uFormat: DecimalFormat? = null
    private var dFormat: DecimalFormat? = null
    /**
     * With these defaults the lazy build gives a plain "#,##0.00" amount format with no symbol.
     */
    private var currencySymbol: String = ""
    private var currencyRight: Boolean = true
    private var currencyDecimals: Int = 2

    /**
     * Null until an orientation has been recorded.
     */
    private var LAST_ORIENTATION_PORTRAIT: Boolean? = null
    private var CURRENT_LANGUAGE: Int = 0
    /**
     * Any value other than dev or test, including this default, counts as Production.
     */
    private var ENVIRONMENT: String = "prod"
    private const val GLOBAL_MIN_BUTTON_HEIGHT: Int = 48
    private var Y_DISPLACEMENT: Int = 0
    private var ACTIONBAR_HEIGHT: Int = 0
    private var MAX_WINDOW_WIDTH: Int = 0
    private var MAX_WINDOW_HEIGHT: Int = 0
    private var IS_CLOUD_ALREADY_CHECKED: Boolean = false
    private var DATABASE_BINDED: Boolean = false
    private var fullScreenEnabled: Boolean = true
    private var mCaducarInformado: Boolean = false
    private var mBelgiumFiscalSerialNumber: String? = ""
    private var currentUser: String? = ""
    private var mTrainingUsuario: Boolean = false
    /**
     * Indexed by the user permissions enum; entries start null. clearPermissions resets them in
     * place, so arrays already handed out by getCurrentPermissions see the reset, while
     * setCurrentPermissions swaps in another array.
     */
    private var currentPermissions: Array<Boolean?> = arrayOfNulls(pEnum.UserPermissionsEnum.GetCount())

    /** Credentials of the payment apps; null until the installation sets them. */
    @JvmField var ingenicoPaymentServiceUri: String? = null
    @JvmField var ingenicoApiKey: String? = null
    @JvmField var ingenicoIntegratorServiceUri: String? = null
    @JvmField var ingenicoIntegratorApiKey: String? = null
    @JvmField var vivaWalletApiKey: String? = null
    @JvmField var vivaWalletSecret: String? = null
    //endregion

    //region contexts and pragma
    @JvmStatic fun getContext(): Context? = context
    @JvmStatic fun setContext(value: Context?) { context = value }
    /**
     * Prefers the main context and falls back to context, so code running before setContextMain
     * still finds resources.
     */
    @JvmStatic fun getContextMain(): Context? = contextMain ?: context
    @JvmStatic fun setContextMain(value: Context?) { contextMain = value }
    @JvmStatic fun getContextSecondDisplay(): Context? = contextSecondDisplay
    @JvmStatic fun setContextSecondDisplay(value: Context?) { contextSecondDisplay = value }
    @JvmStatic fun getCurrentPragma(): pPragma = currentPragma
    /** A null pragma leaves the current one. */
    @JvmStatic fun setCurrentPragma(value: pPragma?) { if (value != null) currentPragma = value }
    @JvmStatic fun isExtendedLog(): Boolean = isExtendedLog
    @JvmStatic fun setExtendedLog(value: Boolean) { isExtendedLog = value }
    @JvmStatic fun setCURRENT_APPLICATION_FLAVOUR(value: String?) { CURRENT_APPLICATION_FLAVOUR = value ?: "" }

    @JvmStatic fun getENVIRONMENT(): String = ENVIRONMENT
    /**
     * A null environment restores "prod".
     */
    @JvmStatic fun setENVIRONMENT(value: String?) { ENVIRONMENT = value ?: "prod" }

    /**
     * Case is ignored: "DEV" gives Development, and an unknown word such as "staging" gives
     * Production.
     */
    @JvmStatic fun getCurrentEnvironment(): Environment = when {
        "dev".equals(ENVIRONMENT, ignoreCase = true) -> Environment.Development
        "test".equals(ENVIRONMENT, ignoreCase = true) -> Environment.Test
        else -> Environment.Production
    }
    //endregion

    //region fonts
    @JvmStatic fun getTf_Normal(): Typeface = tf_Normal ?: Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
    /**
     * Without a loaded font both getters ask the platform for the sans-serif face at the matching
     * weight on every call.
     */
    @JvmStatic fun getTf_Bold(): Typeface = tf_Bold ?: Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
    //endregion

    //region number formats
    /**
     * Builds the formats from the currency settings: format is the pattern of the amounts (for
     * example "#,##0.00"); the symbol goes to the right or the left.
     */
    @JvmStatic fun initializeConverters(format: String?, decimals: Int, symbol: String?, right: Boolean) {
        // The settings are stored first so ensureConverters can rebuild from them later.
        currencyDecimals = decimals
        currencySymbol = symbol ?: ""
        currencyRight = right
        // Separators follow the main context's locale at the time of this call; called before any
        // context is set, the default locale's separators stay until the next call.
        posDecimalFormatSymbols = DecimalFormatSymbols(getPosLocale())
        // A null or empty format falls back to numberPattern, so decimals 2 gives "#,##0.00".
        val base = if (pBasics.isNotNullAndEmpty(format)) format!! else numberPattern(decimals)
        // Quoting makes DecimalFormat print the symbol literally; an apostrophe inside it is
        // doubled, the pattern's escape for a literal quote.
        val quoted = if (currencySymbol.isEmpty()) "" else "'" + currencySymbol.replace("'", "''") + "'"
        // With symbol "kr" and right true the amount pattern becomes "#,##0.00 'kr'", so 1234.5
        // prints as "1,234.50 kr" with English separators.
        val withSymbol = if (quoted.isEmpty()) base else if (right) "$base $quoted" else "$quoted $base"
        nFormat = DecimalFormat(withSymbol, posDecimalFormatSymbols)
        // The same pattern without the symbol.
        notCurrencyFormat = DecimalFormat(base, posDecimalFormatSymbols)
        // uFormat shows up to three decimals and drops trailing zeros, so 2.50 prints as "2.5";
        // dFormat prints whole numbers with no grouping, 1234.6 as "1235".
        uFormat = DecimalFormat("#,##0.###", posDecimalFormatSymbols)
        dFormat = DecimalFormat("0", posDecimalFormatSymbols)
    }

    /**
     * decimals 3 gives "#,##0.000"; zero or a negative count gives "#,##0" with no decimal point.
     */
    private fun numberPattern(decimals: Int): String {
        val sb = StringBuilder("#,##0")
        if (decimals > 0) sb.append('.')
        for (i in 0 until decimals) sb.append('0')
        return sb.toString()
    }

    private fun ensureConverters() {
        // Rebuilds from the stored settings only while nFormat is null, so a later change of
        // locale is not picked up here.
        if (nFormat == null) initializeConverters(null, currencyDecimals, currencySymbol, currencyRight)
    }

    /** Reapplies the formats after the default currency has been replaced. */
    @JvmStatic fun defaultCurrencyChanged() {
        com.selvorix.pos.cSequence.initializeCurrency()
    }

    @JvmStatic fun getPosDecimalFormatSymbols(): DecimalFormatSymbols = posDecimalFormatSymbols
    /**
     * These getters share one instance per format, replaced only by initializeConverters.
     */
    @JvmStatic fun getNFormat(): DecimalFormat { ensureConverters(); return nFormat!! }
    @JvmStatic fun getNotCurrencyFormat(): DecimalFormat { ensureConverters(); return notCurrencyFormat!! }
    @JvmStatic fun getUFormat(): DecimalFormat { ensureConverters(); return uFormat!! }
    @JvmStatic fun getDFormat(): DecimalFormat { ensureConverters(); return dFormat!! }
    /**
     * These build a new format on every call from the symbols current at that moment.
     */
    @JvmStatic fun getValue0Dec(): DecimalFormat = DecimalFormat("#,##0", posDecimalFormatSymbols)
    @JvmStatic fun getValue1Dec(): DecimalFormat = DecimalFormat("#,##0.0", posDecimalFormatSymbols)
    @JvmStatic fun getValue2Dec(): DecimalFormat = DecimalFormat("#,##0.00", posDecimalFormatSymbols)
    @JvmStatic fun getValue3Dec(): DecimalFormat = DecimalFormat("#,##0.000", posDecimalFormatSymbols)
    @JvmStatic fun getCurrencySymbol(): String = currencySymbol
    @JvmStatic fun getCurrencyRight(): Boolean = currencyRight
    @JvmStatic fun getCurrencyDecimals(): Int = currencyDecimals

    @JvmStatic fun getPosLocale(): Locale {
        val c = getContextMain()
        // The main context's configuration locale, else the JVM default.
        return if (c != null) c.resources.configuration.locale else Locale.getDefault()
    }
    //endregion

    //region screen
    @JvmStatic fun getLAST_ORIENTATION_PORTRAIT(): Boolean? = LAST_ORIENTATION_PORTRAIT
    @JvmStatic fun setLAST_ORIENTATION_PORTRAIT(value: Boolean?) { LAST_ORIENTATION_PORTRAIT = value }
    @JvmStatic fun getGLOBAL_MIN_BUTTON_HEIGHT(): Int = GLOBAL_MIN_BUTTON_HEIGHT
    @JvmStatic fun getY_DISPLACEMENT(): Int = Y_DISPLACEMENT
    @JvmStatic fun setY_DISPLACEMENT(value: Int) { Y_DISPLACEMENT = value }
    @JvmStatic fun getACTIONBAR_HEIGHT(): Int = ACTIONBAR_HEIGHT
    @JvmStatic fun setACTIONBAR_HEIGHT(value: Int) { ACTIONBAR_HEIGHT = value }
    @JvmStatic fun getMAX_WINDOW_WIDTH(): Int = MAX_WINDOW_WIDTH
    @JvmStatic fun setMAX_WINDOW_WIDTH(value: Int) { MAX_WINDOW_WIDTH = value }
    @JvmStatic fun getMAX_WINDOW_HEIGHT(): Int = MAX_WINDOW_HEIGHT
    @JvmStatic fun setMAX_WINDOW_HEIGHT(value: Int) { MAX_WINDOW_HEIGHT = value }
    @JvmStatic fun isFullScreenEnabled(): Boolean = fullScreenEnabled
    @JvmStatic fun setFullScreenEnabled(value: Boolean) { fullScreenEnabled = value }

    /**
     * Immersive mode needs API 19 or later.
     */
    @JvmStatic fun getImmersiveAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    /** Millimetres to pixels at the screen's real density. */
    @JvmStatic fun convertMMToPixelWithoutScale(c: Context, mm: Float): Float =
        mm * c.resources.displayMetrics.ydpi / 25.4f

    /** Millimetres to pixels, scaled by the density bucket as the layouts are. */
    @JvmStatic fun convertMMToPixel(c: Context, mm: Float): Float =
        mm * (160f * c.resources.displayMetrics.density) / 25.4f

    @JvmStatic fun showSecondMonitor() { pSecondDisplay.SendShow(null) }
    @JvmStatic fun hideSecondMonitor() { pSecondDisplay.SendHide(null) }
    //endregion

    //region languages
    private val LANGUAGE_ISO: Array<String?> = arrayOfNulls<String>(100).also { table ->
        val rows = arrayOf(
            0 to "es", 1 to "ca", 2 to "gl", 3 to "eu", 4 to "en", 5 to "fr", 6 to "de", 7 to "it", 8 to "pt",
            9 to "zh", 10 to "nl", 11 to "ru", 12 to "en-US", 13 to "pt-BR", 14 to "no", 15 to "he", 16 to "tr",
            17 to "ar", 18 to "ja", 19 to "es-PE", 20 to "en-AU", 22 to "da", 23 to "id", 24 to "zh-TW",
            25 to "th", 26 to "ko", 27 to "sk", 99 to "pt-CV")
        // Fills a 100-slot array by number; unlisted numbers such as 21, or 28 to 98, stay null
        // and getIsoForLanguage maps them to slot 0.
        for ((number, iso) in rows) table[number] = iso
    }

    @JvmStatic fun getCURRENT_LANGUAGE(): Int = CURRENT_LANGUAGE
    @JvmStatic fun setCURRENT_LANGUAGE(value: Int) { CURRENT_LANGUAGE = value }

    /** ISO code (as the cloud writes it) of a local language number. */
    @JvmStatic fun getIsoForLanguage(language: Int): String? {
        // Out-of-range numbers and empty slots return slot 0, "es": language 21 and language 150
        // both give "es".
        if (language < 0 || language >= LANGUAGE_ISO.size || LANGUAGE_ISO[language] == null) return LANGUAGE_ISO[0]
        return LANGUAGE_ISO[language]
    }

    /** Local language number of an ISO code: the exact code first, then its main language; -1 if none. */
    @JvmStatic fun getLanguageForIso(iso: String?): Int {
        if (iso == null) return -1
        // Underscore forms are accepted: "pt_BR" becomes "pt-BR" and matches 13.
        val wanted = iso.replace('_', '-')
        for (i in LANGUAGE_ISO.indices) if (LANGUAGE_ISO[i] != null && LANGUAGE_ISO[i].equals(wanted, ignoreCase = true)) return i
        // With no exact match the main language is tried: "fr-CA" gives "fr" and so 5, while
        // "xx-YY" finds neither and gives -1.
        val fallback = getIsoFallbackForIso(wanted)
        for (i in LANGUAGE_ISO.indices) if (LANGUAGE_ISO[i] != null && LANGUAGE_ISO[i].equals(fallback, ignoreCase = true)) return i
        return -1
    }

    /** The main language of an ISO code: "es-PE" gives "es". */
    @JvmStatic fun getIsoFallbackForIso(iso: String?): String? {
        if (iso == null) return null
        // A hyphen is looked for first, then an underscore.
        var cut = iso.indexOf('-')
        if (cut < 0) cut = iso.indexOf('_')
        // cut > 0 leaves a code with no separator, or one starting with it, unchanged: "en" stays
        // "en".
        return if (cut > 0) iso.substring(0, cut) else iso
    }

    /** The local number of the language the program works in. */
    @JvmStatic fun getLanguage(): Int = CURRENT_LANGUAGE

    /**
     * Looked up in the configuration on every call, not cached.
     */
    @JvmStatic fun getCompanyLanguageIso(): String? = fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG")

    /** The text of a multi-language name: current language, its main language, then the company's. */
    @JvmStatic fun getLanguageFromNameMulti(nameMulti: Map<String?, String?>?): String? {
        if (nameMulti == null) return null
        // The map's keys are ISO codes as in the table; for language 13 the lookups are "pt-BR",
        // then "pt", then the company's code.
        val iso = getIsoForLanguage(CURRENT_LANGUAGE)
        var value = nameMulti[iso]
        // An empty text counts as missing, so the next key is tried; the last lookup's value, null
        // or empty, is returned as it is.
        if (!pBasics.isNotNullAndEmpty(value)) value = nameMulti[getIsoFallbackForIso(iso)]
        if (!pBasics.isNotNullAndEmpty(value)) value = nameMulti[getCompanyLanguageIso()]
        return value
    }

    /** Latin script for the current language (the PDF fonts need it); true when support is disabled. */
    @JvmStatic fun isLatinLanguage(languageSupport: Boolean): Boolean {
        // Callers that disable language support always get true.
        if (!languageSupport) return true
        // Also excludes language 11, which the table maps to "ru".
        return pBasics.getLanguageKind(CURRENT_LANGUAGE) == pEnum.enumLanguageKind.NotAsian &&
                !pBasics.IsLanguageRTL(CURRENT_LANGUAGE) && CURRENT_LANGUAGE != 11
    }

    @JvmStatic fun getLanguageString(resourceId: Int): String {
        val c = getContextMain() ?: return ""
        return pBasics.debrandString(c.resources.getString(resourceId), currentPragma, getCURRENT_REGION())
    }

    /** The string resource with that name (the name itself when there is none). */
    @JvmStatic fun getMasterLanguageString(name: String?): String {
        val c = getContextMain()
        if (c == null || name == null) return name ?: ""
        // getIdentifier returns 0 when no resource has that name, and the name itself is then
        // returned untranslated.
        val id = c.resources.getIdentifier(name, "string", c.packageName)
        if (id == 0) return name
        return pBasics.debrandString(c.resources.getString(id), currentPragma, getCURRENT_REGION())
    }

    /** The string resource with that name in the given local language. */
    @JvmStatic fun getMasterLanguageString(name: String?, language: Int): String {
        val c = getContextMain()
        if (c == null || name == null) return name ?: ""
        val id = c.resources.getIdentifier(name, "string", c.packageName)
        if (id == 0) return name
        // A copy of the configuration, so the main context keeps its own locale; the derived
        // context's resources give the string in the other language.
        val conf = Configuration(c.resources.configuration)
        // Unlisted numbers already reach "es" through getIsoForLanguage; 99 gives "pt-CV".
        conf.setLocale(Locale.forLanguageTag(getIsoForLanguage(language) ?: "es"))
        val localized = c.createConfigurationContext(conf)
        return pBasics.debrandString(localized.resources.getString(id), currentPragma, getCURRENT_REGION())
    }

    @JvmStatic fun getMasterDrawableId(name: String?): Int {
        val c = getContextMain() ?: return 0
        // Zero when no context exists or no drawable has that name.
        return c.resources.getIdentifier(name, "drawable", c.packageName)
    }
    //endregion

    //region region and configuration
    @JvmStatic fun getCURRENT_REGION(): String? = fpRegionData.getSelectedRegion()
    @JvmStatic fun getCurrentRegion(): String? = getCURRENT_REGION()

    /** A "S" flag of the selected region's configuration. */
    @JvmStatic fun getRegionConfigBoolean(key: String?): Boolean = fpRegionData.getConfigBoolean(getCURRENT_REGION(), key)

    /** Asked to the pos layer, which knows the rules of each region. */
    @JvmStatic fun isConfigurationEnabledForCurrentRegion(key: String?): Boolean =
        regionalConfigurationCallback?.isEnabled(key) ?: false

    @JvmStatic fun getDATABASE_BINDED(): Boolean = DATABASE_BINDED
    @JvmStatic fun setDATABASE_BINDED(value: Boolean) { DATABASE_BINDED = value }
    @JvmStatic fun getIS_CLOUD_ALREADY_CHECKED(): Boolean = IS_CLOUD_ALREADY_CHECKED
    @JvmStatic fun setIS_CLOUD_ALREADY_CHECKED(value: Boolean) { IS_CLOUD_ALREADY_CHECKED = value }
    /**
     * The database must be bound first; && skips the configuration read until then.
     */
    @JvmStatic fun getGRAPHIC_PREVIEW(): Boolean = DATABASE_BINDED && fpConfigData.isGraphicPreviewEnabled()

    @JvmStatic fun isFiscalizeParamsActive(): Boolean = fpConfigData.isFiscalModuleEnabled()
    @JvmStatic fun isFiscalizeParamsSecondaryTerminalActive(): Boolean =
        isFiscalizeParamsActive() && fpConfigData.isStoreFiscalizationModuleEnabled()
    /**
     * Depends only on the store module, while the secondary-terminal check also needs the fiscal
     * module.
     */
    @JvmStatic fun isFiscalizeTicketOnCloudEnabled(): Boolean = fpConfigData.isStoreFiscalizationModuleEnabled()
    /**
     * Needs both the fiscal module and the region's flag.
     */
    @JvmStatic fun isVerifactu(): Boolean = isFiscalizeParamsActive() && getRegionConfigBoolean("VERIFACTU")
    @JvmStatic fun isSendTicketToCloudEnabled(): Boolean =
        fpConfigData.isDevSendReceiptsToCloudEnabled() || isFiscalizeTicketOnCloudEnabled()

    @JvmStatic fun getCurrentTimeZoneId(): String = TimeZone.getDefault().id

    /** Offset of the current time zone from UTC, in minutes. */
    @JvmStatic fun getCurrentTimeZoneDisplacement(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000

    @JvmStatic fun setMCaducarInformado(value: Boolean) { mCaducarInformado = value }
    @JvmStatic fun setMBelgiumFiscalSerialNumber(value: String?) { mBelgiumFiscalSerialNumber = value }
    @JvmStatic fun getVivaWalletApiKey(): String? = vivaWalletApiKey
    @JvmStatic fun getVivaWalletSecret(): String? = vivaWalletSecret
    @JvmStatic fun getIngenicoPaymentServiceUri(): String? = ingenicoPaymentServiceUri
    @JvmStatic fun getIngenicoApiKey(): String? = ingenicoApiKey
    @JvmStatic fun getIngenicoIntegratorServiceUri(): String? = ingenicoIntegratorServiceUri
    @JvmStatic fun getIngenicoIntegratorApiKey(): String? = ingenicoIntegratorApiKey

    /** Receipts the licence allows in a period, or -1 when it sets no limit (no provider registered). */
    @JvmStatic fun getMaxTicket(): Int = ticketLimitProvider?.getMaxTicket() ?: -1
    //endregion

    //region user
    @JvmStatic fun getCurrentUser(): String? = currentUser
    /** The permissions kept are the current user's (cDBUsers.isUserAllowed): another user starts with none kept. */
    @JvmStatic fun setCurrentUser(value: String?) {
        // String != compares contents, so logging in the same user again keeps the permissions,
        // while a switch from null to "" still clears them.
        if (value != currentUser) clearPermissions()
        currentUser = value
    }
    @JvmStatic fun getCurrentUserCode(): String? = currentUser
    /**
     * A null user becomes "" here, unlike getCurrentUserCode.
     */
    @JvmStatic fun getMCodigoUsuario(): String = currentUser ?: ""
    /** Whether the user in session works in training mode (set at login with the user). */
    @JvmStatic fun getMTrainingUsuario(): Boolean = mTrainingUsuario
    @JvmStatic fun setMTrainingUsuario(value: Boolean) { mTrainingUsuario = value }
    @JvmStatic fun getCurrentPermissions(): Array<Boolean?> = currentPermissions
    @JvmStatic fun setCurrentPermissions(value: Array<Boolean?>) { currentPermissions = value }

    @JvmStatic fun clearPermissions() {
        // Entries become null in place rather than in a new array, so the length stays the enum's
        // count.
        for (i in currentPermissions.indices) currentPermissions[i] = null
    }
    //endregion

    //region hardware
    @JvmStatic fun getHasBluetooth(): Boolean =
        getContextMain()?.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) ?: false

    /**
     * False when no context exists, as in getHasBluetooth.
     */
    @JvmStatic fun getHasUsbPorts(): Boolean =
        getContextMain()?.packageManager?.hasSystemFeature(PackageManager.FEATURE_USB_HOST) ?: false

    /** The CHD board draws graphics on its customer display. */
    @JvmStatic fun getIS_CHD_VFD_GRAPHIC(): Boolean = pBasics.isCHDROID()

    /** The CHD board prints graphics. */
    @JvmStatic fun getIS_CHD_PRINTER_GRAPHIC(): Boolean = pBasics.isCHDROID()

    @JvmStatic fun isSelnedexDevice(): Boolean = pBasics.isSelnedexPaymentsDevice()
    /**
     * The board id is read only when the payments-device check passes; null otherwise.
     */
    @JvmStatic fun getSelnedexSerial(): String? = if (isSelnedexDevice()) CommonDevices.motherboardId else null
    @JvmStatic fun isAeviBased(): Boolean = CommonDevices.isAEVI()
    @JvmStatic fun getAeviID(): String? = CommonDevices.getAEVISerial()

    /**
     * Detects a payment library by loading a class by name, so the code builds without that
     * library and answers false when the class is absent.
     */
    @JvmStatic fun isAdyenLibraryPresent(): Boolean = try {
        Class.forName("com.adyen.library.AdyenLibrary")
        true
    } catch (e: ClassNotFoundException) {
        false
    }
    //endregion

    //region requests answered by the pos layer
    @JvmStatic fun getPaymentGatewayIntentResultCallback(): iPaymentGatewayIntentResultCallback? = paymentGatewayIntentResultCallback
    @JvmStatic fun getPaymentGatewayPrintIntentResultCallback(): iPaymentGatewayIntentResultCallback? = paymentGatewayPrintIntentResultCallback

    @JvmStatic fun setScaleVisorFrontCallback(callback: IScaleVisorFrontCallback?) { scaleVisorFrontCallback = callback }
    @JvmStatic fun getScaleVisorFrontCallback(): IScaleVisorFrontCallback? = scaleVisorFrontCallback
    @JvmStatic fun setScaleVisorRearCallback(callback: IScaleVisorRearCallback?) { scaleVisorRearCallback = callback }
    @JvmStatic fun getScaleVisorRearCallback(): IScaleVisorRearCallback? = scaleVisorRearCallback

    /**
     * Each of these forwarders does nothing when its callback is not registered.
     */
    @JvmStatic fun refreshTicketAdapterAndNotify() { ticketRefreshCallback?.refreshTicketAdapterAndNotify() }
    @JvmStatic fun openCashDrawerFiscal() { cashDrawerFiscalCallback?.openCashDrawerFiscal() }
    @JvmStatic fun factoryKDSSendProductionOrderCallback(ticket: Any?) { kdsFactory?.sendProductionOrder(ticket) }
    /**
     * False without a factory.
     */
    @JvmStatic fun factoryKDSIsSuitable(deviceCode: String?): Boolean = kdsFactory?.isSuitable(deviceCode) ?: false
    /**
     * Without a filter the given flag is returned unchanged.
     */
    @JvmStatic fun isDeviceEnabled(deviceCode: String?, enabled: Boolean): Boolean =
        deviceFilter?.isDeviceEnabled(deviceCode, enabled) ?: enabled
    @JvmStatic fun firePendingCommits() { dataServices?.firePendingCommits() }
    @JvmStatic fun clearCache() { dataServices?.clearCache() }
    @JvmStatic fun reloadDatabases() { dataServices?.reloadDatabases() }

    @JvmStatic
    @Throws(Exception::class)
    fun GeneratePDF(title: String?, path: String?, preview: Any?, disableLanguageSupport: Boolean, fitToPage: Boolean): File? {
        // Unlike the other forwarders, a missing generator throws instead of being skipped, so
        // callers must handle the exception.
        val generator = pdfGenerator ?: throw IllegalStateException("No PDF generator registered")
        return generator.GeneratePDF(title, path, preview, disableLanguageSupport, fitToPage)
    }
    //endregion

    //region web catalogue
    @JvmStatic fun isWebCatalogAccessGranted(): Boolean = webCatalogProvider != null

    /**
     * A new thread per request lets the provider call block without holding up the main thread.
     */
    @JvmStatic fun PerformGetWebCatalog(categoryCode: String?, callback: iWebCatalogResultCallback) {
        Thread {
            // Failures and a missing provider both become null; the stack trace prints only under
            // extended logging.
            val images = try { webCatalogProvider?.getCatalog(categoryCode) } catch (e: Exception) { if (isExtendedLog) e.printStackTrace(); null }
            // Posted back to the main looper so the callback can touch views; null turns into an
            // empty list with result false.
            runOnMain { callback.processFinished(images != null, images ?: ArrayList()) }
        }.start()
    }

    @JvmStatic fun PerformGetWebCatalogCategory(language: Int, callback: iWebCatalogCategoryResultCallback) {
        Thread {
            val categories = try { webCatalogProvider?.getCategories(language) } catch (e: Exception) { if (isExtendedLog) e.printStackTrace(); null }
            runOnMain { callback.processFinished(categories != null, categories ?: ArrayList()) }
        }.start()
    }

    @JvmStatic fun PerformGetImage(isglobal: Boolean, id: String?, callback: iWebImageResultCallback) {
        Thread {
            val item = try { webCatalogProvider?.getImage(isglobal, id) } catch (e: Exception) { if (isExtendedLog) e.printStackTrace(); null }
            // The item itself is passed on, null whenever the result is false.
            runOnMain { callback.processFinished(item != null, item) }
        }.start()
    }

    /** An in-memory cursor (code, name) of the catalogue's categories for the category grid. */
    @JvmStatic fun PerformGetWebCatalogCategoriesDatabase(categories: ArrayList<pCommonClases.ComboBoxData>?): pCursor? {
        // A null list gives null, an empty one a cursor with no rows.
        if (categories == null) return null
        // CursorAdapter needs an "_id" column, filled here with 0, 1, 2 in list order.
        val cursor = MatrixCursor(arrayOf("_id", "code", "name"))
        var id = 0L
        for (item in categories) cursor.addRow(arrayOf<Any?>(id++, item.itemCodigo, item.itemText))
        return pCursor(advCursor(cursor, null))
    }

    private fun runOnMain(r: Runnable) {
        // Posting to a handler on the main looper queues the runnable even when already on the
        // main thread, so callbacks always run later and never inline.
        Handler(Looper.getMainLooper()).post(r)
    }
    //endregion
}
