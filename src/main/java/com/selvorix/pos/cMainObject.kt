package com.selvorix.pos

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pPragma
import com.selvorix.base.common.psCommon
import com.selvorix.base.components.cComponentsCommon
import com.selvorix.base.data.database.fpGenericDataConnection
import com.selvorix.base.data.database.fpGenericDataConnections
import com.selvorix.base.persistence.fpDeviceModels
import com.selvorix.components.core.CommonVariables
import com.selvorix.pos.commons.persistence.cCore
import com.selvorix.pos.commons.persistence.cTicketObject
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.components.cVentaFamiliasAdapter
import com.selvorix.pos.licensemgr.cLicenseManager
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.DecimalFormat
import java.util.Date
import java.util.concurrent.Semaphore

/**
 * The lint warning is suppressed because the object keeps Context references in static fields for
 * the life of the process.
 */
@SuppressLint("StaticFieldLeak")
object cMainObject {

    var isRequestingPermissions = false
    var isDemoLicenseChecked:Boolean = false
    var isKioskLaunched:Boolean = false
    var demoFinish:Date? = null
    var licenseKind: cLicenseManager.LicenseKind? = null
    var applicationInitialized = false
    var DeviceModels_PRINTER: fpDeviceModels? = null
    var DeviceModels_VFD: fpDeviceModels? = null
    var DeviceModels_CASHDRAWER: fpDeviceModels? = null
    var DeviceModels_SCANNER: fpDeviceModels? = null
    var DeviceModels_TEF: fpDeviceModels? = null
    var DeviceModels_SCALE: fpDeviceModels? = null
    var DeviceModels_WAND: fpDeviceModels? = null
    var DeviceModels_NANO:fpDeviceModels?=null
    var DeviceModels_PROXIMITY:fpDeviceModels?=null
    var DeviceModels_VMACHINE: fpDeviceModels? = null
    var DeviceModels_MONITOR: fpDeviceModels? = null
    var DeviceModels_ELECTRONIC_DRAWER:fpDeviceModels? = null

    var ALREADY_RUNNING: Boolean=false
    var USE_MARCAJES: Boolean=false

    var Enrollment_Active:Boolean = false

    var commonMain: psCommon? = null
    /**
     * A null result from cMain.getPragma is not cached, so the lookup runs again on every read
     * until it returns a value.
     */
    var currentPragma: pPragma? = null
        get() {
            // Evaluating EDITION here may itself call cMain.getAssemblyEdition() if the edition
            // has not been resolved yet.
            if (field == null) field = cMain.getPragma(EDITION)
            return field
        }

    var core: cCore? = null


    var firebaseAnalytics: FirebaseAnalytics? = null


    var componentsCommon: cComponentsCommon? = null

    /**
     * Like the other Typeface getters, this one never assigns the field itself; it depends on
     * cCommon.InitializeFonts() writing the value back through this object. If that leaves it
     * null, the getter returns null and calls InitializeFonts again on the next read.
     */
    var Tf_b: Typeface? = null
        get() {
            if (field == null) cCommon.InitializeFonts()
            return field
        }
    var Tf_n: Typeface? = null
        get() {
            if (field == null) cCommon.InitializeFonts()
            return field
        }
    var Tf_bi: Typeface? = null
        get() {
            if (field == null) cCommon.InitializeFonts()
            return field
        }
    var Tf_ni: Typeface? = null
        get() {
            if (field == null) cCommon.InitializeFonts()
            return field
        }


    var Tf_pasounico: Typeface? = null
        get() {
            if (field == null) cCommon.InitializeFonts()
            return field
        }
    var Tf_Visor_Normal: Typeface? = null
    get() {
        if (field == null) cCommon.InitializeFonts()
        return field
    }
    var Tf_Visor_Bold: Typeface? = null
    get() {
        if (field == null) cCommon.InitializeFonts()
        return field
    }
    var Tf_Light: Typeface? = null
        get() {
            if (field == null) cCommon.InitializeFonts()
            return field
        }
    var Tf_Normal: Typeface? = null
        get() {
            if (field == null) cCommon.InitializeFonts()
            return field
        }
    var Tf_Bold: Typeface? = null
        get() {
            if (field == null) cCommon.InitializeFonts()
            return field
        }

    var commonValues: cCommon? = null
    var ticketObject: cTicketObject? = null
    var commonVariables: CommonVariables? = null

    /**
     * The list starts non-null and empty even though the type allows null.
     */
    var dataConnections: ArrayList<fpGenericDataConnection>? = ArrayList<fpGenericDataConnection>()
    var dataConnectionsManager: fpGenericDataConnections? = null

    /**
     * Assigns a new list instead of clearing the old one, so any caller still holding the previous
     * reference keeps its entries.
     */
    fun clearDatabasesStruct() {
        dataConnections = ArrayList<fpGenericDataConnection>()
    }

    /**
     * Only commonValues is freshly constructed on each call; every other property here is pointed
     * at an existing psCommon, cCore, cComponentsCommon, cTicketObject, CommonVariables or
     * fpGenericDataConnections value.
     */
    fun initialize() {
        commonMain = psCommon
        core = cCore
        componentsCommon = cComponentsCommon
        commonValues = cCommon()
        ticketObject = cTicketObject
        commonVariables = CommonVariables
        dataConnectionsManager = fpGenericDataConnections
    }

