package com.selvorix.pos.commons.persistence

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pEnum
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.database.fpGenericCommon
import com.selvorix.base.data.database.fpGenericDataConnection
import com.selvorix.base.data.database.fpGenericDataConnections
import com.selvorix.base.data.fpConfigData
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.cloud.commons.structs.cLanguage
import com.selvorix.pos.cMainObject
import java.text.DecimalFormat
import java.util.Currency
import java.util.Locale

/**
 * Core state of the point of sale shared by the persistence layer: the data connections, the
 * connection kind of this terminal, the currency formats, the current user, price level and
 * ticket, and the lookups of language strings and table images.
 */
@SuppressLint("StaticFieldLeak")
object cCore {

    enum class ConnectionKindEnum { local, android, windows }

    /**
     * getLicenseKind only ever returns pad or kiosk.
     */
    enum class LicenseKindEnum { pad, kiosk, menu }

    enum class FISCAL_ENGINES { None, Belgium, Peru, PeruNoElectronica, CostaRica, Chile, TBAI, FiscalPanama, Verifactu, VMAX, Germany, Honduras, Colombia, BematechPanama, Venezuela, HKA }

    /**
     * Connection ids and the SQLite file each one opens under the app's databases folder.
     * "internal" has no file: it is opened in memory by fpGenericDataConnection.
     */
    private val DATABASES = arrayOf(
        arrayOf("main", "sg_v2.sqlite"),
        arrayOf("local", "local.sqlite"),
        arrayOf("training", "sg_tra.sqlite"),
        arrayOf("glo", "global.sqlite"),
        arrayOf("licenses", "licenses.sqlite"),
        arrayOf("internal", ""),
        arrayOf("dev", "devices.sqlite"),
        arrayOf("catalog", "catalog.sqlite"),
        arrayOf("language", "language.sqlite"),
        arrayOf("log", "tr_log.sqlite")
    )

    /**
     * Set by setContext and fillDatabases. While it is null, getContext falls back to
     * cMainObject.context.
     */
    private var context: Context? = null
    private var connectionKind: ConnectionKindEnum? = null
    private var currencyFormat: String = ""
    /**
     * Two decimals until initializeCore gives another count.
     */
    private var currencyDecimals: Int = 2
    private var currencySymbol: String = ""
    private var currencyRight: Boolean = true
    /**
     * Built on first use by getComputedNFormat. initializeCore drops it, so the next use takes the
     * new settings.
     */
    private var nFormat: DecimalFormat? = null
    /**
     * A negative id means unset; getLanguageIdPrinter then reads cMainObject.languageIdPrinter.
     */
    private var languageIdPrinter: Int = -1
    private var languageIdRegion: Int = -1
    /**
     * Demo until setDemo says otherwise.
     */
    private var demo: Boolean = true
    private var currentTicketCaja: String? = null
    private var currentTicketNumero: Int? = null

    @JvmStatic
    var cachedLanguages: Array<cLanguage>? = null

    @JvmStatic
    fun getContext(): Context? = if (context != null) context else cMainObject.context

    @JvmStatic
    fun setContext(value: Context?) {
        context = value
    }

    /**
     * Registers every connection of the program in the given list (the list the caller keeps) and
     * makes it the list fpGenericDataConnections searches. The context, when given, becomes the
     * core context. The files themselves are opened by each data source on activation.
     */
    @JvmStatic
    fun fillDatabases(ctx: Context?, connections: ArrayList<fpGenericDataConnection>?) {
        if (ctx != null) context = ctx
        // With no list given, a fresh list is registered that no caller holds.
        val list = connections ?: ArrayList()
        fpGenericDataConnections.initializeConnections(list)
        for (database in DATABASES) {
            // Each id is removed before it is added, so a second call still leaves one connection
            // per id.
            fpGenericDataConnections.removeConnection(database[0])
            fpGenericDataConnections.addConnection(database[0], database[1])
        }
    }

    /**
     * The startup work of the core (CoreStartupTask runs it): opens every file connection once so
     * the SQLite files exist under the databases folder, then closes them again.
     */
    @JvmStatic
    fun runStartupTask() {
        val connections = fpGenericDataConnections.dataConnections ?: return
        // Iterates over a copy, so opening and closing connections cannot disturb the registered
        // list.
        for (connection in ArrayList(connections)) {
            if (pBasics.isEquals(connection.databaseName, "internal")) continue
            // A connection already open is left open. Only connections this loop opens are closed
            // again, and only on a 0 result.
            if (connection.isConnectionOpened) continue
            if (connection.openDataConnection() == 0) connection.closeDataConnection()
        }
    }

