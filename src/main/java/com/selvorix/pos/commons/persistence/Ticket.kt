/*
 * Holds a point-of-sale ticket as a Gson-mapped object made of a header, lines, discounts,
 * payments, taxes, extra info entries, actions and fiscal information, and tells registered
 * ITicketListener objects when it changes. Each child record created or attached through the add
 * methods gets one of the ticket's private listener objects, whose dataChanged forwards to a
 * handler here that calls doMessage, which in turn calls ticketChanged on every registered
 * listener. The locked flag gates this: while it is true, the handlers and the added-notifications
 * return silently, so bulk edits belong between beginTransaction and endTransaction. Each
 * collection is guarded by its own lock object, and deleting a line, discount, payment or tax
 * re-sorts that list and sets each element's line field to its position. Listeners, locks and
 * flags are transient and so stay out of the serialized form.
 */
package com.selvorix.pos.commons.persistence

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.psCommon
import com.google.gson.annotations.SerializedName

/**
 * Every collection starts null unless sdTicket is called, so each add method creates its list on
 * first use.
 */
class Ticket {

    /**
     * ticketChanged comes from doMessage, while each added callback comes only from the matching
     * add method, and only when the ticket is unlocked.
     */
    interface ITicketListener {
        fun ticketChanged(self: Ticket)
        fun paymentAdded(line: TicketPayment?)
        fun lineAdded(line: TicketLine?)
        fun infoExtraAdded(infoExtra: TicketInfoExtra?)
    }

    /**
     * Reached from the infoExtraRecordChangedListener property's dataChanged; an extra info change
     * raises ticketChanged only when no transaction is open.
     */
    fun infoExtraRecordChangedListener(self: TicketInfoExtra?) {
        if (locked) return
        doMessage()
    }
    /**
     * Tax record changes end here without notifying anyone, so editing a tax never raises
     * ticketChanged.
     */
    fun taxRecordChangedListener(self: TicketTax?) {}
    fun paymentRecordChangedListener(self: TicketPayment?) {
        if (locked) return
        doMessage()
    }
    /**
     * Action changes are likewise absorbed without any notification.
     */
    private fun actionChanged(self: TicketAction?) {}
    fun discountRecordChanged(self: TicketDiscount?) {
        if (locked) return
        doMessage()
    }

    /**
     * The iteration runs under listenersLockObject, so it does not overlap with add, remove or
     * clear on the same list.
     */
    fun notifyTicketPaymentAdded(line: TicketPayment) {
        if (ticketListener == null) return

        synchronized(listenersLockObject) {
            ticketListener?.forEach { it.paymentAdded(line) }
        }
    }

    fun notifyTicketLineaAdded(line: TicketLine) {
        if (ticketListener == null) return

        synchronized(listenersLockObject) {
            ticketListener?.forEach { it.lineAdded(line) }
        }
    }
    fun notifyTicketInfoExtraAdded(info: TicketInfoExtra) {
        if (ticketListener == null) return

        synchronized(listenersLockObject) {
            ticketListener?.forEach { it.infoExtraAdded(info) }
        }
    }

    /**
     * Actions get a listener, but no added-notification is sent for them.
     */
    fun addAction(): TicketAction {
        val n = TicketAction()
        n.ticketActionListener = actionRecordChangedListener
        synchronized(actionsLockObject) {
            if (actions == null) actions = arrayListOf()
            actions?.add(n)
        }
        return n
    }

    /**
     * Listeners receive infoExtraAdded while the new entry is still blank, because callers such as
     * setTicketInfoExtra fill in its class and value afterwards.
     */
    fun addInfoExtra(): TicketInfoExtra {
        val n = TicketInfoExtra()
        n.ticketInfoExtraListener = infoExtraRecordChangedListener
        synchronized(infoExtraLockObject) {
            if (infoExtra == null) infoExtra = arrayListOf()
            infoExtra?.add(n)
        }
        if (!locked) notifyTicketInfoExtraAdded(n)
        return n
    }

