/*
 * Groups the lines of a legacy ticket into kitchen orders, one for each distinct set of kitchen
 * monitor codes. processLine looks up the monitors of a line's article through its production
 * group. It then reuses the entry whose monitor set matches, or creates a new one with a header
 * copied from the ticket and a suffixed reference, and adds the line to that entry's kitchen
 * order. Entries build up in kitchenOrdersByMonitor across calls, so successive lines with the
 * same monitor set end up in the same order. A type "2" line is added once for each distinct
 * monitor set found among its type "3" child lines.
 */
package com.selvorix.pos.exporters.kds.v2.structs

import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketLine

class KitchenOrdersByMonitor {

    /**
     * Shared accumulator across processLine calls; each entry stands for one monitor-code set, and
     * nothing in this class removes entries.
     */
    var kitchenOrdersByMonitor: ArrayList<KitchenOrderByMonitor> = arrayListOf()

    class KitchenOrderByMonitor {
        var kitchenOrder: KitchenOrder? = null
        var kitchenOrderLineProductionGroups: ArrayList<KitchenOrderLineProductionGroup> = arrayListOf()

        // Matches by membership of monitor codes after an equal-size check, so order is ignored:
        // [A, B] against [B, A] returns true, and two empty lists also match.
        fun isMonitorEquals(monitors: ArrayList<KitchenOrderLineProductionGroup>): Boolean {
            var isMonitorEquals = false

            if (this.kitchenOrderLineProductionGroups.size != monitors.size)
                return false

            for (item in monitors) {
                // Reset for every code so that a match found for an earlier code does not count
                // for this one.
                isMonitorEquals = false

                for (item2 in this.kitchenOrderLineProductionGroups) {
                    if (item2.monitorCode == item.monitorCode) {
                        isMonitorEquals = true
                        break
                    }
                }

                if (!isMonitorEquals)
                    return false
            }

            return true
        }
    }

    /**
     * Linear search returning the first entry whose monitor set matches, or null; used both on the
     * temporary per-parent list and on the shared list.
     */
    fun getKitchenOrderByMonitor(kitchenOrders: ArrayList<KitchenOrderByMonitor>, kitchenOrderLineProductionGroups: ArrayList<KitchenOrderLineProductionGroup>): KitchenOrderByMonitor? {
        var returnValue: KitchenOrderByMonitor? = null

        for (item in kitchenOrders) {
            if (item.isMonitorEquals(kitchenOrderLineProductionGroups)) {
                returnValue = item
                break
            }
        }

        return returnValue
    }

    fun processLine(ticket: sdTicket, ticketLine: sdTicketLine) {
        if (ticketLine.getTipo() == "2") {
            val rawLinesArticles = ArrayList<KitchenOrderByMonitor>()

            for (line in ticket.GetLineasTicket() ?: listOf()) {
                // Only type "3" lines that point back to this parent through getPerteneceA equal
                // to its getLinea take part.
                if (line.getTipo() == "3") {
                    if (line.getPerteneceA() == ticketLine.getLinea()) {
                        // Children with estado "D" are skipped unless they carry a lineaId.
                        if (line.getEstado() != "D" || pBasics.isNotNullAndEmpty(line.getLineaId())) {
                            // When the lookup returns null the set stays empty, and an empty set
                            // still forms its own group.
                            val monitores = cTicket.GetMonitorCocina(cTicket.GetGrupoProduccion(line.getCodigoArticulo()))
                            val kitchenOrderLineProductionGroups = arrayListOf<KitchenOrderLineProductionGroup>()

                            if (monitores != null) {
                                for (loopMonitor in monitores) {
                                    val kitchenOrderLineProductionGroup = KitchenOrderLineProductionGroup()
                                    kitchenOrderLineProductionGroup.monitorCode = loopMonitor
                                    kitchenOrderLineProductionGroup.enabled = true

                                    kitchenOrderLineProductionGroups.add(kitchenOrderLineProductionGroup)
                                }
                            }

                            // Deduplicates monitor sets so that the parent is added once per
                            // distinct set rather than once per child.
                            if (getKitchenOrderByMonitor(rawLinesArticles, kitchenOrderLineProductionGroups) == null) {
                                val kitchenOrderByMonitor = KitchenOrderByMonitor()
                                kitchenOrderByMonitor.kitchenOrderLineProductionGroups = kitchenOrderLineProductionGroups
                                rawLinesArticles.add(kitchenOrderByMonitor)
                            }
                        }
                    }
                }
            }

            // If no child qualified, this list is empty and the parent line is added to no kitchen
            // order.
            for (rawLine in rawLinesArticles) {
                var kitchenOrderByMonitor = getKitchenOrderByMonitor(kitchenOrdersByMonitor, rawLine.kitchenOrderLineProductionGroups)

                if (kitchenOrderByMonitor == null) {
                    kitchenOrderByMonitor = KitchenOrderByMonitor()
                    kitchenOrderByMonitor.kitchenOrder = KitchenOrder.setFromLegacyTicketOnlyHeader(ticket)
                    // The suffix is the list size before adding followed by "1"; for example, with
                    // two existing entries, reference "T5" becomes "T5-21".
                    kitchenOrderByMonitor.kitchenOrder?.reference = (kitchenOrderByMonitor.kitchenOrder?.reference + "-" + kitchenOrdersByMonitor.size.toString() + "1")
                    kitchenOrderByMonitor.kitchenOrderLineProductionGroups = rawLine.kitchenOrderLineProductionGroups

                    kitchenOrdersByMonitor.add(kitchenOrderByMonitor)
                }

                kitchenOrderByMonitor.kitchenOrder?.addLineFromLegacyTicketLine(ticket, ticketLine, rawLine.kitchenOrderLineProductionGroups)
            }
        }
        else
        {
            // Any line type other than "2" is grouped by its own article's monitors and is added
            // with a null monitor set.
            val monitores = cTicket.GetMonitorCocina(cTicket.GetGrupoProduccion(ticketLine.getCodigoArticulo()))
            val kitchenOrderLineProductionGroups = arrayListOf<KitchenOrderLineProductionGroup>()

            if (monitores != null) {
                for (loopMonitor in monitores) {
                    val kitchenOrderLineProductionGroup = KitchenOrderLineProductionGroup()
                    kitchenOrderLineProductionGroup.monitorCode = loopMonitor
                    kitchenOrderLineProductionGroup.enabled = true

                    kitchenOrderLineProductionGroups.add(kitchenOrderLineProductionGroup)
                }
            }

            var kitchenOrderByMonitor = getKitchenOrderByMonitor(kitchenOrdersByMonitor, kitchenOrderLineProductionGroups)

            if (kitchenOrderByMonitor == null) {
                kitchenOrderByMonitor = KitchenOrderByMonitor()
                kitchenOrderByMonitor.kitchenOrder = KitchenOrder.setFromLegacyTicketOnlyHeader(ticket)
                kitchenOrderByMonitor.kitchenOrder?.reference = (kitchenOrderByMonitor.kitchenOrder?.reference + "-" + kitchenOrdersByMonitor.size.toString() + "1")
                kitchenOrderByMonitor.kitchenOrderLineProductionGroups = kitchenOrderLineProductionGroups

                kitchenOrdersByMonitor.add(kitchenOrderByMonitor)
            }

            kitchenOrderByMonitor.kitchenOrder?.addLineFromLegacyTicketLine(ticket, ticketLine, null)
        }
    }
}
