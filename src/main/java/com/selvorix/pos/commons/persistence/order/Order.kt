package com.selvorix.pos.commons.persistence.order

import com.selvorix.pos.commons.persistence.sdTicket

/**
 * An external order (ordering platforms, the hub): header, lines, discounts, payments, taxes,
 * extra information and actions, as the cloud sends it. It becomes a sale ticket through
 * legacyTicket.
 */
class Order {
    var id: String? = null

    var version: String? = null

    var status: String? = null

    var ownerId: String? = null

    var companyId: String? = null

    var storeId: String? = null

    var header: OrderHeader? = OrderHeader()

    var lines: ArrayList<OrderLine>? = ArrayList()

    var discounts: ArrayList<OrderDiscount>? = ArrayList()

    var payments: ArrayList<OrderPayment>? = ArrayList()

    var taxes: ArrayList<OrderTax>? = ArrayList()

    var infoExtra: ArrayList<OrderInfoExtra>? = ArrayList()

    var actions: ArrayList<OrderAction>? = ArrayList()

    /**
     * A new sale ticket built from the order on each read: each line is added behind the last
     * one, then its pack elements under it.
     */
    val legacyTicket: sdTicket
        get() {
            // Built anew on every read: edits to the returned ticket never reach this order, and
            // two reads give two separate tickets.
            val legacyticket = sdTicket()
            legacyticket.idStore = this.storeId
            legacyticket.status = this.status

            // A null header is passed on as null.
            legacyticket.SetCabecera(this.header?.legacyTicketHeader)
            for (orderline in this.lines.getEmptyIfNull()) {
                val legacyticketline = orderline.getLegacyTicketLine(legacyticket)
                for (element in orderline.elements.getEmptyIfNull()) {
                    // Elements take the number of the ticket line just built for their order line,
                    // so they must follow it. A missing pack kind code is sent as an empty string.
                    element.getLegacyTicketLineElement(legacyticket, legacyticketline.linea, orderline.productPackKindCode ?: "")
                }
            }
            for (discount in this.discounts.getEmptyIfNull()) {
                discount.getLegacyTicketDiscount(legacyticket)
            }
            for (payment in this.payments.getEmptyIfNull()) {
                payment.getLegacyTicketPayment(legacyticket)
            }
            for (tax in this.taxes.getEmptyIfNull()) {
                tax.getLegacyTicketTax(legacyticket)
            }
            for (info in this.infoExtra.getEmptyIfNull()) {
                info.getLegacyTicketInfoExtra(legacyticket)
            }
            return legacyticket
        }
}