    /**
     * Removes the first existing entry with the same class before adding, so the given entry
     * replaces it. deleteTicketInfoExtra takes infoExtraLockObject again, which works because
     * synchronized locks are reentrant for the same thread.
     */
    fun addInfoExtra(info: TicketInfoExtra) {
        info.ticketInfoExtraListener = infoExtraRecordChangedListener
        synchronized(infoExtraLockObject) {
            if (infoExtra == null) infoExtra = arrayListOf()
            deleteTicketInfoExtra(info.infoExtraClass)
            infoExtra?.add(info)
        }
        if (!locked) notifyTicketInfoExtraAdded(info)
    }

    /**
     * Matches classes with ==, so a null class matches a null class. The first match is updated in
     * place and returned without any added-notification, and its value change reaches
     * ticketChanged only through that entry's own listener.
     */
    fun setTicketInfoExtra(infoExtraClass: String?, infoExtraValue: String?): TicketInfoExtra {
        infoExtra?.forEach {
            if (it.infoExtraClass == infoExtraClass) {
                it.infoExtraValue = infoExtraValue
                return it
            }
        }

        val n = addInfoExtra()
        n.infoExtraClass = infoExtraClass
        n.infoExtraValue = infoExtraValue
        return n
    }

    /**
     * Discounts, like actions and taxes, send no added-notification.
     */
    fun addDiscount(): TicketDiscount {
        val n = TicketDiscount()
        n.ticketDiscountListener = discountRecordChangedListener
        synchronized(discountsLockObject) {
            if (discounts == null) discounts = arrayListOf()
            discounts?.add(n)
        }
        return n
    }

    fun addTax(): TicketTax {
        val n = TicketTax()
        n.ticketTaxListener = taxRecordChangedListener
        synchronized(taxesTicketLockObject) {
            if (taxes == null) taxes = arrayListOf()
            taxes?.add(n)
        }
        return n
    }

    /**
     * Unless the ticket is locked, listeners hear of the new payment at once, before the caller
     * fills it.
     */
    fun addPayment(): TicketPayment {
        var n = TicketPayment()
        n.ticketPaymentInternalListener = paymentRecordChangedListener
        synchronized(paymentsLockObject) {
            if (payments == null) payments = arrayListOf()
            payments?.add(n)
        }
        if (!locked) notifyTicketPaymentAdded(n)
        return n
    }

    fun lineRecordChanged(self: TicketLine?) {
        if (locked) return
        if (showLog) psCommon.isExtendedLog()
        doMessage()
    }
    /**
     * clearTicketListener ignores its argument and empties the whole observer list. After that,
     * the header, the fiscal information and every child record are each asked to drop their own
     * listeners.
     */
    fun clearAllListeners() {
        clearTicketListener(null)
        header?.clearAllListeners()
        lines?.forEach { it.clearAllListeners() }
        discounts?.forEach { it.clearAllListeners() }
        taxes?.forEach { it.clearAllListeners() }
        payments?.forEach { it.clearAllListeners() }
        infoExtra?.forEach { it.clearAllListeners() }
        fiscalInformation?.clearAllListeners()
    }

    fun clearImages() { // limpia todas las fotografías
        // While the ticket is locked, headerInfoChanged stays silent. Each line and payment is
        // wrapped in its own transaction closed with false, so clearing its picture raises no
        // callback. Afterwards the ticket is left unlocked, even if it was locked before the call,
        // and no ticketChanged is sent.
        beginTransaction()

        if (header != null) header!!.creationUserPicture = null
        synchronized(linesLockObject) {
            lines?.forEach {
                it.beginTransaction()
                it.productPicture = null
                it.endTransaction(false)
            }
        }
        synchronized(paymentsLockObject) {
            payments?.forEach {
                it.beginTransaction()
                it.mediaPicture = null
                it.endTransaction(false)
            }
        }

        endTransaction(false)
    }
    /**
     * Both hooks do nothing.
     */
    fun onStatusReset() {}
    fun onAmendmentReset() {}
    fun headerInfoChanged(self: TicketHeader?) {
        if (locked) return
        doMessage()
    }

