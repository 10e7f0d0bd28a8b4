/*
 * Starts screens of an external payment app (sale, annulment, terminal close, key loading,
 * last-sale reprint, sales totals and printing) and turns their results into BundleWraper values.
 * Each request method builds an Intent whose action and package depend on the flavor, adds the
 * apiKey and any operation extras, and calls startActivityForResult with a fixed request code. It
 * returns REQUESTED, or NOT_REQUESTED when no activity resolves. The host activity must then pass
 * its onActivityResult arguments to the matching get...FromActivityResult method. That method
 * reads the payload through getBundleWrapperBasedOnData, and on a cancel through
 * getBundleWrapperWhenCancelled.
 */
package cl.calnovia.pagoappsdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Parcelable

import androidx.appcompat.app.AppCompatActivity

import cl.tbk.apos.sdk.model.AnulacionResponse
import cl.tbk.apos.sdk.model.ErrorResponse
import cl.tbk.apos.sdk.model.PrinterLine
import cl.tbk.apos.sdk.model.PrinterResponse
import cl.tbk.apos.sdk.model.ProcesoResponse
import cl.tbk.apos.sdk.model.ReprintVoucherResponse
import cl.tbk.apos.sdk.model.TotalVentasResponse
import cl.tbk.apos.sdk.model.VentaResponse
import cl.calnovia.pagoappsdk.domain.CurrencyType
import cl.calnovia.pagoappsdk.domain.wrapper.BundleWraper
import cl.calnovia.pagoappsdk.domain.wrapper.RequestStatus

import java.util.ArrayList

/**
 * Has no fields, so every method depends only on its arguments and the companion constants, and
 * one instance can serve any number of requests.
 */
class SdkActivityLauncher {

    private fun getIntentLaunchApp(activity: AppCompatActivity): Intent? {
        return activity.packageManager.getLaunchIntentForPackage("cl.tbk.apos")
    }

    /**
     * Builds the Intent action. With an empty flavor and ".LibreriaVentaActivity" it gives
     * "cl.tbk.apos.view.libreria.LibreriaVentaActivity"; with flavor "x" it gives
     * "cl.tbk.apos.x.view.libreria.LibreriaVentaActivity".
     */
    fun getActivityName(flavor: String, actividad: String): String {
        return if (flavor == "" || flavor.equals(null)) ACTIVITY_REF + actividad else FLAVOR + flavor + FLAVOR_ACTIVITY + actividad
    }

    /**
     * Must agree with getActivityName for the same flavor. An empty flavor gives "cl.tbk.apos",
     * and flavor "x" gives "cl.tbk.apos.x".
     */
    private fun getAppPackage(flavor: String): String {
        return if (flavor == "" || flavor.equals(null)) "cl.tbk.apos" else FLAVOR + flavor
    }

    // PrinterActivity = 10006

    fun callPrinterWith(
        activity: AppCompatActivity, apiKey: String,
        linesForPrinter: ArrayList<PrinterLine>,
        flavor: String
    ): RequestStatus {
        // setPackage limits resolution to the flavor's package, so only activities in that package
        // can answer this action.
        val intent = Intent(getActivityName(flavor, PrinterActivity)).setPackage(getAppPackage(flavor))
        intent.putExtra("apiKey", apiKey)
        // The other app reads the printer lines under this key. The cancel path reads its
        // ErrorResponse back under the same key.
        intent.putParcelableArrayListExtra("LINES_FOR_PRINTER", linesForPrinter)

        return try {
            // ActivityNotFoundException is raised when nothing in the chosen package handles the
            // action, for example when the app is absent or the flavor is wrong. It is then
            // reported as NOT_REQUESTED instead of crashing.
            activity.startActivityForResult(intent, PRINTER_REQUEST)
            RequestStatus.REQUESTED

        } catch (e: ActivityNotFoundException) {
            RequestStatus.NOT_REQUESTED
        }
    }

    // LibreriaAnulacionActivity = 10005

    fun requestForAnnulment(
        activity: AppCompatActivity, apiKey: String, annulmentNumber: String,
        flavor: String
    ): RequestStatus {
        val intentLibreria = Intent(getActivityName(flavor, LibreriaAnulacionActivity)).setPackage(getAppPackage(flavor))
        intentLibreria.putExtra("apiKey", apiKey)
        // The annulment number travels as a String, with no format check on this side.
        intentLibreria.putExtra("APP_VA_NUM_ANULACION", annulmentNumber)
        return try {
            activity.startActivityForResult(intentLibreria, ANULACION_REQUEST)
            RequestStatus.REQUESTED
        } catch (ex: ActivityNotFoundException) {
            RequestStatus.NOT_REQUESTED
        }
    }

