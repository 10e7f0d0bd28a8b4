/*
 * Exposes a companion-object API for card devices, payments, voids and warm-up, but none of it
 * reaches a terminal. Lookups return fixed empty values, and the two callback-based queries answer
 * at once. Every other operation returns without doing anything. getCardsIdentifiers reports one
 * default AdyenCardDevice and getInstallationId reports an empty string, each through its callback
 * before returning. isAdyenLibraryPresent and shouldIgnoreInitialization both return false. No
 * method here reads or writes the shared resultLauncher and callback fields.
 */
package com.selvorix.pos.adyen

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.selvorix.pos.exporters.cExporterPaymentSkeleton

// Stand-in used when the Adyen library is not bundled; operations return empty results
class AdyenNyc1 {
    companion object {
        interface IWarmUpCallback {
            fun onWarmUpCompleted()
        }

        const val TAG = "NoAdyenNyc1"
        var resultLauncher: ActivityResultLauncher<Intent>? = null
        var callback: cExporterPaymentSkeleton.IExternalDeviceOperationResult? = null

        /**
         * The list holds exactly one device with every field empty, so it is never an empty list.
         */
        suspend fun getCardsIdentifiers(context: Context, callback: IAdyenNyc1GetDevices) {
            callback.onResponse(
                listOf(AdyenCardDevice())
            )
        }

        /**
         * The input text is ignored, and serializeCardReaderDevice returns an empty string for any
         * device, so a round trip yields a fresh default device.
         */
        fun deserializeCardReaderDevice(device: String): AdyenCardDevice {
            return AdyenCardDevice()
        }

        fun serializeCardReaderDevice(device: AdyenCardDevice): String {
            return ""
        }

        suspend fun getInstallationId(context: Context, callback: IAdyenNyc1DeviceIdCallback) {
            callback.onResponse("")
        }

        fun launchDeviceManager(context: Context) {
        }

        fun shouldIgnoreInitialization(context: Context): Boolean {
            return false
        }

        fun initializeManuallyOnStartup(activity: AppCompatActivity) {
        }

        suspend fun warmUp(context: Context, callback: IWarmUpCallback?) {
        }

        suspend fun warmUpAndClearSession(context: Context) {
        }

        suspend fun clearSession() {
        }

        /**
         * Neither startPayment nor startVoid calls the supplied callback or result launcher.
         */
        suspend fun startPayment(
            context: Context,
            value: String,
            currency: String,
            reference: String,
            device: AdyenCardDevice,
            decimalSeparator: String,
            resultLauncher: ActivityResultLauncher<Intent>?,
            callback: cExporterPaymentSkeleton.IExternalDeviceOperationResult
        ) {
        }

        suspend fun startVoid(
            context: Context,
            transaction: String,
            amount6: String,
            currency1: String,
            device: AdyenCardDevice,
            decimalSeparator: String,
            resultLauncher: ActivityResultLauncher<Intent>?,
            callback: cExporterPaymentSkeleton.IExternalDeviceOperationResult
        ) {
        }

        /**
         * Each call returns a new plain Any that carries no state.
         */
        fun createResultManager(context: Context): Any {
            return Any()
        }

        fun isAdyenLibraryPresent(): Boolean {
            return false
        }

        fun getStringFromDeviceConnection(deviceConnection: Any): String {
            return ""
        }

        fun getStringFromDeviceType(deviceType: Any): String {
            return ""
        }

        fun getDeviceConnectionFromString(deviceConnection: String): Any {
            return Any()
        }
    }
}