    fun removeAllSalesComponentTicketListener() {
        synchronized(listenersLockObject) {
            if (ticketListener == null) return@synchronized

            // Only listeners whose class is declared inside the named sales adapter class are
            // dropped. Listeners without an enclosing class are kept.
            ticketListener!!.removeAll {
                val eClass = it.javaClass.enclosingClass
                eClass?.name == "com.selvorix.pos.components.sales.cTicketViewAdapterV3"
            }
        }
    }

    /**
     * ticketListener must be non-null here, as in addTicketListener and removeTicketListener, or
     * the !! throws.
     */
    fun clearTicketListener(self: ITicketListener?) {
        synchronized(listenersLockObject) {
            ticketListener!!.clear()
        }
    }

    fun addTicketListener(listener: ITicketListener) {
        synchronized(listenersLockObject) {
            ticketListener!!.add(listener)
        }
    }

    /**
     * New lines start with status A, which getActiveLine, getActiveLinesCount and the product
     * lookups treat as active. No line value is assigned here.
     */
    fun addTicketLine(): TicketLine {
        val n = TicketLine()
        n.ticketReference = this
        n.status = "A"
        n.addTicketLineListener(lineRecordChangedListener)
        synchronized(linesLockObject) {
            if (lines == null) lines = arrayListOf()
            lines?.add(n)
        }
        if (!locked) notifyTicketLineaAdded(n)
        return n
    }

    /**
     * Attaches an existing line the same way, forcing its status to A. It sends lineAdded only
     * when notify is true and the ticket is unlocked, so by default nothing is sent.
     */
    fun addTicketLine(line: TicketLine, notify: Boolean = false): TicketLine? {
        line.ticketReference = this
        line.status = "A"
        line.addTicketLineListener(lineRecordChangedListener)
        synchronized(linesLockObject) {
            if (lines == null) lines = arrayListOf()
            lines?.add(line)
        }
        if (notify && !locked) notifyTicketLineaAdded(line)
        return line
    }

    /**
     * Transactions do not nest: the first endTransaction unlocks, however many beginTransaction
     * calls came before.
     */
    fun beginTransaction() {
        locked = true
    }

    /**
     * After removal, actions are re-sorted but, unlike the other lists, not renumbered.
     */
    fun deleteTicketAction(action: TicketAction) {
        synchronized(actionsLockObject) {
            if (actions == null) return@synchronized
            actions!!.remove(action)
        }
        sortTicketActions()
    }

    /**
     * Looks the discount up by its line value, not by list position, and does nothing if none
     * matches. Example: values 0, 1, 2; deleting 1 leaves two discounts renumbered 0 and 1.
     */
    fun deleteTicketDiscount(line: Int) {
        val l = getTicketDiscount(line)
        if (l != null) {
            synchronized(discountsLockObject) {
                if (discounts == null) return@synchronized
                discounts!!.remove(l)
            }
            sortTicketDiscounts()
        }
    }

    /**
     * Only the first entry with the class is removed. The loop returns right after remove, so
     * iteration does not go on over a list that has just changed.
     */
    fun deleteTicketInfoExtra(infoExtraClass: String?) {
        synchronized(infoExtraLockObject) {
            if (infoExtra == null) return@synchronized

            infoExtra!!.forEach {
                if (it.infoExtraClass == infoExtraClass) {
                    infoExtra!!.remove(it)
                    sortTicketInfoExtra()
                    return@synchronized
                }
            }
        }
    }

    /**
     * Removes the given object, then renumbers the remaining lines from 0.
     */
    fun deleteTicketLine(line: TicketLine) {
        synchronized(linesLockObject) {
            if (lines == null) return@synchronized
            lines!!.remove(line)
        }
        sortTicketLines()
    }

    /**
     * Finds the line by its line value; an unknown value leaves the list unchanged.
     */
    fun deleteTicketLineByNum(line: Int) {
        val l = getTicketLine(line)
        if (l != null) {
            synchronized(linesLockObject) {
                if (lines == null) return@synchronized
                lines!!.remove(l)
            }
            sortTicketLines()
        }
    }

    /**
     * Same pattern as deleteTicketDiscount, applied to payments.
     */
    fun deleteTicketPayment(line: Int) {
        val l = getTicketPayment(line)
        if (l != null) {
            synchronized(paymentsLockObject) {
                if (payments == null) return@synchronized
                payments!!.remove(l)
            }
            sortTicketPayments()
        }
    }

