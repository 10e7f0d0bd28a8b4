/*
 * Fetches the monitor list of the currently selected store from the V2 KDS server and, on success,
 * rewrites the local tm_Monitors table with it. perform() shows a progress toast, builds the
 * request, attaches the callback and runs it. The callback saves first, then posts the result
 * toast to the main looper. A failed request leaves tm_Monitors as it was, because saveMonitors is
 * reached only on success.
 */
package com.selvorix.pos.exporters.kds.v2.generators

import android.content.ContentValues
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.selvorix.base.common.pEnum
import com.selvorix.base.common.pMessage
import com.selvorix.base.components.cComponentsCommon
import com.selvorix.base.components.forms.inoutToast
import com.selvorix.base.data.ConnectionDataSourceOpener
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.pos.exporters.kds.v2.restful.RestfulGetMonitors
import com.selvorix.pos.exporters.kds.v2.structs.Monitor

/**
 * Brings the store's monitors from the V2 KDS server into tm_Monitors, replacing the local list,
 * as the V1 sync does with its monitor list; production groups are routed by these monitors.
 */
class KdsSync(val context: Context?) {

    fun perform() {
        inoutToast.ShowToast(cComponentsCommon.getMasterLanguageString("FACTORYKDS_SYNC_LISTING_MONITORS"))
        // The store is read once, when perform() is called, so changing the selected store later
        // does not redirect a request that is already running.
        val request = RestfulGetMonitors(cCloudCommon.getSelectedStore())
        request.setRequestCallback(object : cRestfulBase.RequestCallback {
            override fun onStep(stepResult: String?) {
            }

            override fun onFinished(requester: Any?, result: cRestfulBase.RequestResultStatus?, o: Any?) {
                // The outcome is computed once and reused by the main-thread block. This keeps the
                // saving step and the toast consistent with each other.
                val ok = result == cRestfulBase.RequestResultStatus.Successful
                if (ok) {
                    @Suppress("UNCHECKED_CAST")
                    saveMonitors(o as ArrayList<Monitor>?)
                }
                // The toasts and the message dialog are posted to the main looper, so they run on
                // the UI thread whatever thread delivers onFinished.
                Handler(Looper.getMainLooper()).post {
                    if (ok) {
                        inoutToast.ShowToast(cComponentsCommon.getMasterLanguageString("FACTORYKDS_SYNC_SUCCESS"))
                    } else {
                        inoutToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("FACTORYKDS_ERR_LISTING_MONITORS"))
                        // Only a String payload is shown to the user, as the server's explanation.
                        // Any other payload on failure gets only the error toast.
                        if (o is String) {
                            pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), o, pEnum.MessageKind.Alert)
                        }
                    }
                }
            }
        })
        request.run()
    }

    private fun saveMonitors(monitors: ArrayList<Monitor>?) {
        val dataSource = ConnectionDataSourceOpener.open(null, "main")
        // The empty where clause deletes every row, and this runs before the list is checked. A
        // successful answer with a null or empty list therefore leaves tm_Monitors empty.
        dataSource.delete("tm_Monitors", "", arrayOf())
        for (monitor in monitors ?: arrayListOf()) {
            val values = ContentValues()
            values.put("Codigo", monitor.code)
            values.put("Nombre", monitor.mName)
            values.put("Modo", monitor.visualizationMode)
            dataSource.insert("tm_Monitors", values)
        }
        // The connection is closed, then destroyed, only after all inserts are done.
        dataSource.closeDataConnection()
        dataSource.destroy()
    }
}
