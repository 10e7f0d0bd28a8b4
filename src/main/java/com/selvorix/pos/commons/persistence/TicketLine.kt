/*
 * Holds one ticket line, serialised with Gson, and keeps its total and its child supplements in
 * step whenever a tracked field changes. The tracked setters call dataChanged only when the value
 * really changes. dataChanged copies shared values onto the supplements, recomputes totalAmount
 * and notifies the registered ITicketLineListener instances. Children created through the add
 * methods get a private forwarding listener, so an edit to an element, modifier, supplement or tax
 * calls this line's dataChanged in turn. beginTransaction and endTransaction use the locked flag
 * to group several edits into one recompute.
 */
package com.selvorix.pos.commons.persistence

import com.selvorix.base.common.pBasics
import com.google.gson.annotations.SerializedName

class TicketLine: Comparable<TicketLine> {


    /**
     * Position within the parent's list. The reindex methods rewrite it to the 0-based index after
     * sorting, and compareTo orders lines by it.
     */
    @SerializedName("Line")
    var line: Int? = null
        set(value) {
            if (field != value){
                field = value
                dataChanged()
            }
        }

    @SerializedName("Status")
    var status: String? = null
        set(value) {
            if (field != value){
                field = value
                dataChanged()
            }
        }

    /**
     * Fields without a custom setter, like this one, change silently: assigning them triggers no
     * recalculation or notification.
     */
    @SerializedName("CancellationDateTime")
    var cancellationDateTime: String? = null

    @SerializedName("CancellationUserCode")
    var cancellationUserCode: String? = null

    @SerializedName("ProductCode")
    var productCode: String? = null
        set(value) {
            if (field != value){
                field = value
                dataChanged()
            }
        }

    @SerializedName("ProductName")
    var productName: String? = null
        set(value) {
            if (field != value){
                field = value
                dataChanged()
            }
        }

    @SerializedName("ProductPrintName")
    var productPrintName: String? = null
        set(value)
        {
            if (field != value){
                field = value
                dataChanged()
            }
        }

    @SerializedName("ProductPackElementGroupCode")
    var productPackElementGroupCode: String? = null

    @SerializedName("ProductPackElementGroupName")
    var productPackElementGroupName: String? = null

    @SerializedName("ProductUnitCode")
    var productUnitCode: String? = null

    @SerializedName("ProductUnitValue")
    var productUnitValue: Double = 0.0

    /**
     * Price per unit. A value of 0.0 makes calculateTotalAmount force the total to 0 whatever the
     * units are.
     */
    @SerializedName("ProductPrice")
    var productPrice: Double = 0.0
        set(value)
        {
            if (field == value) return
            field = value
            dataChanged()
        }

    @SerializedName("ProductBasePrice")
    var productBasePrice: Double = 0.0
        set(value)
        {
            if (field == value) return
            field = value
            dataChanged()
        }

    @SerializedName("ProductPackElementPriceModification")
    var productPackElementPriceModification: String? = null

    @SerializedName("Units")
    var units: Double = 0.0
        set(value)
        {
            if (field == value) return
            field = value
            dataChanged()
        }

    /**
     * Not computed or tracked by this class, so it keeps whatever was assigned or deserialised.
     */
    @SerializedName("TotalBaseAmount")
    var totalBaseAmount: Double = 0.0

    /**
     * Normally written by calculateTotalAmount. Because the setter fires dataChanged, a changed
     * total re-enters dataChanged once. That second pass finds the same total, so it does not
     * loop.
     */
    @SerializedName("TotalAmount")
    var totalAmount: Double = 0.0
        set(value)
        {
            if (field == value) return
            field = value
            dataChanged()
        }

    @SerializedName("DiscountPercentage")
    var discountPercentage: Double = 0.0
        set(value)
        {
            if (field == value) return
            field = value
            dataChanged()
        }

    @SerializedName("Invitation")
    var invitation: Boolean = false
        set(value)
        {
            if (field != value){
                field = value
                dataChanged()
            }
        }

    @SerializedName("PriceLevel")
    var priceLevel: String? = null

    @SerializedName("ProductPackKindCode")
    var productPackKindCode: String? = null

    @SerializedName("ProductPackKindName")
    var productPackKindName: String? = null

    @SerializedName("ProductPackCompleted")
    var productPackCompleted: Boolean = false
        set(value) {
            if (field != value){
                field = value
                dataChanged()
            }
        }

    @SerializedName("ProductPackPrintMode")
    var productPackPrintMode: String? = null

    @SerializedName("CreationDateTime")
    var creationDateTime: String? = ""

    @SerializedName("ModificationDateTime")
    var modificationDateTime: String? = ""

    @SerializedName("CreationUserCode")
    var creationUserCode: String? = ""

    @SerializedName("ModificationUserCode")
    var modificationUserCode: String? = ""

    @SerializedName("ProductKind")
    var productKind: String = ""

    @SerializedName("KitchenText")
    var kitchenText: String? = null

    @SerializedName("KitchenOrderCode")
    var kitchenOrderCode: String? = null

