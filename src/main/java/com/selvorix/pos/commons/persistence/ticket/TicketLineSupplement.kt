/*
 * Represents one supplement on a ticket line, holding product, amount, kitchen and audit fields
 * plus its own tax list, and converts it to and from the legacy sdTicketLine form. Most setters
 * call dataChanged, which tells the one registered callback unless a transaction has locked the
 * object. Taxes attached through addTax report their own changes through lineTaxListener in the
 * same way. beginTransaction followed by endTransaction(true) groups many edits into a single
 * notification. Instances sort by line number.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineTax

class TicketLineSupplement : Comparable<TicketLineSupplement> {
    /**
     * Marked transient, so serializers that honour the flag leave it out.
     */
    @Transient
    var ticketReference: Ticket? = null
    /**
     * Each setter-backed field notifies on every assignment, even when the new value equals the
     * old one, unless the object is locked.
     */
    var line: Int = 0
        set(value) {
            field = value
            dataChanged()
        }
    var creationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var creationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modificationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modificationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var cancellationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var cancellationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * These ISO fields, like productUnitCode, productUnitValue, priceLevel and the kitchen and
     * fiscal fields below, have plain setters, so changing them fires no notification.
     */
    var creationIsoDateTime: String? = null
    var modificationIsoDateTime: String? = null
    var cancellationIsoDateTime: String? = null
    var productCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var productName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var productPrintName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var productUnitCode: String? = null
    var productUnitValue: Double = 0.0
    var productPrice: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var productBasePrice: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var units: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var totalAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var totalBaseAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var discountPercentage: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var invitation: Boolean = false
        set(value) {
            field = value
            dataChanged()
        }
    var priceLevel: String? = null
    var status: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var kitchenText: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var kitchenOrderCode: String? = null
    var kitchenSentUnits: Double = 0.0
    var kdsLineIdentifier: String? = null
    var taxesAdded: Boolean = false
    var infoExtra: String? = null
    var businessSource: String? = null
    var fiscalIdentifier: String? = null
    @Transient
    var productPicture: ByteArray? = null
    /**
     * Starts as an empty list but may be set to null; addTax creates a new list in that case, and
     * the other tax methods treat null as having no taxes.
     */
    var taxes: ArrayList<TicketLineTax>? = ArrayList()

    /**
     * While true, dataChanged drops notifications instead of queueing them, so only
     * endTransaction(true) reports edits made in between.
     */
    @Transient
    private var locked = false

    /**
     * Only one callback is held; setDataChangedListener replaces any earlier one, and null turns
     * notifications off.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    private fun dataChanged() {
        if (!locked) {
            fireDataChangedEvent()
        }
    }

    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }

    /**
     * Relies on the natural ordering of TicketLineTax and is called only after a deletion;
     * additions are not sorted.
     */
    private fun sortTaxes() {
        taxes?.sort()
    }

    /**
     * Returns a blank tax already wired to this supplement, so the caller's later edits to it fire
     * this supplement's notification; adding it fires none by itself.
     */
    fun addTax(): TicketLineTax {
        val ticketLineTax = TicketLineTax()
        ticketLineTax.setDataChangedListener(lineTaxListener)

        if (taxes == null) {
            taxes = ArrayList()
        }

        taxes!!.add(ticketLineTax)
        return ticketLineTax
    }

    /**
     * Wires the given tax to this supplement's listener and appends it, with no check for a tax
     * that is already in the list.
     */
    fun addTax(ticketLineTax: TicketLineTax): TicketLineTax {
        ticketLineTax.setDataChangedListener(lineTaxListener)

        if (taxes == null) {
            taxes = ArrayList()
        }

        taxes!!.add(ticketLineTax)
        return ticketLineTax
    }

    /**
     * The result is the new supplement that AddSuplementoLinea creates on the given legacy line,
     * not the line passed in. The modification fields, the ISO fields and businessSource are not
     * written.
     */
    fun getLegacyTicketLineSupplement(legacyTicketLine: sdTicketLine): sdTicketLine {
        val legacyTicketLineSupplement = legacyTicketLine.AddSuplementoLinea()

        legacyTicketLineSupplement.setLinea(line)
        legacyTicketLineSupplement.setEstado(status)
        legacyTicketLineSupplement.setFechaCreacion(creationDateTime)
        legacyTicketLineSupplement.setFechaDescarte(cancellationDateTime)
        legacyTicketLineSupplement.setUsuarioCreacion(creationUserCode)
        legacyTicketLineSupplement.setUsuarioDescarte(cancellationUserCode)
        legacyTicketLineSupplement.setCodigoArticulo(productCode)
        legacyTicketLineSupplement.setNombreArticulo(productName)
        legacyTicketLineSupplement.setNombre(productPrintName)
        legacyTicketLineSupplement.setUnidadCodigo(productUnitCode)
        legacyTicketLineSupplement.setUnidadValor(productUnitValue)
        legacyTicketLineSupplement.setImporteArticulo(productPrice)
        legacyTicketLineSupplement.ImporteArticuloBase = productBasePrice
        legacyTicketLineSupplement.setUnidades(units)
        legacyTicketLineSupplement.setImporteTotal(totalAmount)
        legacyTicketLineSupplement.ImporteTotalBase = totalBaseAmount
        legacyTicketLineSupplement.setPorcentajeDescuento(discountPercentage)
        // The legacy form keeps this flag as text, "S" for true and "N" otherwise.
        legacyTicketLineSupplement.setInvitacion(if (invitation) "S" else "N")
        legacyTicketLineSupplement.setTarifa(priceLevel)
        legacyTicketLineSupplement.setTextoCocina(kitchenText)
        legacyTicketLineSupplement.setOrderCocina(kitchenOrderCode)
        legacyTicketLineSupplement.setUnidadesCocina(kitchenSentUnits)
        legacyTicketLineSupplement.setLineaId(kdsLineIdentifier)
        legacyTicketLineSupplement.setIsSinIva(taxesAdded)
        legacyTicketLineSupplement.setInfoExtra(infoExtra)
        legacyTicketLineSupplement.setIdFiscal(fiscalIdentifier)

        // The legacy tax list is created if missing and then emptied, so each current tax appears
        // in it exactly once.
        if (legacyTicketLineSupplement.getImpuestos() == null) {
            legacyTicketLineSupplement.setImpuestos(ArrayList())
        }

        legacyTicketLineSupplement.getImpuestos().clear()

        // Each tax gets the new legacy supplement, so its legacy tax record is built against it.
        taxes?.forEach {
            it.getLegacyTicketLineTax(legacyTicketLineSupplement)
        }

        return legacyTicketLineSupplement
    }

    /**
     * Returns the first tax whose code matches, or null when nothing matches or the list is null.
     */
    fun getTaxByTaxCode(taxCode: String): TicketLineTax? {
        taxes?.forEach {
            if (it.taxCode == taxCode) {
                return it
            }
        }

        return null
    }

    // Forwards changes of any attached tax as a change of this supplement
    private val lineTaxListener = object : TicketLineTax.IDataChangedCallback {
        override fun dataChanged(self: TicketLineTax) {
            // The qualified call reaches the outer private dataChanged, so tax changes also
            // respect the transaction lock.
            this@TicketLineSupplement.dataChanged()
        }
    }

    /**
     * Locks are not counted: two calls to beginTransaction are undone by a single endTransaction.
     */
    fun beginTransaction() {
        locked = true
    }

    /**
     * Fires no notification, and the removed taxes stay wired to this supplement's listener.
     */
    fun clearTaxes() {
        taxes?.clear()
    }

    /**
     * Removes only the first tax with the code, then sorts the rest; no notification is fired.
     */
    fun deleteTaxByTaxCode(taxCode: String) {
        val taxToDelete = getTaxByTaxCode(taxCode)

        if (taxToDelete != null) {
            taxes!!.remove(taxToDelete)
            sortTaxes()
        }
    }

    /**
     * Without commit the lock is lifted silently; with commit, locked is already false when
     * dataChanged runs, so exactly one notification goes out.
     */
    fun endTransaction(commit: Boolean = false) {
        locked = false
        if (commit) dataChanged()
    }

    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    interface IDataChangedCallback {
        fun dataChanged(self: TicketLineSupplement)
    }

    companion object {
        /**
         * Builds a new instance whose callback is unset, so the assignments below notify no one.
         */
        fun setFromLegacyTicketLineSupplement(legacyTicketLineSupplement: sdTicketLine): TicketLineSupplement {
            val ticketLineSupplement = TicketLineSupplement()

            ticketLineSupplement.line = legacyTicketLineSupplement.getLinea().toInt()
            ticketLineSupplement.status = legacyTicketLineSupplement.getEstado()
            ticketLineSupplement.creationDateTime = legacyTicketLineSupplement.getFechaCreacion()
            // The modification date and user are both filled from the creation values.
            ticketLineSupplement.modificationDateTime = legacyTicketLineSupplement.getFechaCreacion()
            ticketLineSupplement.cancellationDateTime = legacyTicketLineSupplement.getFechaDescarte()
            ticketLineSupplement.creationUserCode = legacyTicketLineSupplement.getUsuarioCreacion()
            ticketLineSupplement.modificationUserCode = legacyTicketLineSupplement.getUsuarioCreacion()
            ticketLineSupplement.cancellationUserCode = legacyTicketLineSupplement.getUsuarioDescarte()
            ticketLineSupplement.productCode = legacyTicketLineSupplement.getCodigoArticulo()
            ticketLineSupplement.productName = legacyTicketLineSupplement.getNombreArticulo()
            ticketLineSupplement.productPrintName = legacyTicketLineSupplement.getNombre()
            ticketLineSupplement.productUnitCode = legacyTicketLineSupplement.getUnidadCodigo()
            ticketLineSupplement.productUnitValue = legacyTicketLineSupplement.getUnidadValor().toDouble()
            ticketLineSupplement.productPrice = legacyTicketLineSupplement.getImporteArticulo().toDouble()
            ticketLineSupplement.productBasePrice = legacyTicketLineSupplement.ImporteArticuloBase.toDouble()
            ticketLineSupplement.units = legacyTicketLineSupplement.getUnidades().toDouble()
            ticketLineSupplement.totalAmount = legacyTicketLineSupplement.getImporteTotal().toDouble()
            ticketLineSupplement.totalBaseAmount = legacyTicketLineSupplement.ImporteTotalBase.toDouble()
            ticketLineSupplement.discountPercentage = legacyTicketLineSupplement.getPorcentajeDescuento().toDouble()
            // Only the text "S" counts as true; any other value gives false.
            ticketLineSupplement.invitation = (legacyTicketLineSupplement.getInvitacion() == "S")
            ticketLineSupplement.priceLevel = legacyTicketLineSupplement.getTarifa()
            ticketLineSupplement.kitchenText = legacyTicketLineSupplement.getTextoCocina()
            ticketLineSupplement.kitchenOrderCode = legacyTicketLineSupplement.getOrderCocina()
            ticketLineSupplement.kitchenSentUnits = legacyTicketLineSupplement.getUnidadesCocina().toDouble()
            ticketLineSupplement.kdsLineIdentifier = legacyTicketLineSupplement.getLineaId()
            ticketLineSupplement.taxesAdded = legacyTicketLineSupplement.getIsSinIva()
            ticketLineSupplement.infoExtra = legacyTicketLineSupplement.getInfoExtra()
            ticketLineSupplement.businessSource = null
            ticketLineSupplement.fiscalIdentifier = legacyTicketLineSupplement.getIdFiscal()

            // Each ISO field is produced by getRFC3339FromField from its text date when
            // pBasics.isNotNullAndEmpty accepts that text, and is set to null otherwise.
            if (pBasics.isNotNullAndEmpty(ticketLineSupplement.creationDateTime))
                ticketLineSupplement.creationIsoDateTime = pBasics.getRFC3339FromField(ticketLineSupplement.creationDateTime)
            else
                ticketLineSupplement.creationIsoDateTime = null

            if (pBasics.isNotNullAndEmpty(ticketLineSupplement.modificationDateTime))
                ticketLineSupplement.modificationIsoDateTime = pBasics.getRFC3339FromField(ticketLineSupplement.modificationDateTime)
            else
                ticketLineSupplement.modificationIsoDateTime = null

            if (pBasics.isNotNullAndEmpty(ticketLineSupplement.cancellationDateTime))
                ticketLineSupplement.cancellationIsoDateTime = pBasics.getRFC3339FromField(ticketLineSupplement.cancellationDateTime)
            else
                ticketLineSupplement.cancellationIsoDateTime = null

            // Empties the default list so that it holds only the taxes read from the legacy line.
            ticketLineSupplement.clearTaxes()
            // A null legacy tax list leaves the supplement with no taxes. Each legacy tax is
            // converted and attached through addTax, so it is wired to this supplement's listener.
            legacyTicketLineSupplement.getImpuestos()?.forEach { legacyTicketLineSupplementTax: sdTicketLineTax ->
                val ticketLineTax = TicketLineTax.setFromLegacyTicketLineTax(legacyTicketLineSupplement, legacyTicketLineSupplementTax)
                ticketLineSupplement.addTax(ticketLineTax)
            }

            return ticketLineSupplement
        }
    }

    override fun compareTo(other: TicketLineSupplement) = line - other.line
}
