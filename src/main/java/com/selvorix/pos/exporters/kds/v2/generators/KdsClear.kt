package com.selvorix.pos.exporters.kds.v2.generators

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.selvorix.base.common.pEnum
import com.selvorix.base.common.pMessage
import com.selvorix.base.components.cComponentsCommon
import com.selvorix.base.components.forms.inoutToast
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.pos.exporters.kds.v2.restful.RestfulClearOrders

/**
 * Deletes every kitchen order of the selected store on the V2 KDS server. The outcome is told on
 * the main thread: a toast on success, an error toast and the server's text on failure.
 */
class KdsClear(val context: Context?) {

    fun perform() {
        // With no store selected, an empty store id is sent rather than stopping before the
        // request.
        val request = RestfulClearOrders(cCloudCommon.getSelectedStore() ?: "")
        request.setRequestCallback(object : cRestfulBase.RequestCallback {
            override fun onStep(stepResult: String?) {
            }

            override fun onFinished(requester: Any?, result: cRestfulBase.RequestResultStatus?, o: Any?) {
                // Posted to the main looper because toasts and dialogs must be shown there,
                // whatever thread reports the result.
                Handler(Looper.getMainLooper()).post {
                    if (result == cRestfulBase.RequestResultStatus.Successful) {
                        inoutToast.ShowToast(cComponentsCommon.getMasterLanguageString("FACTORYKDS_CLEAR_SUCCESS"))
                    } else {
                        inoutToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("FACTORYKDS_CLEAR_ERROR"))
                        // Only a String payload is shown as detail. Any other failure gets the
                        // toast alone.
                        if (o is String) {
                            pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), o, pEnum.MessageKind.Alert)
                        }
                    }
                }
            }
        })
        request.run()
    }
}