    @SerializedName("KitchenSentUnits")
    var kitchenSentUnits: Double = 0.0

    @SerializedName("KdsLineIdentifier")
    var kdsLineIdentifier: String? = null

    @SerializedName("TaxesAdded")
    var taxesAdded: Boolean = false

    /**
     * These child lists can be null after deserialisation; the add methods recreate them before
     * appending.
     */
    @SerializedName("Modifiers")
    var modifiers: ArrayList<TicketLineModifier>? = ArrayList()

    @SerializedName("Elements")
    var elements: ArrayList<TicketLine>? = ArrayList()

    @SerializedName("Supplements")
    var supplements: ArrayList<TicketLineSupplement>? = ArrayList()


    @SerializedName("InfoExtra")
    var infoExtra: String? = null
        set(value) {
            if (field != value){
                field = value
                dataChanged()
            }
        }

    @SerializedName("FiscalIdentifier")
    var fiscalIdentifier: String? = null

    @SerializedName("BusinessSource")
    var businessSource: String? = null


    @Transient
    var productPicture: ByteArray? = null

    @SerializedName("Taxes")
    var taxes: ArrayList<TicketLineTax>? = ArrayList()

    @Transient
    var ticketLineListener = ArrayList<ITicketLineListener>()

    @Transient
    var ticketReference: Ticket? = null

    /**
     * While true, dataChanged returns at once; setters still store values but nothing is
     * recomputed or notified.
     */
    @Transient
    var locked: Boolean = false


    /* --- INI Listeners --- */
    private var lineModifierListener: TicketLineModifier.ITicketLineModifierListener = object : TicketLineModifier.ITicketLineModifierListener {
        // Each forwarding listener turns a child change into a dataChanged on this line, so totals
        // and notifications bubble up the tree.
        override fun dataChanged(self: TicketLineModifier) {
            this@TicketLine.dataChanged()
        }
    }

    private var lineSupplementListener: TicketLineSupplement.ITicketLineSupplementListener = object : TicketLineSupplement.ITicketLineSupplementListener {
        override fun dataChanged(self: TicketLineSupplement) {
            this@TicketLine.dataChanged()
        }
    }

    private var lineElementListener: ITicketLineListener = object : ITicketLineListener {
        override fun dataChanged(self: TicketLine) {
            this@TicketLine.dataChanged()
        }
    }

    private var lineTaxListener : TicketLineTax.ITicketLineTaxListener = object : TicketLineTax.ITicketLineTaxListener {
        override fun dataChanged(self: TicketLineTax) {
            this@TicketLine.dataChanged()
        }
    }
    /* --- END Listeners --- */


    fun calculateTotalAmount(){
        // Example: units 3, price 2.5 gives 7.5, which goes through pBasics.roundd with 3. A
        // discount of 10 then gives 7.5 − 0.75 = 6.75 before the second roundd.
        if (this.productPrice == 0.0){
            this.totalAmount = 0.0
            return
        }
        val total = pBasics.roundd(this.units * this.productPrice, 3)
        this.totalAmount = if (this.discountPercentage != 0.0) {
            pBasics.roundd(total - ((total * this.discountPercentage) / 100), 3)
        } else total

    }

    fun propagateToSupplements() {
        // Supplements follow the parent's units, discount, price level, status, invitation and
        // creation stamp. Their own setters fire the forwarding listener, which is why dataChanged
        // holds the lock around this call.
        this.supplements?.forEach {
            it.units = this.units
            it.discountPercentage = this.discountPercentage
            it.priceLevel = this.priceLevel
            it.status = this.status
            it.invitation = this.invitation
            it.creationDateTime = this.creationDateTime
            it.creationUserCode = this.creationUserCode
        }
    }

    fun addElement() : TicketLine {
            val element = TicketLine()
            // Registering the forwarding listener makes any tracked change on the new element
            // recalculate and notify this parent. Lines built elsewhere and put into the list
            // directly get no such link.
            element.addTicketLineListener(this.lineElementListener)
            if (this.elements == null){
                this.elements = ArrayList()
            }
            this.elements!!.add(element)

            return element
    }

    fun removeTicketLineListener(listener: ITicketLineListener)
    {
        // Removes only the first matching registration; addTicketLineListener already refuses
        // duplicates.
        if (this.ticketLineListener.contains(listener))
            this.ticketLineListener.remove(listener)
    }

    fun addModifier(): TicketLineModifier {
        val modifier = TicketLineModifier()
        // Modifiers take a single listener slot, assigned here, whereas supplements and elements
        // keep a list of listeners.
        modifier.ticketLineModifierListener = this.lineModifierListener
        if (this.modifiers == null){
            this.modifiers = ArrayList()
        }
        this.modifiers?.add(modifier)
        return modifier
    }

    fun addSupplement(): TicketLineSupplement {
        val supplement= TicketLineSupplement()
        supplement.addTicketLineSupplementListener(this.lineSupplementListener)
        if (this.supplements == null){
            this.supplements = ArrayList()
        }
        this.supplements?.add(supplement)
        return supplement
    }

