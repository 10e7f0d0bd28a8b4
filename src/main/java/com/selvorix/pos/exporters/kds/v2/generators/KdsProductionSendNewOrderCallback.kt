/*
 * Receives the outcome of the REST request that creates a kitchen order. onStep is ignored, and
 * onFinished branches on the result status. When the license property DEV_SENDRECEIPTJSON is
 * enabled, every branch first emails the order with an outcome text. Failures show a toast, and an
 * Error status also shows an alert whose text comes from o.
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

class KdsProductionSendNewOrderCallback(val order: KitchenOrder): cRestfulBase.RequestCallback {
    companion object {
        fun showMessage(message: Any?) {
            showUserMessage(message)
        }

        /**
         * The cast means o must be a String or null here; any other type throws ClassCastException
         * when the posted runnable runs.
         */
        fun showUserMessage(message: Any?) {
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
                    KdsProduction.sendOrderDataToEmail(order, "SUCCESS", KdsProduction.Companion.OrderOperation.Create)
                }
                val responseOrder = o as KitchenOrder
            }
            cRestfulBase.RequestResultStatus.Error -> {
                if (fpConfigData.isLicensePropertyEnabled("DEV_SENDRECEIPTJSON")) {
                    // On Error, o carries the error text and is used both as the email outcome and
                    // as the alert message.
                    KdsProduction.sendOrderDataToEmail(order, o as String?, KdsProduction.Companion.OrderOperation.Create)
                }
                inoutToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("FACTORYKDS_KO"))
                // The dialog is posted to the main looper so it is built on the UI thread,
                // whichever thread delivers onFinished.
                Handler(Looper.getMainLooper()).post(Runnable {
                    showUserMessage(o)
                })
            }
            else -> {
                // This covers every other status, including null. It shows the toast but no
                // dialog.
                if (fpConfigData.isLicensePropertyEnabled("DEV_SENDRECEIPTJSON")) {
                    KdsProduction.sendOrderDataToEmail(order, "Unkonwn error", KdsProduction.Companion.OrderOperation.Create)
                }
                inoutToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("FACTORYKDS_KO"))
            }
        }
    }
}
