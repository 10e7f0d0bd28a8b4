/*
 * Models a supplement of an order line: status and audit stamps, product data, prices and amounts,
 * kitchen text and a list of OrderLineTax. It converts to and from the legacy sdTicketLine type.
 * Most setters notify the one registered IDataChangedCallback unless a
 * beginTransaction/endTransaction pair holds the lock. Fields declared with only a getter keep the
 * default setter and change silently. Every tax attached through addTax is given lineTaxListener,
 * so an edit to a tax reaches this supplement's callback as a change of the supplement itself.
 */
package com.selvorix.pos.commons.persistence.order

import com.selvorix.pos.commons.persistence.sdTicketLine

class OrderLineSupplement : Comparable<OrderLineSupplement> {

    /**
     * Sort key for compareTo; setting it notifies like the other data setters.
     */
    var line: Int = 0
        set(value) {field = value; dataChanged();}

    @Transient
    var orderReference: Order? = null

    @Transient
    private var locked = false

    var status: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var creationDateTime: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var modificationDateTime: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var cancellationDateTime: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var creationUserCode: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var modificationUserCode: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var cancellationUserCode: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var productCode: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var productName: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var productPrintName: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    /**
     * Transient and without a notifying setter, so a picture change is neither serialized by
     * Java-style field serialization nor reported to the listener.
     */
    @Transient
    var productPicture : ByteArray? = null

    /**
     * From here on, fields that declare only a getter use the default setter, so assigning
     * productUnitCode, productUnitValue, priceLevel, kitchenOrderCode, taxesAdded, infoExtra,
     * businessSource or fiscalIdentifier fires no notification.
     */
    var productUnitCode: String? = null
        get() = field

    var productUnitValue: Double = 0.0
        get() = field

    var productPrice: Double = 0.0
        get() = field
        set(value) {field = value; dataChanged();}

    var productBasePrice: Double = 0.0
        get() = field
        set(value) {field = value; dataChanged();}

    var units: Double = 0.0
        get() = field
        set(value) {field = value; dataChanged();}

    var totalAmount: Double = 0.0
        get() = field
        set(value) {field = value; dataChanged();}

    var totalBaseAmount: Double = 0.0
        get() = field
        set(value) {field = value; dataChanged();}

    var discountPercentage: Double = 0.0
        get() = field
        set(value) {field = value; dataChanged();}

    var invitation: Boolean = false
        get() = field
        set(value) {field = value; dataChanged();}

    var priceLevel: String? = null
        get() = field

    var kitchenText: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var kitchenOrderCode: String? = null
        get() = field

    var taxesAdded: Boolean = false
        get() = field

    var infoExtra: String? = null
        get() = field

    var businessSource: String? = null
        get() = field

    var fiscalIdentifier: String? = null
        get() = field

    /**
     * Nullable but starts empty; assigning a new list directly skips the listener wiring that
     * addTax performs, and addTax recreates the list if it was set to null.
     */
    var taxes: ArrayList<OrderLineTax>? = ArrayList()
        get() = field

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    /**
     * Forwards any tax change to this supplement's dataChanged, so the outer callback receives the
     * supplement, and the lock suppresses tax-driven events too.
     */
    private val lineTaxListener = object: OrderLineTax.IDataChangedCallback {
        override fun dataChanged(self: OrderLineTax) {
            dataChanged()
        }
    }

    fun interface IDataChangedCallback{
        fun dataChanged (self: OrderLineSupplement)
    }

