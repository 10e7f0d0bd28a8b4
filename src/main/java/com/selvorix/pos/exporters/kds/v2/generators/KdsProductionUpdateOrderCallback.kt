/*
 * Handles the result of the REST request that updates an existing kitchen order. It mirrors the
 * create callback but tags the emailed data as an Update. When DEV_SENDRECEIPTJSON is enabled,
 * each branch emails the order with an outcome text. Errors show a toast, and an Error status also
 * queues an alert built from o on the main thread.
 */
package com.selvorix.pos.exporters.kds.v2.generators

import android.os.Handler
import android.os.Looper

import com.selvorix.base.common.pEnum
import com.selvorix.base.common.pMessage
import com.selvorix.base.common.psCommon
import com.selvorix.base.components.cComponentsCommon
import com.selvorix.base.components.forms.inoutToast
import com.selvorix.base.data.fpConfigData
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.pos.exporters.kds.v2.structs.KitchenOrder

import kotlin.jvm.internal.Ref

/**
 * The order is held through a Ref.ObjectRef and read via element only when onFinished runs. If the
 * holder's element is replaced while the request is in flight, the email reflects the newer order.
 */
class KdsProductionUpdateOrderCallback(val order: Ref.ObjectRef<KitchenOrder>): cRestfulBase.RequestCallback {
    companion object {
        /**
         * o must be a String or null, since the cast throws for any other type. The function is
         * private, so only this callback shows the alert.
         */
        private fun showUserMessage(message: Any?) {
            pMessage.ShowMessage(
                psCommon.context,
                cComponentsCommon.getMasterLanguageString("Información al usuario"),
                message as String?,
                pEnum.MessageKind.Alert
            )
        }
    }

    override fun onStep(stepName: String?) {
    }

    override fun onFinished(result: Any?, resultStatus: cRestfulBase.RequestResultStatus?, o: Any?) {
        when (resultStatus) {
            cRestfulBase.RequestResultStatus.Successful -> {
                if (fpConfigData.isLicensePropertyEnabled("DEV_SENDRECEIPTJSON")) {
                    KdsProduction.sendOrderDataToEmail(order.element, "SUCCESS", KdsProduction.Companion.OrderOperation.Update)
                }
                val responseOrder = o as KitchenOrder
            }
            cRestfulBase.RequestResultStatus.Error -> {
                if (fpConfigData.isLicensePropertyEnabled("DEV_SENDRECEIPTJSON")) {
                    // An Error status delivers the failure text in o, which goes both to the email
                    // and to the alert below.
                    KdsProduction.sendOrderDataToEmail(order.element, o as String?, KdsProduction.Companion.OrderOperation.Update)
                }
                inoutToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("FACTORYKDS_KO"))
                // The alert is posted to the main looper so the dialog is built on the UI thread,
                // whichever thread delivered the result.
                Handler(Looper.getMainLooper()).post(Runnable {
                    showUserMessage(o)
                })
            }
            else -> {
                // This covers any other status, including null. It emails a fixed text and shows
                // only the toast, with no dialog.
                if (fpConfigData.isLicensePropertyEnabled("DEV_SENDRECEIPTJSON")) {
                    KdsProduction.sendOrderDataToEmail(order.element, "Unkonwn error", KdsProduction.Companion.OrderOperation.Update)
                }
                inoutToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("FACTORYKDS_KO"))
            }
        }
    }
}