    /**
     * Same pattern as deleteTicketDiscount, applied to taxes.
     */
    fun deleteTicketTax(line: Int) {
        val l = getTicketTax(line)
        if (l != null) {
            synchronized(taxesTicketLockObject) {
                if (taxes == null) return@synchronized
                taxes!!.remove(l)
            }
            sortTicketTaxes()
        }
    }

    /**
     * Creates the fiscal information on demand, so the flag can be set even on a ticket that never
     * called sdTicket.
     */
    fun disableFiscalTicket() {
        if (fiscalInformation == null) fiscalInformation = TicketFiscalInformation()
        fiscalInformation!!.isFiscal = false
    }

    /**
     * Runs on the caller's thread while holding listenersLockObject. An exception from any
     * listener is swallowed and skips the listeners after it in that pass.
     */
    fun doMessage() {
        if (showLog) psCommon.isExtendedLog()
        if (ticketListener != null) {
            synchronized(listenersLockObject) {
                try {
                    ticketListener!!.forEach { it.ticketChanged(this) }
                }
                catch (e: Exception) {}
            }
        }
    }

    fun enableFiscalTicket() {
        if (fiscalInformation == null) fiscalInformation = TicketFiscalInformation()
        fiscalInformation!!.isFiscal = true
    }

    /**
     * Unlocks and, by default, sends one ticketChanged covering everything done during the
     * transaction.
     */
    fun endTransaction(notify: Boolean = true) {
        locked = false
        if (notify) doMessage()
    }

    fun getActiveLine(idx: Int): TicketLine? {
        return getActiveLine(idx, null)
    }

    /**
     * idx is zero-based among matching active lines, and other lines are passed without advancing
     * the counter. Example: statuses A, B, A, no productCode, idx 1. The counter becomes 0 on the
     * first line, stays 0 on the second and becomes 1 on the third, which is returned.
     */
    fun getActiveLine(idx: Int, productCode: String?): TicketLine? {
        synchronized(linesLockObject) {
            if (lines == null) return null
            // idx counts only active lines matching productCode (all active lines when it is empty)
            var i = -1
            return lines!!.firstOrNull {
                if (it.status == "A" && (productCode == null || productCode.isEmpty() || productCode == it.productCode)) i++
                i == idx
            }
        }
    }

    /**
     * Counts lines with status A; returns 0 when the list is null.
     */
    fun getActiveLinesCount(): Int {
        synchronized(linesLockObject) {
            if (lines == null) return 0
            var cuenta = 0
            lines!!.forEach {
                if (it.status == "A") {
                    cuenta++
                }
            }
            return cuenta
        }
    }

    /**
     * Returns one more than the highest line value, or 1 with no lines. After sortTicketLines the
     * values run from 0, so three lines numbered 0, 1, 2 give 3. Every line needs a non-null line
     * value, or the !! throws.
     */
    fun getNextLineCode(): Int {
        var maxValue = 0
        synchronized(linesLockObject) {
            if (lines != null)
                lines!!.forEach {
                    if (maxValue < it.line!!) maxValue = it.line!!
                }
        }
        return ++maxValue
    }

    /**
     * Returns the first discount with that line value, or null.
     */
    fun getTicketDiscount(line: Int): TicketDiscount? {
        synchronized(discountsLockObject) {
            if (discounts == null) return null
            return discounts!!.firstOrNull { it.line == line }
        }
    }

    /**
     * Compares classes through pBasics.isEquals, whereas setTicketInfoExtra and
     * deleteTicketInfoExtra use ==.
     */
    fun getTicketInfoExtra(infoExtraClass: String?): TicketInfoExtra? {
        synchronized(infoExtraLockObject) {
            if (infoExtra == null) return null
            return infoExtra!!.firstOrNull { pBasics.isEquals(it.infoExtraClass, infoExtraClass) }
        }
    }

    fun getTicketLine(line: Int): TicketLine? {
        synchronized(linesLockObject) {
            if (lines == null) return null
            return lines!!.firstOrNull { it.line == line }
        }
    }