    private fun dataChanged(){
        if (!locked)
            fireDataChangedEvent()
    }

    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }

    private fun sortTaxes(){
        taxes?.sort()
    }

    /**
     * Creates a tax already wired to this supplement and appends it unsorted; adding it fires no
     * notification by itself.
     */
    fun addTax() : OrderLineTax{
        val _tax = OrderLineTax()
        _tax.setDataChangedListener(lineTaxListener)
        if (taxes == null)
            taxes = ArrayList()
        taxes?.add(_tax)
        return _tax
    }

    /**
     * Wires the given tax to this supplement and appends it without a duplicate check, so adding
     * the same object twice lists it twice.
     */
    fun addTax(tax: OrderLineTax) : OrderLineTax{
        tax.setDataChangedListener(lineTaxListener)
        if (taxes == null)
            taxes = ArrayList()
        taxes?.add(tax)
        return tax
    }

    fun beginTransaction(){
        locked = true
    }

    /**
     * Empties the list without any notification.
     */
    fun clearTaxes(){
        taxes?.clear()
    }

    /**
     * Removes only the first tax whose code matches, then re-sorts the rest with OrderLineTax
     * ordering; an unknown code leaves the list untouched and nothing is notified.
     */
    fun deleteTaxByTaxCode(taxCode: String){
        val _tax = getTaxByTaxCode(taxCode)
        if (_tax != null) {
            taxes?.remove(_tax)
            sortTaxes()
        }
    }

    /**
     * Same batching rule as the setters: with forcedDataChanged true, one notification covers
     * everything changed while locked.
     */
    fun endTransaction(forcedDataChanged: Boolean = false){
        locked = false
        if (forcedDataChanged)
            dataChanged()
    }

    /**
     * Asks the given legacy line to create a new supplement entry and copies the fields into it;
     * modificationDateTime and modificationUserCode are not written to it.
     */
    fun getLegacyTicketLineSupplement(ticketLine: sdTicketLine): sdTicketLine
    {
        val        _ret : sdTicketLine?

        _ret = ticketLine.AddSuplementoLinea()
        _ret.setLinea(line)

        with(_ret)
        {
            setEstado(status)
            setFechaCreacion(creationDateTime)
            setFechaDescarte(cancellationDateTime)
            setUsuarioCreacion(creationUserCode)
            setUsuarioDescarte(cancellationUserCode)
            setCodigoArticulo(productCode)
            setNombreArticulo(productName)
            setNombre(productPrintName)
            setUnidadCodigo(productUnitCode)
            setUnidadValor(productUnitValue)
            setImporteArticulo(productPrice)
            ImporteArticuloBase = productBasePrice
            setUnidades(units)
            setImporteTotal(totalAmount)
            ImporteTotalBase = totalBaseAmount
            setPorcentajeDescuento(discountPercentage)
            // Boolean stored as "S"/"N"; reading back treats only exactly "S" as true.
            if (invitation)
                setInvitacion("S")
            else
                setInvitacion("N")
            setTarifa(priceLevel)
            setTextoCocina(kitchenText)
            setOrderCocina(kitchenOrderCode)
            setIsSinIva(taxesAdded)
            // qualified so the legacy line's own infoExtra is not picked up
            setInfoExtra(this@OrderLineSupplement.infoExtra)
            setIdFiscal(fiscalIdentifier)

            // The legacy tax list is created if missing and emptied, so each of this supplement's
            // taxes is then passed the new entry starting from an empty list.
            if (getImpuestos()==null)
                setImpuestos(ArrayList())

            getImpuestos()?.clear()
            taxes?.forEach()
            {
                it.getLegacyTicketLineTax(_ret)
            }

        }
        return _ret
    }

    /**
     * Linear search returning the first tax with an equal taxCode, or null when none matches or
     * the list is null.
     */
    fun getTaxByTaxCode(taxCode: String): OrderLineTax?{
        taxes?.forEach(){
            if (it.taxCode == taxCode)
                return it
        }
        return null
    }

    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?){
        this.dataChangedCallback = dataChangedCallback
    }

    override fun compareTo(other: OrderLineSupplement): Int {
        return (line - other.line)
    }

    companion object{
        /**
         * The modification date and user are filled from the legacy creation values, and
         * businessSource is set to null. Taxes are rebuilt through addTax so each is wired to the
         * new supplement, and no listener exists yet, so nothing is notified during the copy.
         */
        fun setFromLegacyTicketLineSupplement(legacyTicketLineSupplement: sdTicketLine): OrderLineSupplement{
            val _ls = OrderLineSupplement()

            with (legacyTicketLineSupplement)
            {
                _ls.line = getLinea().toInt()
                _ls.status = getEstado()
                _ls.creationDateTime = getFechaCreacion()
                _ls.modificationDateTime = getFechaCreacion()
                _ls.cancellationDateTime = getFechaDescarte()
                _ls.creationUserCode = getUsuarioCreacion()
                _ls.modificationUserCode = getUsuarioCreacion()
                _ls.cancellationUserCode = getUsuarioDescarte()
                _ls.productCode = getCodigoArticulo()
                _ls.productName = getNombreArticulo()
                _ls.productPrintName = getNombre()
                _ls.productUnitCode = getUnidadCodigo()
                _ls.productUnitValue = getUnidadValor().toDouble()
                _ls.productPrice = getImporteArticulo().toDouble()
                _ls.productBasePrice = ImporteArticuloBase.toDouble()
                _ls.units = getUnidades().toDouble()
                _ls.totalAmount = getImporteTotal().toDouble()
                _ls.totalBaseAmount = ImporteTotalBase.toDouble()
                _ls.discountPercentage = getPorcentajeDescuento().toDouble()
                _ls.invitation = (getInvitacion() == "S")
                _ls.priceLevel = getTarifa()
                _ls.kitchenText = getTextoCocina()
                _ls.kitchenOrderCode = getOrderCocina()
                _ls.taxesAdded = getIsSinIva()
                _ls.infoExtra = getInfoExtra()
                _ls.businessSource = null
                _ls.fiscalIdentifier = getIdFiscal()

                _ls.clearTaxes()
                getImpuestos()?.forEach {
                    _ls.addTax(OrderLineTax.setFromLegacyTicketLineTax(it))
                }
            }
            return _ls
        }
    }
}