    fun addTax(): TicketLineTax {
        val tax = TicketLineTax()
        tax.ticketLineTaxListener = this.lineTaxListener
        if (this.taxes == null){
            this.taxes = ArrayList()
        }
        this.taxes!!.add(tax)
        return tax
    }

    fun addTicketLineListener(listener: ITicketLineListener)
    {
        if (!this.ticketLineListener.contains(listener))
            this.ticketLineListener.add(listener)
    }

    fun reindexElements(){
        this.elements?.sort()
        this.elements?.forEach{
            // indexOf scans the list for every item, so the pass grows quadratically with the list
            // size.
            it.line = this.elements!!.indexOf(it)
        }
    }

    fun reindexModifiers(){
        this.modifiers?.sort()
        this.modifiers?.forEach{
            it.line = this.modifiers!!.indexOf(it)
        }
    }

    fun reindexSupplements(){
        this.supplements?.sort()
        this.supplements?.forEach{
            it.line = this.supplements!!.indexOf(it)
        }
    }

    fun sortTaxes(){
        this.taxes?.sort()
    }

    fun getElementByLine(line: Int): TicketLine? {
        // Linear scan returning the first match. It returns null for a missing line, a null list
        // or items whose line is unset.
        this.elements?.forEach{
            if (it.line != null && it.line == line){
                return it
            }
        }
        return null
    }

    fun getModifierByLine(line: Int) : TicketLineModifier? {
        this.modifiers?.forEach {
            if (it.line != null && it.line == line) {
                return it
            }
        }
        return null
    }

    fun getSupplementByLine(line: Int) : TicketLineSupplement? {
        this.supplements?.forEach {
            if (it.line != null && it.line == line) {
                return it
            }
        }
        return null
    }

    fun getTaxByTaxCode(taxcode: String) : TicketLineTax? {
        this.taxes?.forEach{
            // Matches by string equality on taxCode. A null argument is impossible here, but a tax
            // whose code is null never matches.
            if (it.taxCode == taxcode){
                return it
            }
        }
        return null
    }

    fun deleteElementByLine(line: Int) {
        val element = this.getElementByLine(line)
        element?.let {
            // Reindexing after removal closes the gap, so the remaining lines stay contiguous from
            // 0. Callers holding old line numbers must look them up again.
            this.elements?.remove(it)
            this.reindexElements()
        }
    }

    fun deleteModifierByLine(line: Int) {
        val modifier = this.getModifierByLine(line)
        modifier?.let {
            this.modifiers!!.remove(it)
            this.reindexModifiers()
        }
    }

    fun deleteSupplementByLine(line: Int) {
        val supplement = this.getSupplementByLine(line)
        supplement?.let {
            this.supplements!!.remove(it)
            this.reindexSupplements()
        }
    }

    fun deleteTaxByTaxCode(taxcode: String){
        val tax = this.getTaxByTaxCode(taxcode)
        tax?.let{
            // Taxes carry no line number here, so removal is followed only by a re-sort.
            this.taxes!!.remove(it)
            this.sortTaxes()
        }
    }

    fun hasModifiers() : Boolean {
        return !(if (this.modifiers != null) {(modifiers!!.size == 0)} else false)
    }

    fun hasSupplements() : Boolean {
        return !(if (this.supplements != null) {(supplements!!.size == 0)} else false)
    }

    // Recomputes the line and notifies listeners, unless a transaction is open
    fun dataChanged() {
        // The lock stops supplement setters from re-entering this method through the forwarding
        // listener while values are propagated. It is released before the total is recomputed, so
        // the totalAmount setter can still run its own pass.
        if (!this.locked) {
            this.locked = true
            try {
                this.propagateToSupplements()
            } finally {
                this.locked = false
            }
            this.calculateTotalAmount()
            this.notifyListeners()
        }
    }

    fun beginTransaction() {
        // A call to endTransaction is needed afterwards. Otherwise every later edit on this line,
        // and every edit bubbling up from its children, is dropped without recalculation.
        this.locked = true
    }

    fun endTransaction(pNotify: Boolean = false) {
        // Unlocks unconditionally, so nested begin calls do not stack. With pNotify true, the
        // edits made while locked are applied in one recompute and one notification.
        this.locked = false
        if (pNotify)
            this.dataChanged()
    }

    fun notifyListeners() {
        // Listeners run in registration order on the calling thread. The list is iterated
        // directly, so a listener that adds or removes listeners during this loop changes the list
        // while it is being read.
        this.ticketLineListener.forEach{
            it.dataChanged(this@TicketLine)
        }
    }

    fun clearAllListeners() {
        // Clears this line's listeners and asks modifiers, supplements and taxes to clear theirs;
        // elements are not visited.
        this.ticketLineListener.clear()

        this.modifiers?.forEach { it.clearAllListeners() }
        this.supplements?.forEach { it.clearAllListeners() }
        this.taxes?.forEach { it.clearAllListeners() }
    }

    override operator fun compareTo(other: TicketLine): Int {
        return (this.line ?: 0) - (other.line ?: 0)
    }

    interface ITicketLineListener {
        fun dataChanged(self: TicketLine)
    }

}
