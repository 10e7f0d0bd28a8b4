/*
 * Models one item inside a pack on a ticket line, with Gson-mapped fields and lists of modifiers,
 * supplements and taxes. Several setters call dataChanged only when the value actually changes.
 * dataChanged copies selected fields to every supplement, recomputes totalAmount and then tells
 * each registered ITicketLinePackItemListener. Children made through addModifier, addSupplement
 * and addTax get a private listener that routes their changes back into dataChanged, so edits
 * anywhere in the tree take one recalculation path. The locked flag, set by beginTransaction or
 * internally, holds that path back.
 */
package com.selvorix.pos.commons.persistence

import com.selvorix.base.common.pBasics
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

class TicketLinePackItem : Comparable<TicketLinePackItem> {
    @SerializedName("Line")
    var line: Int? = null
        set(value) {
            // The equality check makes reassigning the same value silent; the other custom setters
            // below follow the same pattern.
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    /**
     * Fields without a custom setter, like this one, change without triggering dataChanged.
     */
    @SerializedName("KitchenOrderCode")
    var kitchenOrderCode: String? = null

    @SerializedName("KitchenSentUnits")
    var kitchenSentUnits: Double = 0.0

    @SerializedName("KdsLineIdentifier")
    var kdsLineIdentifier: String? = null

    @SerializedName("Status")
    var status: String? = null
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    @SerializedName("CancellationDateTime")
    var cancellationDateTime: String? = null

    @SerializedName("CancellationUserCode")
    var cancellationUserCode: String? = null

    @SerializedName("ProductCode")
    var productCode: String? = null
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    @SerializedName("ProductName")
    var productName: String? = null
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    @SerializedName("ProductPrintName")
    var productPrintName: String?=null
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    @SerializedName("ProductUnitCode")
    var productUnitCode: String? = null

    @SerializedName("ProductUnitValue")
    var productUnitValue: Double = 0.0

    @SerializedName("ProductPrice")
    var productPrice: Double = 0.0
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    @SerializedName("ProductBasePrice")
    var productBasePrice: Double = 0.0
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    @SerializedName("Units")
    var units: Double = 0.0
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    @SerializedName("TotalBaseAmount")
    var totalBaseAmount: Double = 0.0

    @SerializedName("TotalAmount")
    var totalAmount: Double = 0.0
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    @SerializedName("DiscountPercentage")
    var discountPercentage: Double = 0.0
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    @SerializedName("Invitation")
    var invitation: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }

    @SerializedName("TaxesAdded")
    var taxesAdded: Boolean=false

    @SerializedName("PriceLevel")
    var priceLevel: String? = null

    @SerializedName("ProductPackPrintMode")
    var productPackPrintMode: String? = null

    @SerializedName("ProductPackElementGroupCode")
    var productPackElementGroupCode: String? = null
    @SerializedName("ProductPackElementGroupName")
    var productPackElementGroupName: String? = null
    @SerializedName("ProductPackElementPriceModification")
    var productPackElementPriceModification: String? = null

    @SerializedName("InfoExtra")
    var infoExtra: String? = null
        set(value) {
            if (field != value) {
                field = value
                dataChanged()
            }
        }
    @SerializedName("KitchenText")
    var kitchenText: String? = null

    @SerializedName("FiscalIdentifier")
    var fiscalIdentifier: String?=null
    @SerializedName("BusinessSource")
    var businessSource: String?=null

    /**
     * Defaults to an empty string rather than null; propagateToSupplements copies this and
     * creationUserCode to every supplement.
     */
    @SerializedName("CreationDateTime")
    var creationDateTime: String? = ""

    @SerializedName("ModificationDateTime")
    var modificationDateTime: String? = ""

    @SerializedName("CreationUserCode")
    var creationUserCode:String?=""

    @SerializedName("ModificationUserCode")
    var modificationUserCode:String?=""

    /**
     * Transient keeps this out of Gson output; while it is true, dataChanged does nothing.
     */
    @Transient
    var locked = false

    fun beginTransaction() { locked = true }