    /**
     * Keeps the currency settings the formats of this core are built from.
     */
    @JvmStatic
    fun initializeCore(format: String?, decimals: Int, symbol: String?, right: Boolean) {
        // Null becomes "", which makes getComputedNFormat use the locale currency instead.
        currencyFormat = format ?: ""
        currencyDecimals = decimals
        currencySymbol = symbol ?: ""
        currencyRight = right
        nFormat = null
    }

    @JvmStatic
    fun getCurrencyDecimals(): Int = currencyDecimals

    @JvmStatic
    fun getCurrentLocaleCurrency(): Currency {
        return try {
            Currency.getInstance(Locale.getDefault())
        } catch (e: IllegalArgumentException) {
            // A locale without a country has no currency of its own
            Currency.getInstance(Locale.US)
        }
    }

    /**
     * Currency format built from the pattern given to initializeCore; before that, a pattern with
     * the locale currency's digits and symbol.
     */
    @JvmStatic
    fun getComputedNFormat(): DecimalFormat {
        if (nFormat == null) {
            var pattern = currencyFormat
            if (!pBasics.isNotNullAndEmpty(pattern)) {
                val currency = getCurrentLocaleCurrency()
                // The symbol is quoted so it is read as literal text, e.g. two fraction digits and
                // € give "#,###,##0.00'€'". A currency with no fraction digits of its own (-1)
                // falls to two decimals.
                pattern = decimalPattern(currency.defaultFractionDigits) + "'" + currency.symbol + "'"
            }
            // The same instance is handed to every caller until initializeCore drops it.
            nFormat = DecimalFormat(pattern, psCommon.getPosDecimalFormatSymbols())
        }
        return nFormat!!
    }

    /**
     * Format of document and ticket numbers: the whole number without grouping.
     */
    @JvmStatic
    fun getComputedDFormat(): DecimalFormat = DecimalFormat("0", psCommon.getPosDecimalFormatSymbols())

    @JvmStatic
    fun getComputedPercentFormat(): DecimalFormat = DecimalFormat("#,##0.00", psCommon.getPosDecimalFormatSymbols())

    /**
     * Any count other than 0, 1 and 3 gives two decimals, e.g. 4 gives "#,###,##0.00".
     */
    private fun decimalPattern(decimals: Int): String {
        return when (decimals) {
            0 -> "#,###,##0"
            1 -> "#,###,##0.0"
            3 -> "#,###,##0.000"
            else -> "#,###,##0.00"
        }
    }

    @JvmStatic
    fun roundd(value: Double, decimals: Int): Double = pBasics.roundd(value, decimals)

    @JvmStatic
    fun pow(base: Int, exponent: Int): Int {
        var result = 1
        for (i in 0 until exponent) result *= base
        return result
    }

    /**
     * True when the amount has a fractional part, e.g. 1.5 units.
     */
    @JvmStatic
    fun hasDecimals(value: Double?): Boolean {
        if (value == null) return false
        // 1.5 % 1.0 = 0.5 gives true. -2.0 % 1.0 = -0.0, which equals 0.0, gives false. NaN gives
        // true.
        return value % 1.0 != 0.0
    }

    @JvmStatic
    fun getMasterLanguageString(tag: String?): String = psCommon.getMasterLanguageString(tag)

    @JvmStatic
    fun getMasterLanguageString(tag: String?, language: Int): String = psCommon.getMasterLanguageString(tag, language)

    /**
     * The extended information is either a text or the stack trace of an exception.
     */
    @JvmStatic
    fun showMessageNoModal(kind: pEnum.MessageKind?, message: String?, extendedInfo: Any?, context: Context?): Boolean {
        // Any array is taken as a stack trace; its element type is not checked.
        if (extendedInfo is Array<*>) {
            @Suppress("UNCHECKED_CAST")
            return fpGenericCommon.ShowMessageNoModal(kind, message, extendedInfo as Array<StackTraceElement>?, context)
        }
        // Apart from arrays, extendedInfo must be null or a String, or this cast throws.
        return fpGenericCommon.ShowMessageNoModal(kind, message, extendedInfo as String?, context)
    }

    @JvmStatic
    fun showMessageNoModalOneButton(kind: pEnum.MessageKind?, message: String?, extendedInfo: String?, context: Context?): Boolean =
        fpGenericCommon.ShowMessageOneButton(kind, message, extendedInfo, context)

    /**
     * The kind chosen in the installation step stays in memory; until then it follows the stored
     * CAJA/TIPOINSTALACION ("3" android terminal, "2" windows server, any other local).
     */
    @JvmStatic
    fun getConnectionKind(): ConnectionKindEnum {
        // The in-memory kind wins over any later change of the stored setting.
        if (connectionKind != null) return connectionKind!!
        val installation = fpConfigData.getConfig("CAJA", "TIPOINSTALACION")
        if (pBasics.isEquals(installation, "3")) return ConnectionKindEnum.android
        if (pBasics.isEquals(installation, "2")) return ConnectionKindEnum.windows
        return ConnectionKindEnum.local
    }