    /**
     * Returns the first active line with the product code; inactive lines are never returned.
     */
    fun getTicketLineByProduct(product: String): TicketLine? {
        synchronized(linesLockObject) {
            if (lines == null) return null
            return lines!!.firstOrNull { it.productCode == product && it.status == "A" }
        }
    }

    /**
     * Searches only the pack line's elements, not the ticket's own lines, though it holds
     * linesLockObject.
     */
    fun getTicketLineByProductInPack(product: String, pack: TicketLine): TicketLine? {
        synchronized(linesLockObject) {
            if (pack.elements == null) return null
            return pack.elements!!.firstOrNull { it.productCode == product && it.status == "A" }
        }
    }

    /**
     * productKind must also match, so a null kind matches only lines whose kind is null.
     */
    fun getTicketLineByProduct(product: String, productKind: String?): TicketLine? {
        synchronized(linesLockObject) {
            if (lines == null) return null
            return lines!!.firstOrNull { it.productCode == product && it.productKind == productKind && it.status == "A" }
        }
    }

    fun getTicketPayment(line: Int): TicketPayment? {
        synchronized(paymentsLockObject) {
            if (payments == null) return null
            return payments!!.firstOrNull { it.line == line }
        }
    }

    fun getTicketTax(line: Int): TicketTax? {
        synchronized(taxesTicketLockObject) {
            if (taxes == null) return null
            return taxes!!.firstOrNull { it.line == line }
        }
    }

    fun removeTicketListener(listener: ITicketListener) {
        synchronized(listenersLockObject) {
            ticketListener!!.remove(listener)
        }
    }

    /**
     * Replaces the header, every collection and the fiscal information with fresh empty ones, and
     * routes the new header's changes to headerInfoChanged. Registered listeners and the locked
     * flag are left as they are.
     */
    fun sdTicket() {
        header = TicketHeader()
        lines = arrayListOf()
        discounts = arrayListOf()
        payments = arrayListOf()
        taxes = arrayListOf()
        infoExtra = arrayListOf()
        actions = arrayListOf()
        fiscalInformation = TicketFiscalInformation()
        header!!.ticketHeaderListener = (object : TicketHeader.ITicketHeaderListener {
            override fun dataChanged(self: TicketHeader) {
                this@Ticket.headerInfoChanged(self)
            }
        })
    }

    fun sortTicketActions() {
        synchronized(actionsLockObject) {
            actions?.sort()
        }
    }

    /**
     * Sorts discounts by their natural ordering, then sets each one's line to its index in the
     * sorted list, so three discounts become 0, 1 and 2.
     */
    fun sortTicketDiscounts() {
        synchronized(discountsLockObject) {
            if (discounts != null) {
                discounts!!.sort()
                discounts!!.forEach { it.line = discounts!!.indexOf(it) }
            }
        }
    }

    /**
     * Takes no lock of its own, since deleteTicketInfoExtra calls it while already holding
     * infoExtraLockObject. Entries are not renumbered.
     */
    fun sortTicketInfoExtra() {
        infoExtra?.sort()
    }

    /**
     * The first pass points every line in the list back at this ticket, however it got there. The
     * lines are then sorted and renumbered by index from 0.
     */
    fun sortTicketLines() {
        synchronized(linesLockObject) {
            lines?.forEach {
                it.ticketReference = this
            }
        }

        synchronized(linesLockObject) {
            lines?.let {
                it.sort()
                it.forEach {line -> line.line = it.indexOf(line)}
            }
        }
    }

    /**
     * Same sort-and-renumber as sortTicketDiscounts, applied to payments.
     */
    fun sortTicketPayments() {
        synchronized(paymentsLockObject) {
            payments?.let {
                it.sort()
                it.forEach {payments -> payments.line = it.indexOf(payments)}
            }
        }
    }

    /**
     * Same sort-and-renumber as sortTicketDiscounts, applied to taxes.
     */
    fun sortTicketTaxes() {
        synchronized(taxesTicketLockObject) {
            taxes?.let {
                it.sort()
                it.forEach {taxes -> taxes.line = it.indexOf(taxes)}
            }
        }
    }

    @SerializedName("IdStore")
    var idStore: String? = null