    /**
     * Passing true replays one dataChanged after the setter calls made since beginTransaction;
     * with the default false, those edits leave totals stale until the next change.
     */
    fun endTransaction(justify: Boolean = false) {
        locked=false
        if (justify) dataChanged()
    }

    fun dataChanged() {
        if (!locked) {
            // Locking during propagation means supplement setters that call back through
            // lineSupplementListener find this item locked and return, instead of starting another
            // propagation.
            locked = true
            try {
                propagateToSupplements()
            } finally {
                // The finally block restores the flag even if a supplement setter throws, so later
                // changes are not silenced.
                locked = false
            }
            // If totalAmount changes here, its setter re-enters dataChanged once; the nested pass
            // computes the same total and stops, so listeners can be notified from both passes.
            recalculateTotal()
            notifyListeners()
        }
    }

    fun recalculateTotal() {
        // A zero price forces a zero total, whatever the units or discount are.
        if (productPrice == 0.0) totalAmount = 0.0
        else {
            // Example: units 2 and price 3.5 give 7.0 before roundd; a discountPercentage of 10
            // then takes off 0.7, leaving 6.3.
            val total = pBasics.roundd(units * productPrice,3)
            // Aplicamos el descuento del producto
            totalAmount = if (discountPercentage!=0.0) pBasics.roundd(total - ((total*discountPercentage)/100),3) else total
        }
    }

    /**
     * Shared by every modifier created through addModifier, so any modifier field change reruns
     * this item's dataChanged.
     */
    private val lineModifierListener=object : TicketLineModifier.ITicketLineModifierListener {
        override fun dataChanged(self: TicketLineModifier) {
            this@TicketLinePackItem.dataChanged()
        }
    }

    /**
     * Same routing for supplements, registered in addSupplement through
     * addTicketLineSupplementListener.
     */
    private val lineSupplementListener=object : TicketLineSupplement.ITicketLineSupplementListener {
        override fun dataChanged(self: TicketLineSupplement) {
            this@TicketLinePackItem.dataChanged()
        }
    }

    interface ITicketLinePackItemListener {
        fun dataChanged(item: TicketLinePackItem)
    }

    @SerializedName("Modifiers")
    var modifiers: ArrayList<TicketLineModifier>? = ArrayList()

    @SerializedName("Supplements")
    var supplements: ArrayList<TicketLineSupplement>? = ArrayList()

    /**
     * addTicketLineListener keeps this list free of duplicates, so each listener gets one call per
     * notifyListeners.
     */
    @Transient
    var ticketLinePackItemListener: ArrayList<ITicketLinePackItemListener> = ArrayList()

    fun addTicketLineListener(listener: ITicketLinePackItemListener) {
        if (!(ticketLinePackItemListener.contains(listener))) ticketLinePackItemListener.add(listener)
    }

    fun removeTicketLineListener(listener: ITicketLinePackItemListener) {
        if (ticketLinePackItemListener.contains(listener)) ticketLinePackItemListener.remove(listener)
    }

    fun notifyListeners() {
        for (listener in ticketLinePackItemListener) {
            listener.dataChanged(this)
        }
    }

    override fun compareTo(other: TicketLinePackItem): Int {
        return (this.line ?: 0) - (other.line ?: 0)
    }

    fun propagateToSupplements() {
        // map is used only for its side effects; each assignment goes through the supplement's own
        // setters.
        supplements?.map{
            it.units = this.units
            it.discountPercentage = this.discountPercentage
            it.priceLevel = this.priceLevel
            it.status = this.status
            it.invitation = this.invitation
            it.creationDateTime=this.creationDateTime
            it.creationUserCode=this.creationUserCode
        }
    }

    fun clearAllListeners() {
        // Detaches the observers of this item, then asks each modifier, supplement and tax to
        // clear its own listeners.
        ticketLinePackItemListener.clear()
        modifiers?.map {
            it.clearAllListeners()
        }
        supplements?.map {
            it.clearAllListeners()
        }
        taxes?.map {
            it.clearAllListeners()
        }
    }