    @JvmStatic
    fun setConnectionKind(kind: ConnectionKindEnum?) {
        connectionKind = kind
    }

    @JvmStatic
    fun getLicenseKind(): LicenseKindEnum {
        val pragma = cMainObject.currentPragma
        if (pragma != null && pragma.isKiosk) return LicenseKindEnum.kiosk
        return LicenseKindEnum.pad
    }

    /**
     * The setup is managed from the cloud when the setup link is alive; a licence property that
     * forces the full menu sync lets the terminal edit its own setup.
     */
    @JvmStatic
    fun isCloudManaged(): Boolean = cCloudCommon.isSetupLinkAliveAndNotForcedEdition()

    @JvmStatic
    fun isCloudManagedWithoutTricks(): Boolean = cCloudCommon.isSetupLinkAlive()

    @JvmStatic
    fun isDemo(): Boolean = demo

    @JvmStatic
    fun setDemo(value: Boolean) {
        demo = value
    }

    /**
     * 0 is the edition without packs, supplements and orders (the demo lite pragma).
     */
    @JvmStatic
    fun getVersion(): Int {
        val pragma = cMainObject.currentPragma
        if (pragma != null && pragma.isDemoLite) return 0
        return 1
    }

    @JvmStatic
    fun getTrainingUsuario(): Boolean = cMainObject.TRAINING

    @JvmStatic
    fun getCodigoUsuario(): String = cMainObject.USUARIO

    @JvmStatic
    fun getCurrentPriceLevel(): String = cMainObject.TARIFAACTUAL

    @JvmStatic
    fun setCurrentPriceLevel(level: String?) {
        // A null or empty level leaves the current one as it is.
        if (pBasics.isNotNullAndEmpty(level)) cMainObject.TARIFAACTUAL = level!!
    }

    @JvmStatic
    fun setCurrentTicketCaja(caja: String?) {
        currentTicketCaja = caja
    }

    @JvmStatic
    fun setCurrentTicketNumero(numero: Int?) {
        currentTicketNumero = numero
    }

    @JvmStatic
    fun getComputedCaja(): String = fpConfigData.getConfig("CAJA", "CAJA")

    /**
     * The till code; with refresh the stored value is read again instead of the cached one.
     */
    @JvmStatic
    fun getComputedCajaAdvanced(refresh: Boolean): String = fpConfigData.getConfig("CAJA", "CAJA", refresh)

    /**
     * Falls back to cMainObject.languageIdPrinter until an id of 0 or above is set.
     */
    @JvmStatic
    fun getLanguageIdPrinter(): Int = if (languageIdPrinter >= 0) languageIdPrinter else cMainObject.languageIdPrinter

    /** The language the printer prints in (as getLanguageIdPrinter), sent to the server with the till's code. */
    @JvmStatic
    fun getComputedPrinterLanguage(): Int = getLanguageIdPrinter()

    @JvmStatic
    fun setLanguageIdPrinter(id: Int) {
        languageIdPrinter = id
    }

    @JvmStatic
    fun setLanguageIdRegion(id: Int) {
        languageIdRegion = id
    }

    /**
     * Stored graphic code ("MESA.01") to the drawable name of its image ("mesa01").
     */
    @JvmStatic
    fun getResourceFromTableImageId(imageId: String?): String? {
        if (imageId == null) return null
        return imageId.replace(".", "").lowercase(Locale.ROOT)
    }

    /**
     * Graphic code a new table of the given kind starts with: decorations a plant, anything else
     * a table.
     */
    @JvmStatic
    fun getDefaultResourceFromTableKind(kind: String?): String {
        if (pBasics.isEquals(kind, "DEC")) return "PLANTA.01"
        return "MESA.01"
    }

    /**
     * The drawable of a table image by name ("mesa01"); with useDefault an unknown name gives the
     * default table image.
     */
    @JvmStatic
    fun getTableImageById(imageId: String?, useDefault: Boolean): Drawable? {
        val ctx = getContext() ?: return null
        var resource = 0
        // getIdentifier gives 0 for a name with no drawable, which is what the checks below test.
        if (imageId != null) resource = ctx.resources.getIdentifier(imageId, "drawable", ctx.packageName)
        // The fallback is the drawable "mesa01", the image of "MESA.01".
        if (resource == 0 && useDefault) resource = ctx.resources.getIdentifier("mesa01", "drawable", ctx.packageName)
        if (resource == 0) return null
        return ContextCompat.getDrawable(ctx, resource)
    }
}
