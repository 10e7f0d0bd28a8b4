/*
 * Holds one supplement line of a ticket as a Gson-serialized record and keeps its total in step
 * with its inputs. Each custom setter ignores an equal value and otherwise calls dataChanged,
 * which recomputes totalAmount from units, productPrice and discountPercentage and then calls
 * every registered listener. Tax rows created through addTax feed their own edits into the same
 * path. beginTransaction raises one lock flag that suppresses both steps until endTransaction,
 * which can fire a single dataChanged to catch up.
 */
package com.selvorix.pos.commons.persistence

import com.selvorix.base.common.pBasics
import com.google.gson.annotations.SerializedName

class TicketLineSupplement : Comparable<TicketLineSupplement> {
    @SerializedName("Line")
    var line: Int? = null
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("InfoExtra")
    var infoExtra: String? = null
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    /**
     * Fields without a custom setter, like this one, change silently, with no recalculation or
     * listener call.
     */
    @SerializedName("TaxesAdded")
    var taxesAdded: Boolean = false
    @SerializedName("FiscalIdentifier")
    var fiscalIdentifier: String? = null
    @SerializedName("BusinessSource")
    var businessSource: String? = null
    @SerializedName("Status")
    var status: String? = null
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("CancellationDateTime")
    var cancellationDateTime: String? = null
    @SerializedName("CancellationUserCode")
    var cancellationUserCode: String? = null
    @SerializedName("ProductCode")
    var productCode: String? = null
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("ProductName")
    var productName: String? = null
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("ProductPrintName")
    var productPrintName: String? = null
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("ProductUnitCode")
    var productUnitCode: String? = null
    @SerializedName("ProductUnitValue")
    var productUnitValue: Double = 0.0
    @SerializedName("ProductPrice")
    var productPrice: Double = 0.0
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("ProductBasePrice")
    var productBasePrice: Double = 0.0
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("Units")
    var units: Double = 0.0
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("TotalBaseAmount")
    var totalBaseAmount: Double = 0.0
    @SerializedName("TotalAmount")
    var totalAmount: Double = 0.0
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("DiscountPercentage")
    var discountPercentage: Double = 0.0
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("Invitation")
    var invitation: Boolean = false
        set(nvalue) {
            if (field == nvalue) return
            field = nvalue
            dataChanged()
        }
    @SerializedName("PriceLevel")
    var priceLevel: String? = null
    @SerializedName("KitchenText")
    var kitchenText: String? = null
    @SerializedName("KitchenOrderCode")
    var kitchenOrderCode: String? = null
    @SerializedName("KitchenSentUnits")
    var kitchenSentUnits: Double = 0.0
    @SerializedName("KdsLineIdentifier")
    var kdsLineIdentifier: String? = null
    @SerializedName("CreationDateTime")
    var creationDateTime: String? = ""
    @SerializedName("ModificationDateTime")
    var modificationDateTime: String? = ""
    @SerializedName("CreationUserCode")
    var creationUserCode: String? = ""
    @SerializedName("ModificationUserCode")
    var modificationUserCode: String? = ""
    /**
     * Only taxes added through addTax get lineTaxListener; entries put in the list any other way
     * do not forward their changes.
     */
    @SerializedName("Taxes")
    var taxes: ArrayList<TicketLineTax>? = ArrayList()

    @Transient
    var productPicture: ByteArray? = null

    @Transient
    var ticketReference: Ticket? = null

    @Transient
    var locked = false

    /**
     * Example: units 2 and productPrice 3.5 give 7.0; with discountPercentage 10 that becomes 7.0
     * - 0.7 = 6.3, each step passed through pBasics.roundd with 3. A zero productPrice forces 0.0
     * whatever the units, and productBasePrice is not used.
     */
    fun recalculateTotalAmount() {
        val netPrice = productPrice
        if (netPrice == 0.0) {
            totalAmount = 0.0
            return
        }

        // The local shadows the property, hence this.totalAmount in the assignments.
        val totalAmount = pBasics.roundd(this.units * netPrice, 3)
        if (discountPercentage != 0.0) {
            this.totalAmount = pBasics.roundd(totalAmount - (totalAmount * discountPercentage / 100.0), 3)
        } else {
            this.totalAmount = totalAmount
        }
    }

    /**
     * Shared by every tax made in addTax; any unlocked tax edit reruns this line's recalculation
     * and notification.
     */
    var lineTaxListener: TicketLineTax.ITicketLineTaxListener = object : TicketLineTax.ITicketLineTaxListener {
        override fun dataChanged(self: TicketLineTax) {
            this@TicketLineSupplement.dataChanged()
        }
    }

    fun addTax() : TicketLineTax {
        val newItem = TicketLineTax()
        newItem.ticketLineTaxListener = lineTaxListener
        if (taxes == null) taxes = ArrayList<TicketLineTax>()
        taxes!!.add(newItem)
        return newItem
    }

    interface ITicketLineSupplementListener {
        fun dataChanged(line: TicketLineSupplement)
    }

    @Transient
    var ticketLineSupplementListener : ArrayList<ITicketLineSupplementListener> = ArrayList()

    /**
     * A listener already present by equals is not added again, so it is called once per
     * notification.
     */
    fun addTicketLineSupplementListener(listener: ITicketLineSupplementListener) {
        if (!ticketLineSupplementListener.contains(listener)) ticketLineSupplementListener.add(listener)
    }

    fun notifyListeners() {
        for (item in ticketLineSupplementListener) {
            item.dataChanged(this)
        }
    }

    fun removeTicketLineSupplementListener(listener: ITicketLineSupplementListener) {
        if (ticketLineSupplementListener.contains(listener)) ticketLineSupplementListener.remove(listener)
    }

    public fun beginTransaction() {
        locked = true
    }

    /**
     * With notify true, one dataChanged runs after the lock is cleared, applying edits made while
     * locked.
     */
    public fun endTransaction(notify: Boolean = false) {
        locked = false
        if (notify) dataChanged()
    }

    fun sortTaxes() {
        taxes?.sort()
    }

    fun dataChanged() {
        if (!locked) {
            recalculateTotalAmount()
            notifyListeners()
        }
    }

    /**
     * This also nulls each tax's listener, which detaches lineTaxListener so tax edits stop
     * reaching this line.
     */
    public fun clearAllListeners() {
        ticketLineSupplementListener.clear()
        if (taxes != null) {
            for (i in taxes!!) {
                i.clearAllListeners()
            }
        }
    }

    /**
     * A linear scan that returns the first tax with an equal taxCode, or null when none matches or
     * taxes is null.
     */
    fun getTaxByTaxCode(taxcode: String): TicketLineTax? {
        for (item in taxes ?: emptyList()) {
            if (item.taxCode == taxcode) return item
        }
        return null
    }

    fun deleteTaxByTaxCode(taxcode : String) {
        // taxes!! holds here because a non-null result implies a non-null list.
        val line = getTaxByTaxCode(taxcode)
        if (line != null) {
            taxes!!.remove(line)
            sortTaxes()
        }
    }
    /**
     * Orders by line number, treating a null line as 0.
     */
    override fun compareTo(other: TicketLineSupplement): Int {
        return (line ?: 0) - (other.line ?: 0)
    }
}