    @SerializedName("Header")
    var header: TicketHeader? = null

    @SerializedName("Lines")
    var lines: ArrayList<TicketLine>? = null

    @SerializedName("Discounts")
    var discounts: ArrayList<TicketDiscount>? = null

    @SerializedName("Payments")
    var payments: ArrayList<TicketPayment>? = null

    @SerializedName("Taxes")
    var taxes: ArrayList<TicketTax>? = null

    @SerializedName("InfoExtra")
    var infoExtra: ArrayList<TicketInfoExtra>? = null

    @SerializedName("Actions")
    var actions: ArrayList<TicketAction>? = null

    @SerializedName("FiscalInformation")
    var fiscalInformation: TicketFiscalInformation? = null
    /**
     * With no SerializedName, Gson's default naming uses the property name as the key, as it does
     * for amendedReceiptId.
     */
    var status: String? = null

    var amendedReceiptId: String? = null

    @SerializedName("ApplicationId")
    var applicationId: String = "SelvoRix"

    /**
     * One transient lock object exists per collection, created anew with each instance.
     */
    @Transient
    val listenersLockObject: Any = Any()

    @Transient
    val discountsLockObject: Any = Any()

    @Transient
    val linesLockObject: Any = Any()

    @Transient
    val supplementsLockObject: Any = Any()

    @Transient
    val modifiersLockObject: Any = Any()

    @Transient
    val lineTaxesLockObject: Any = Any()

    @Transient
    val taxesTicketLockObject: Any = Any()

    @Transient
    val paymentsLockObject: Any = Any()

    @Transient
    val infoExtraLockObject: Any = Any()

    @Transient
    val actionsLockObject: Any = Any()

    @Transient
    var fiscalInformationLockObject: Any = Any()

    /**
     * Starts as an empty list. If it is set to null, the notify methods and doMessage simply
     * return, while add, remove and clear throw on !!.
     */
    @Transient
    var ticketListener: ArrayList<ITicketListener>? = arrayListOf()

    /**
     * Starts true, so a new ticket sends no change or added notifications until endTransaction is
     * called.
     */
    @Transient
    var locked = true

    /**
     * Controls whether doMessage and lineRecordChanged call psCommon.isExtendedLog.
     */
    @Transient
    var showLog = true

    /**
     * One listener instance per ticket is shared by every line attached through addTicketLine; its
     * dataChanged forwards to lineRecordChanged.
     */
    @Transient
    private var lineRecordChangedListener: TicketLine.ITicketLineListener = object : TicketLine.ITicketLineListener {
        override fun dataChanged(self: TicketLine) {
            lineRecordChanged(self)
        }
    }

    @Transient
    private var discountRecordChangedListener: TicketDiscount.ITicketDiscountListener = object : TicketDiscount.ITicketDiscountListener {
        override fun dataChanged(self: TicketDiscount) {
            discountRecordChanged(self)
        }
    }

    /**
     * The call inside resolves to the ticket function of the same name, not to this property,
     * because a listener object cannot be invoked; the same holds for the tax and extra info
     * listeners.
     */
    @Transient
    private var paymentRecordChangedListener: TicketPayment.ITicketPaymentListener = object : TicketPayment.ITicketPaymentListener {
        override fun dataChanged(self: TicketPayment) {
            paymentRecordChangedListener(self)
        }
    }

    @Transient
    private var taxRecordChangedListener: TicketTax.ITicketTaxListener = object : TicketTax.ITicketTaxListener {
        override fun dataChanged(self: TicketTax) {
            taxRecordChangedListener(self = self)
        }
    }

    @Transient
    private var infoExtraRecordChangedListener: TicketInfoExtra.ITicketInfoExtraListener = object : TicketInfoExtra.ITicketInfoExtraListener {
        override fun dataChanged(self: TicketInfoExtra) {
            infoExtraRecordChangedListener(self = self)
        }
    }

    @Transient
    private var actionRecordChangedListener: TicketAction.ITicketActionListener = object : TicketAction.ITicketActionListener {
        override fun dataChanged(self: TicketAction) {
            actionChanged(self = self)
        }
    }

}