    fun reindexModifiers() {
        if (modifiers!=null) modifiers!!.sort()
        modifiers?.map{
            it.line = modifiers!!.indexOf(it)
        }
    }

    fun deleteModifierByLine(aux:Int) {
        // Nothing happens when no modifier carries that line; otherwise the rest are renumbered so
        // lines stay contiguous from 0.
        val modifier = getModifierByLine(aux)
        if (modifier!==null) {
            modifiers!!.remove(modifier)
            reindexModifiers()
        }
    }

    fun getModifierByLine (aux:Int):TicketLineModifier? {
        modifiers?.map {
            // The return inside the lambda exits getModifierByLine itself, so the first match in
            // list order wins; modifiers with a null line never match.
            if ( (it.line !== null) && (it.line == aux ) ) return it
        }
        return null
    }

    fun addModifier():TicketLineModifier {
        val modifier = TicketLineModifier()
        // The listener is attached before the caller sets any field, so even the first assignment
        // reaches dataChanged.
        modifier.ticketLineModifierListener=this.lineModifierListener
        // A null list, such as one read from an explicit JSON null, is replaced before adding.
        if (modifiers == null) modifiers = ArrayList<TicketLineModifier>()
        modifiers?.add(modifier)
        return modifier
    }

    // A null list counts as having modifiers; only an empty list returns false
    fun hasModifiers():Boolean {
        if ( (modifiers != null) && (modifiers!!.size ==0) ) return false
        return true
    }

    fun reindexSupplements() {
        if (supplements!=null) supplements!!.sort()
        supplements?.map{
            // Same renumbering as reindexModifiers, applied to supplements.
            it.line = supplements!!.indexOf(it)
        }
    }

    fun deleteSupplementByLine(aux: Int) {
        val supplement = getSupplementByLine(aux)
        if (supplement!==null) {
            supplements!!.remove(supplement)
            reindexSupplements()
        }
    }

    fun getSupplementByLine(aux: Int):TicketLineSupplement? {
        supplements?.map {
            if ( (it.line !== null) && (it.line == aux ) ) return it
        }
        return null
    }

    fun addSupplement():TicketLineSupplement {
        val supplement = TicketLineSupplement()
        supplement.addTicketLineSupplementListener(this.lineSupplementListener)
        if (supplements == null) supplements = ArrayList<TicketLineSupplement>()
        supplements?.add(supplement)
        return supplement
    }

    // A null list counts as having supplements; only an empty list returns false
    fun hasSupplements():Boolean {
        if ( (supplements != null) && (supplements!!.size ==0) ) return false
        return true
    }

    fun deleteTaxByTaxCode(taxcode: String) {
        val tax = getTaxByTaxCode(taxcode)
        if (tax!==null) {
            // Removal is followed only by a sort; taxes are found by taxCode and are not
            // renumbered.
            taxes!!.remove(tax)
            sortTaxes()
        }
    }

    fun getTaxByTaxCode(taxcode: String):TicketLineTax? {
        taxes?.map {
            // Returns the first tax whose taxCode equals the argument; Kotlin == also copes with a
            // null taxCode.
            if (it.taxCode == taxcode) return it
        }
        return null
    }

    fun sortTaxes() {
        if (taxes!=null) taxes!!.sort()
    }

    private val lineTaxListener=object : TicketLineTax.ITicketLineTaxListener {
        override fun dataChanged(self: TicketLineTax) {
            this@TicketLinePackItem.dataChanged()
        }
    }

    fun addTax ():TicketLineTax {
        val tax = TicketLineTax()
        // Tax changes route back through lineTaxListener into dataChanged.
        tax.ticketLineTaxListener = this.lineTaxListener
        if (taxes == null) taxes = ArrayList<TicketLineTax>()
        taxes!!.add(tax)
        return tax
    }

    @SerializedName("Taxes")
    private var taxes: ArrayList<TicketLineTax>? = ArrayList()

    @Transient
    var productPicture: ByteArray? = null

    /**
     * Transient, so the back reference to the owning Ticket is not serialized with the item.
     */
    @Transient
    var ticketReference: Ticket?= null
}
