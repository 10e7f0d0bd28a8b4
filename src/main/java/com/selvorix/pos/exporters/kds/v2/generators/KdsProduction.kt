/*
 * Builds the kitchen orders for a ticket in one of two modes, chosen by the CAJA/KDSSPLITBYMONITOR
 * setting ("S" splits), and sends each order on its own. Sending takes two steps. First comes a
 * lookup by store and reference. Then, from the lookup's callback, comes either an update carrying
 * the found order's id or a create. The update and create requests report to their own callback
 * classes, which receive the order. Orders can also be written to JSON and mailed from the main
 * thread.
 */
package com.selvorix.pos.exporters.kds.v2.generators

import android.os.Handler
import android.os.Looper

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pSecureVault
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.fpConfigData
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.pos.cGenericActivity
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.exporters.kds.v2.restful.RestfulCreateOrder
import com.selvorix.pos.exporters.kds.v2.restful.RestfulGetOrderByReference
import com.selvorix.pos.exporters.kds.v2.restful.RestfulUpdateOrder
import com.selvorix.pos.exporters.kds.v2.structs.KitchenOrder
import com.selvorix.pos.exporters.kds.v2.structs.KitchenOrdersByMonitor
import com.google.gson.GsonBuilder

import java.io.File

import kotlin.jvm.internal.Ref

/**
 * Sends a ticket to the V2 KDS: one kitchen order for the ticket, or one per set of kitchen
 * monitors when the till splits orders by monitor (CAJA/KDSSPLITBYMONITOR). An order the server
 * already holds under the same reference is updated, any other is created.
 */
class KdsProduction {
    companion object {
        enum class OrderOperation {
            Create,
            Update
        }

        @JvmStatic
        fun syncOrderWithFactoryKDS(o: Any?) {
            // The argument must be an sdTicket; anything else fails on this cast.
            val ticket = o as sdTicket
            val orders = ArrayList<KitchenOrder>()
            if (pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "KDSSPLITBYMONITOR"))) {
                val byMonitor = KitchenOrdersByMonitor()
                // The ticket's lines are read under its lineasLockObject, so other code holding
                // that lock cannot change them during the split. A null line list counts as empty.
                synchronized(ticket.lineasLockObject) {
                    for (line in ticket.GetLineasTicket() ?: emptyList()) {
                        // the same lines the whole-ticket order takes; type "3" lines go with their
                        // type "2" parent
                        if ((line.tipo != "3") && (line.estado != "D" || pBasics.isNotNullAndEmpty(line.lineaId))) {
                            // For example, a type "3" line is skipped here. Any line not in state
                            // "D" is passed on whatever its lineaId, and a "D" line passes only
                            // when pBasics.isNotNullAndEmpty holds for its lineaId.
                            byMonitor.processLine(ticket, line)
                        }
                    }
                }
                for (item in byMonitor.kitchenOrdersByMonitor) {
                    // Monitor groups without a kitchen order add nothing.
                    item.kitchenOrder?.let { orders.add(it) }
                }
            } else {
                orders.add(KitchenOrder.setFromLegacyTicket(ticket))
            }
            for (order in orders) sendOrder(order)
        }

        private fun sendOrder(order: KitchenOrder) {
            val lookup = RestfulGetOrderByReference(order.idStore, order.reference)
            lookup.setRequestCallback(object : cRestfulBase.RequestCallback {
                override fun onStep(stepResult: String?) {
                }

                override fun onFinished(requester: Any?, result: cRestfulBase.RequestResultStatus?, o: Any?) {
                    // Any lookup that does not succeed is handled as not found, so a failed lookup
                    // leads to a create.
                    val existing = if (result == cRestfulBase.RequestResultStatus.Successful) o as KitchenOrder? else null
                    if (existing != null) {
                        // The update carries the id of the order found under this reference.
                        order.id = existing.id
                        val orderRef = Ref.ObjectRef<KitchenOrder>()
                        orderRef.element = order
                        RestfulUpdateOrder(order).setRequestCallback(KdsProductionUpdateOrderCallback(orderRef)).run()
                    } else {
                        RestfulCreateOrder(order).setRequestCallback(KdsProductionSendNewOrderCallback(order)).run()
                    }
                }
            })
            lookup.run()
        }

        /**
         * Developer aid: mails the order as sent, in JSON, with the outcome of the request, through
         * the screen in front.
         */
        @JvmStatic
        fun sendOrderDataToEmail(order: KitchenOrder?, status: String?, operation: OrderOperation) {
            // The JSON is built on the calling thread, before the mail work is posted to the main
            // thread.
            val json = GsonBuilder().setPrettyPrinting().create().toJson(order)
            Handler(Looper.getMainLooper()).post {
                // The current context must be a cGenericActivity; the cast fails otherwise.
                val activity = psCommon.getContext() as cGenericActivity
                // The file sits in the activity's cache directory and is named after the
                // reference, which is empty when the order or its reference is null.
                val file = File(activity.cacheDir, "kdsorder_" + (order?.reference ?: "") + ".json")
                file.writeText(json)
                activity.SendEmailFileAttach(pSecureVault.decrypt("ckxqQjg0NmZ2dXZ5YlE5UFNJQkR0LzdVQ1VQakJodjNsZStYOTRQOXBvMTRkQT09Cg=="),
                    "KDS order " + operation.name + " " + (order?.reference ?: ""), "Status: " + status, file, false, null)
            }
        }
    }
}