    // Falls back to the application context when no context has been set
    var context: Context? = null
        get() {
            // When both this field and applicationContext are null, null is returned.
            return if (field == null) applicationContext else field
        }

    var applicationContext: Context? = null

    var USUARIO = ""
    var USUARIO_NOMBRE = ""
    var USUARIO_FOTO: ByteArray? = null

    var TRAINING = false
    var USUARIO_FORCEDADMIN = false

    var TICKET_COBRO: sdTicket? = null
    var TICKET_COBRO_DIVIDIR: sdTicket? = null

    var ventaFamiliasAdapter: cVentaFamiliasAdapter?=null

    var useThreadsForImages = true

    var TARIFAACTUAL = "1"

    var languageIdPrinter : Int = -1

    var isDemo = true
    var isLicensed = false
    var isFirstExecution = true

    var isPermissionsAlreadyRequested: Boolean = false

    var EDITION : pPragma.PragmaKindEnum = pPragma.PragmaKindEnum.none
        get() {
            if (field == pPragma.PragmaKindEnum.none) field = cMain.getAssemblyEdition()
            return field
        }

    /**
     * The getter does not fill the list itself; cMain.fillPragmas() has to add to this same list.
     * An empty result means fillPragmas is called again on each access.
     */
    var pragmas = ArrayList<pPragma>()
        get() {
            if (field.size == 0) cMain.fillPragmas()
            return field
        }

    var defaultPackage: String = "pMenuStd"

    /**
     * Tries cSequence.initializeCurrency() first, then falls back to the pattern "#,##0.00" if the
     * field is still null. For example, 1234.5 formats as "1,234.50" under an English locale. The
     * other format getters below follow the same two steps, so any format that initializeCurrency
     * leaves unset ends up with this two-decimal pattern.
     */
    var dFormat : DecimalFormat? = null
        get()  {
            if (field == null) cSequence.initializeCurrency()
            if (field == null) field = DecimalFormat("#,##0.00")
            return field
        }

    var uFormat : DecimalFormat? = null
        get()  {
            if (field == null) cSequence.initializeCurrency()
            if (field == null) field = DecimalFormat("#,##0.00")
            return field
        }

    var undFormat : DecimalFormat? = null
        get()  {
            if (field == null) cSequence.initializeCurrency()
            if (field == null) field = DecimalFormat("#,##0.00")
            return field
        }

    var uodFormat : DecimalFormat? = null
        get()  {
            if (field == null) cSequence.initializeCurrency()
            if (field == null) field = DecimalFormat("#,##0.00")
            return field
        }

    var iFormat : DecimalFormat? = null
        get()  {
            if (field == null) cSequence.initializeCurrency()
            if (field == null) field = DecimalFormat("#,##0.00")
            return field
        }

    var nFormat : DecimalFormat? = null
        get()  {
            if (field == null) cSequence.initializeCurrency()
            if (field == null) field = DecimalFormat("#,##0.00")
            return field
        }

    var nFormatNoSymbol : DecimalFormat? = null
        get()  {
            if (field == null) cSequence.initializeCurrency()
            if (field == null) field = DecimalFormat("#,##0.00")
            return field
        }

    var unidadesFormat : DecimalFormat? = null
        get()  {
            if (field == null) cSequence.initializeCurrency()
            if (field == null) field = DecimalFormat("#,##0.00")
            return field
        }

    var percentFormat : DecimalFormat? = null
        get()  {
            if (field == null) cSequence.initializeCurrency()
            if (field == null) field = DecimalFormat("#,##0.00")
            return field
        }

    var hourFormat : DecimalFormat? = null
        get()  {
            if (field == null) cSequence.initializeCurrency()
            if (field == null) field = DecimalFormat("#,##0.00")
            return field
        }

    var currencyDecimals: Int = 2

    /**
     * The getter re-runs cSequence.initializeCurrency() while pBasics.isNotNullAndEmpty reports
     * false for the field, so the starting "" value triggers it on the first read.
     * currencyFormatNoSymbol and currencySymbol behave the same way.
     */
    var currencyFormat: String = ""
        get()  {
            if (!pBasics.isNotNullAndEmpty(field)) cSequence.initializeCurrency()
            return field
        }
    var currencyFormatNoSymbol: String = ""
        get()  {
            if (!pBasics.isNotNullAndEmpty(field)) cSequence.initializeCurrency()
            return field
        }
    var currencySymbol: String = ""
        get()  {
            if (!pBasics.isNotNullAndEmpty(field)) cSequence.initializeCurrency()
            return field
        }
    var currencyDerecha: Boolean = true

    /**
     * Has a single permit, so only one holder at a time. Because it is not fair, waiting threads
     * are not granted the permit in arrival order. Each acquire must be matched by a release, or
     * later acquirers block.
     */
    val semaphoreRefresh = Semaphore(1, false);

    var lastCobroCodigo: Int? = 0
    var lastCobroCaja: String? = ""

    var hasBluetooth = true
    var hasUsbPorts = true

    var fastClick = true

    var CURRENT_IDIOMA = -1

}