    // VentaActivity = 10004
    fun requestForSales(
        activity: AppCompatActivity, apiKey: String, amount: String, currencyType:
        CurrencyType, flavor: String
    ): RequestStatus {
        val intentLibreria = Intent(getActivityName(flavor, LibreriaVentaActivity)).setPackage(getAppPackage(flavor))
        intentLibreria.putExtra("apiKey", apiKey)
        // The amount is passed through as given, and the currency goes as its string value under a
        // separate key.
        intentLibreria.putExtra("APP_VA_HOME_MONTO", amount)
        intentLibreria.putExtra(
            "APP_VA_HOME_TIPO_MONEDA",
            currencyType.getStringValue()
        )
        return try {
            // VENTA_REQUEST is the code that getSalesResponseFromActivityResult later checks for.
            activity.startActivityForResult(intentLibreria, VENTA_REQUEST)
            RequestStatus.REQUESTED
        } catch (ex: ActivityNotFoundException) {
            RequestStatus.NOT_REQUESTED
        }
    }

    // CierreTerminalActivity = 10003

    fun requestForCloseTerminal(
        activity: AppCompatActivity,
        apiKey: String,
        flavor: String
    ): RequestStatus {
        // Terminal close, key loading, reprint and totals send only the apiKey. They differ only
        // in action and request code.
        val intentLibreria = Intent(getActivityName(flavor, LibreriaCierreTerminalActivity)).setPackage(getAppPackage(flavor))
        intentLibreria.putExtra("apiKey", apiKey)
        return try {
            activity.startActivityForResult(intentLibreria, CIERRE_TERMINAL_REQUEST)
            RequestStatus.REQUESTED
        } catch (ex: ActivityNotFoundException) {
            RequestStatus.NOT_REQUESTED
        }
    }

    // CargaLLavesActivity = 10002

    fun requestForLoadKeys(
        activity: AppCompatActivity,
        apiKey: String,
        flavor: String
    ): RequestStatus {
        // Key loading shares ProcesoResponse with terminal close, but it gets its own request code
        // so the results stay apart.
        val intentLibreria = Intent(getActivityName(flavor, LibreriaCargaLLavesActivity)).setPackage(getAppPackage(flavor))
        intentLibreria.putExtra("apiKey", apiKey)
        return try {
            activity.startActivityForResult(intentLibreria, CARGA_LLAVE_REQUEST)
            RequestStatus.REQUESTED
        } catch (ex: ActivityNotFoundException) {
            RequestStatus.NOT_REQUESTED
        }
    }

    // ReimprimirVentaActivity = 10001

    fun requestForRePrint(
        activity: AppCompatActivity,
        apiKey: String,
        flavor: String
    ): RequestStatus {
        val intentLibreria = Intent(getActivityName(flavor, LibreriaReimprimirVentaActivity)).setPackage(getAppPackage(flavor))
        intentLibreria.putExtra("apiKey", apiKey)
        return try {
            activity.startActivityForResult(intentLibreria, REEMPRIMIR_VENTA_REQUEST)
            RequestStatus.REQUESTED
        } catch (ex: ActivityNotFoundException) {
            RequestStatus.NOT_REQUESTED
        }
    }

    // TotalVentasActivity = 10000

    fun requestForTotales(
        activity: AppCompatActivity,
        apiKey: String,
        flavor: String
    ): RequestStatus {
        val intentLibreria = Intent(getActivityName(flavor, LibreriaTotalVentasActivity)).setPackage(getAppPackage(flavor))
        intentLibreria.putExtra("apiKey", apiKey)
        return try {
            // TOTAL_VENTAS_REQUEST is matched later by getTotalesFromActivityResult.
            activity.startActivityForResult(intentLibreria, TOTAL_VENTAS_REQUEST)
            RequestStatus.REQUESTED
        } catch (ex: ActivityNotFoundException) {
            RequestStatus.NOT_REQUESTED
        }
    }

    // Response from TOTALES

    fun getTotalesFromActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): BundleWraper {
        // Each result getter fixes the request code, extra key and payload class for one
        // operation. A result for a different operation falls through to REQUEST_ERROR, so the
        // host can pass a result to each getter and act only on the non-error one.
        return getBundleWrapperBasedOnData(
            requestCode,
            resultCode,
            TOTAL_VENTAS_REQUEST,
            "APP_VA_REPORTE_TOTALES",
            data,
            TotalVentasResponse::class.java
        )
    }

    // Response from REIMPRIMIR

    fun getReprintResponseFromActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): BundleWraper {
        return getBundleWrapperBasedOnData(
            requestCode,
            resultCode,
            REEMPRIMIR_VENTA_REQUEST,
            "APP_VA_TRX_REIMPRIMIR_ULT",
            data,
            ReprintVoucherResponse::class.java
        )
    }

    // Response from CARGA LLAVES
    fun getLoadKeysResponseFromActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): BundleWraper {
        // The key "APP_VA_CARGA_LLAVES" separates this payload from the terminal-close one, which
        // has the same ProcesoResponse type.
        return getBundleWrapperBasedOnData(
            requestCode,
            resultCode,
            CARGA_LLAVE_REQUEST,
            "APP_VA_CARGA_LLAVES",
            data, ProcesoResponse::class.java
        )
    }


    // Response from CierreTerminal
    fun getCloseTerminalResponseFromActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): BundleWraper {
        return getBundleWrapperBasedOnData(
            requestCode,
            resultCode,
            CIERRE_TERMINAL_REQUEST,
            "APP_VA_CIERRE_TERMINAL",
            data,
            ProcesoResponse::class.java
        )
    }

    // Response from VENTA
    fun getSalesResponseFromActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): BundleWraper {
        return getBundleWrapperBasedOnData(
            requestCode,
            resultCode,
            VENTA_REQUEST,
            "APP_VA_VENTA",
            data,
            VentaResponse::class.java
        )
    }

    // Response from Anulacion
    fun getAnnulmentResponseFromActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): BundleWraper {
        return getBundleWrapperBasedOnData(
            requestCode,
            resultCode,
            ANULACION_REQUEST,
            "APP_VA_ANULACION",
            data,
            AnulacionResponse::class.java
        )
    }

    //PrinterActivity
    fun getPrinterResponseFromActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): BundleWraper {
        // A successful print is read under "PRINT", while a cancelled print is read under
        // "LINES_FOR_PRINTER" in getBundleWrapperWhenCancelled.
        return getBundleWrapperBasedOnData(
            requestCode,
            resultCode,
            PRINTER_REQUEST,
            "PRINT",
            data,
            PrinterResponse::class.java
        )
    }


    // The wrapper's first argument tells whether the request went ok or not and
    // the second carries the object with the data
    private fun getBundleWrapperBasedOnData(
        requestCode: Int,
        resultCode: Int,
        activityRequestCode: Int,
        parcelableKey: String,
        data: Intent?,
        parcelableClassName: Class<*>
    ): BundleWraper {

        // Both codes must match. For example, requestCode 10004 with RESULT_OK passed to
        // getTotalesFromActivityResult (which expects 10000) skips both branches and returns
        // REQUEST_ERROR.
        return if (resultCode == Activity.RESULT_OK && requestCode == activityRequestCode) {
            // Compares Class objects for equality, so the payload class must be exactly one of the
            // six listed types. The type argument then picks the Parcelable to unmarshal.
            val obj: Parcelable? = when (parcelableClassName) {
                TotalVentasResponse::class.java -> {
                    // Requires a non-null Intent on RESULT_OK, because a null data makes the !!
                    // throw a NullPointerException.
                    data!!.getParcelableExtra<TotalVentasResponse>(parcelableKey)
                }
                ReprintVoucherResponse::class.java -> {
                    data!!.getParcelableExtra<ReprintVoucherResponse>(parcelableKey)
                }
                ProcesoResponse::class.java -> {
                    data!!.getParcelableExtra<ProcesoResponse>(parcelableKey)
                }
                AnulacionResponse::class.java -> {
                    data!!.getParcelableExtra<AnulacionResponse>(parcelableKey)
                }
                VentaResponse::class.java -> {
                    data!!.getParcelableExtra<VentaResponse>(parcelableKey)
                }
                PrinterResponse::class.java -> {
                    data!!.getParcelableExtra<PrinterResponse>(parcelableKey)
                }
                else -> {
                    // No public getter reaches this, since each passes one of the six listed
                    // classes. A new operation needs its own branch here.
                    throw Exception(
                        "Couldn't find Class with name: $parcelableClassName"
                    )
                }
            }
            // The status is REQUEST_OK even when the key is absent, in which case obj is null.
            // Callers should check the payload too.
            BundleWraper(RequestStatus.REQUEST_OK, obj)
        }


        // CANCELACION
        else if (resultCode == Activity.RESULT_CANCELED && requestCode == activityRequestCode) {
            // The cancel path reads an ErrorResponse instead of the success payload, keyed by the
            // request code.
            getBundleWrapperWhenCancelled(data, activityRequestCode)
        } else {

            // Generic Error when something went wrong
            val errorResponse = ErrorResponse("No existe App Pago", -6)
            BundleWraper(RequestStatus.REQUEST_CANCELLED_WITHOUT_ERROR, errorResponse)
            // Any other result code, or a request-code mismatch, gives REQUEST_ERROR with no
            // payload object.
            BundleWraper(RequestStatus.REQUEST_ERROR, null)
        }

    }

    // helper function to manage cancelled Error
    private fun getBundleWrapperWhenCancelled(
        data: Intent?,
        activityRequestCode: Int
    ): BundleWraper {
        // Reuses each operation's success key to carry the ErrorResponse on cancel. "ERROR" is
        // used only for codes outside the seven listed.
        val errorObj: ErrorResponse? = when (activityRequestCode) {
            PRINTER_REQUEST -> {
                // A missing data Intent gives null through the safe call rather than throwing,
                // unlike the success path.
                data?.getParcelableExtra<ErrorResponse>("LINES_FOR_PRINTER")
            }
            TOTAL_VENTAS_REQUEST -> {
                data?.getParcelableExtra<ErrorResponse>("APP_VA_REPORTE_TOTALES")
            }

            REEMPRIMIR_VENTA_REQUEST -> {
                data?.getParcelableExtra<ErrorResponse>("APP_VA_TRX_REIMPRIMIR_ULT")
            }
            CARGA_LLAVE_REQUEST -> {
                data?.getParcelableExtra<ErrorResponse>("APP_VA_CARGA_LLAVES")
            }
            VENTA_REQUEST -> {
                data?.getParcelableExtra<ErrorResponse>("APP_VA_VENTA")
            }
            ANULACION_REQUEST -> {
                data?.getParcelableExtra<ErrorResponse>("APP_VA_ANULACION")
            }
            CIERRE_TERMINAL_REQUEST -> {
                data?.getParcelableExtra<ErrorResponse>("APP_VA_CIERRE_TERMINAL")
            }

            else -> {
                data?.getParcelableExtra<ErrorResponse>("ERROR")
            }
        }

        // A null result means the other app cancelled without sending an error. That case gets a
        // locally built ErrorResponse, so both statuses carry a non-null payload.
        return when (errorObj) {
            null -> {
                // Generic Error when something went wrong
                val errorResponse = ErrorResponse("No existe App Pago", -6)
                BundleWraper(RequestStatus.REQUEST_CANCELLED_WITHOUT_ERROR, errorResponse)
            }
            else -> {

                // The ErrorResponse comes from the other app and is passed through unchanged.
                BundleWraper(RequestStatus.REQUEST_CANCELLED_WITH_ERROR, errorObj)
            }
        }
    }

    companion object {
        /*
          Constants that define the activities reference
       */
        const val ACTIVITY_REF = "cl.tbk.apos.view.libreria"
        /**
         * Joined as FLAVOR + flavor + FLAVOR_ACTIVITY + activity suffix for a flavored action, and
         * FLAVOR + flavor alone for the package.
         */
        const val FLAVOR = "cl.tbk.apos."
        const val FLAVOR_ACTIVITY = ".view.libreria"

        /*
          Constants that define the activities ACTIONS that
          we can send intents with
       */
        const val LibreriaTotalVentasActivity = ".LibreriaTotalVentasActivity"
        /**
         * Each suffix starts with a dot, because it is appended straight after the
         * ".view.libreria" part of the action.
         */
        const val LibreriaReimprimirVentaActivity = ".LibreriaReimprimirVentaActivity"
        const val LibreriaCargaLLavesActivity = ".LibreriaCargaLLavesActivity"
        const val LibreriaCierreTerminalActivity = ".LibreriaCierreTerminalActivity"
        const val LibreriaVentaActivity = ".LibreriaVentaActivity"
        const val LibreriaAnulacionActivity = ".LibreriaAnulacionActivity"
        const val PrinterActivity = ".PrinterActivity"

        /*
          Constants that define the requestCode for each
          of the intent that we send
       */
        const val TOTAL_VENTAS_REQUEST = 10000
        /**
         * The request codes must stay distinct, since they are the only thing tying an
         * onActivityResult call to its operation.
         */
        const val REEMPRIMIR_VENTA_REQUEST = 10001
        const val CARGA_LLAVE_REQUEST = 10002
        const val CIERRE_TERMINAL_REQUEST = 10003
        const val VENTA_REQUEST = 10004
        const val ANULACION_REQUEST = 10005

        /**
         * Also selects the "LINES_FOR_PRINTER" key when a print is cancelled.
         */
        const val PRINTER_REQUEST = 10006
    }
}
