/*
 * Models one supplement entry on a delivery note line and converts it to and from the legacy
 * sdTicketLine form. Most setters call dataChanged, which reports to a single IDataChangedCallback
 * unless beginTransaction has locked events; endTransaction unlocks and can fire one event. Taxes
 * are held as DeliveryNoteLineTax objects; addTax attaches a listener so a change inside any
 * attached tax is reported as a change of this supplement. getLegacyTicketLineSupplement writes
 * the fields into a legacy supplement, and setFromLegacyTicketLineSupplement builds a new instance
 * from one.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineTax

class DeliveryNoteLineSupplement : Comparable<DeliveryNoteLineSupplement> {

    /**
     * Each setter of this form stores the value first and then calls dataChanged, so a listener
     * reading the object sees the new value.
     */
    var line: Int = 0
        set(value) {
            field = value
            dataChanged()
        }

    /**
     * The callback receives the changed supplement, so one listener instance can serve several
     * supplements.
     */
    fun interface IDataChangedCallback {
        fun dataChanged(self: DeliveryNoteLineSupplement)
    }

    /**
     * While true, dataChanged does nothing; it is one flag, not a counter, so a single
     * endTransaction ends any number of beginTransaction calls.
     */
    @Transient
    private var locked: Boolean = false
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    /**
     * Suppresses change events, letting several fields be set without a callback for each.
     */
    fun beginTransaction() {
        locked = true
    }

    private fun dataChanged() {
        if (!locked)
            fireDataChangedEvent()
    }

    /**
     * With the default false, changes made during the transaction raise no event at all; pass true
     * to report them once.
     */
    fun endTransaction(fireEvent: Boolean = false) {
        locked = false
        if (fireEvent)
            dataChanged()
    }

    /**
     * Raises no event and does nothing when taxes is null.
     */
    fun clearTaxes() {
        taxes?.clear()
    }

    /**
     * Removes only the first tax whose code matches, then re-sorts the list; no match means no
     * change and no event.
     */
    fun deleteTaxByTaxCode(taxCode: String) {
        getTaxByTaxCode(taxCode)?.let { tax ->
            taxes?.remove(tax)
            sortTaxes()
        }
    }

    var creationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var modificationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var cancellationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var status: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var creationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var modificationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var cancellationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }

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

    /**
     * Marked transient so serializers that honour the JVM transient flag skip the image bytes;
     * changing it raises no event.
     */
    @Transient
    var productPicture: ByteArray? = null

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

    /**
     * This field and the other plain vars without custom setters change silently, without calling
     * dataChanged.
     */
    var productUnitCode: String? = null

    var productUnitValue: Double = 0.0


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

    /**
     * Nullable and publicly assignable, so every access in this class goes through a null check or
     * re-creates the list.
     */
    var taxes: ArrayList<DeliveryNoteLineTax>? = arrayListOf()

    /**
     * Back reference to the owning note, transient so serialization does not follow it.
     */
    @Transient
    var deliveryNoteReference: DeliveryNote? = null

    /**
     * Holds at most one listener; a new call replaces the old one, and null detaches it.
     */
    fun setDataChangedListener(listener: IDataChangedCallback?) {
        dataChangedCallback = listener;
    }

    private fun fireDataChangedEvent() {
        dataChangedCallback?.let {
            it.dataChanged(this)
        }
    }

    /**
     * Copies the fields onto the object returned by AddSuplementoLinea on the given ticket line;
     * modificationDateTime, modificationUserCode and businessSource are not written.
     */
    fun getLegacyTicketLineSupplement(ticketLine: sdTicketLine): sdTicketLine {
        val legacyTicketLineSupplement = ticketLine.AddSuplementoLinea();

        legacyTicketLineSupplement.setLinea(line);
        legacyTicketLineSupplement.setEstado(status);
        legacyTicketLineSupplement.setFechaCreacion(creationDateTime);
        legacyTicketLineSupplement.setFechaDescarte(cancellationDateTime);
        legacyTicketLineSupplement.setUsuarioCreacion(creationUserCode);
        legacyTicketLineSupplement.setUsuarioDescarte(cancellationUserCode);
        legacyTicketLineSupplement.setCodigoArticulo(productCode);
        legacyTicketLineSupplement.setNombreArticulo(productName);
        legacyTicketLineSupplement.setNombre(this.productPrintName);
        legacyTicketLineSupplement.setUnidadCodigo(productUnitCode);
        legacyTicketLineSupplement.setUnidadValor(productUnitValue);
        legacyTicketLineSupplement.setImporteArticulo(productPrice);
        legacyTicketLineSupplement.ImporteArticuloBase = this.productBasePrice;
        legacyTicketLineSupplement.setUnidades(units);
        legacyTicketLineSupplement.setImporteTotal(totalAmount);
        legacyTicketLineSupplement.ImporteTotalBase = this.totalBaseAmount;
        legacyTicketLineSupplement.setPorcentajeDescuento(discountPercentage);
        // Boolean becomes the legacy flag: true gives "S", false gives "N".
        legacyTicketLineSupplement.setInvitacion(if (invitation) "S" else "N");
        legacyTicketLineSupplement.setTarifa(this.priceLevel);
        legacyTicketLineSupplement.setTextoCocina(kitchenText);
        legacyTicketLineSupplement.setOrderCocina(kitchenOrderCode);
        legacyTicketLineSupplement.setUnidadesCocina(kitchenSentUnits);
        legacyTicketLineSupplement.setLineaId(this.kdsLineIdentifier);
        legacyTicketLineSupplement.setIsSinIva(this.taxesAdded);
        legacyTicketLineSupplement.setInfoExtra(this.infoExtra);
        legacyTicketLineSupplement.setIdFiscal(this.fiscalIdentifier);

        // Starts from an empty legacy tax list so that, after the loop, it holds only the taxes
        // converted below.
        if (legacyTicketLineSupplement.getImpuestos() == null)
            legacyTicketLineSupplement.setImpuestos(ArrayList());
        else
            legacyTicketLineSupplement.getImpuestos().clear();

        // Each tax writes itself into the legacy supplement that is passed to it.
        taxes?.forEach { tax -> tax.getLegacyTicketLineTax(legacyTicketLineSupplement) }

        return legacyTicketLineSupplement;
    }

    init {
        taxes = arrayListOf()
    }

    override operator fun compareTo(other: DeliveryNoteLineSupplement): Int = (this.line - other.line).toInt()

    companion object {
        // Setters called here reach dataChanged, but a new instance has no listener yet, so no
        // callback runs.
        fun setFromLegacyTicketLineSupplement(legacyTicketLineSupplement: sdTicketLine): DeliveryNoteLineSupplement {
            val deliveryNoteLine = DeliveryNoteLineSupplement()

            deliveryNoteLine.line = legacyTicketLineSupplement.getLinea()!!.toInt();
            deliveryNoteLine.status = legacyTicketLineSupplement.getEstado();
            deliveryNoteLine.creationDateTime = legacyTicketLineSupplement.getFechaCreacion();
            // The legacy object supplies only creation values, so modification date and user are
            // set to the same values.
            deliveryNoteLine.modificationDateTime = legacyTicketLineSupplement.getFechaCreacion();
            deliveryNoteLine.cancellationDateTime = legacyTicketLineSupplement.getFechaDescarte();
            deliveryNoteLine.creationUserCode = legacyTicketLineSupplement.getUsuarioCreacion();
            deliveryNoteLine.modificationUserCode = legacyTicketLineSupplement.getUsuarioCreacion();
            deliveryNoteLine.cancellationUserCode = legacyTicketLineSupplement.getUsuarioDescarte();
            deliveryNoteLine.productCode = legacyTicketLineSupplement.getCodigoArticulo();
            deliveryNoteLine.productName = legacyTicketLineSupplement.getNombreArticulo();
            deliveryNoteLine.productPrintName = legacyTicketLineSupplement.getNombre();
            deliveryNoteLine.productUnitCode = legacyTicketLineSupplement.getUnidadCodigo();
            // Each !! throws NullPointerException when the legacy value is null, so these numeric
            // fields must all be present.
            deliveryNoteLine.productUnitValue = legacyTicketLineSupplement.getUnidadValor()!!.toDouble();
            deliveryNoteLine.productPrice = legacyTicketLineSupplement.getImporteArticulo()!!.toDouble();
            deliveryNoteLine.productBasePrice = legacyTicketLineSupplement.ImporteArticuloBase!!.toDouble();
            deliveryNoteLine.units = legacyTicketLineSupplement.getUnidades()!!.toDouble();
            deliveryNoteLine.totalAmount = legacyTicketLineSupplement.getImporteTotal()!!.toDouble();
            deliveryNoteLine.totalBaseAmount = legacyTicketLineSupplement.ImporteTotalBase!!.toDouble();
            deliveryNoteLine.discountPercentage = legacyTicketLineSupplement.getPorcentajeDescuento()!!.toDouble();
            // Only an exact "S" yields true; "N", null or a lowercase "s" give false.
            deliveryNoteLine.invitation = legacyTicketLineSupplement.getInvitacion() == "S";
            deliveryNoteLine.priceLevel = legacyTicketLineSupplement.getTarifa();
            deliveryNoteLine.kitchenText = legacyTicketLineSupplement.getTextoCocina();
            deliveryNoteLine.kitchenOrderCode = legacyTicketLineSupplement.getOrderCocina();
            deliveryNoteLine.kitchenSentUnits = legacyTicketLineSupplement.getUnidadesCocina()!!.toDouble();
            deliveryNoteLine.kdsLineIdentifier = legacyTicketLineSupplement.getLineaId();
            deliveryNoteLine.taxesAdded = legacyTicketLineSupplement.getIsSinIva();
            deliveryNoteLine.infoExtra = legacyTicketLineSupplement.getInfoExtra();
            // The legacy form has no business source, so it always starts null.
            deliveryNoteLine.businessSource = null;
            deliveryNoteLine.fiscalIdentifier = legacyTicketLineSupplement.getIdFiscal();

            // Empties the list before the legacy taxes are added below.
            deliveryNoteLine.clearTaxes();

            // Going through addTax attaches lineTaxListener to each converted tax, so later tax
            // edits are reported by this supplement.
            legacyTicketLineSupplement.getImpuestos()?.forEach { legacyTax: sdTicketLineTax ->
                deliveryNoteLine.addTax(DeliveryNoteLineTax.setFromLegacyTicketLineTax(legacyTicketLineSupplement, legacyTax))
            }

            return deliveryNoteLine
        }
    }

    /**
     * Uses the natural ordering of DeliveryNoteLineTax; addTax appends without sorting, so only
     * deleteTaxByTaxCode reorders.
     */
    private fun sortTaxes() {
        taxes?.sort()
    }
    /**
     * Creates a blank tax, attaches it and returns it so the caller can fill it in.
     */
    fun addTax(): DeliveryNoteLineTax = addTax(DeliveryNoteLineTax())
    /**
     * Attaches the listener, re-creates the list if it was set to null, and appends without
     * raising an event or checking for duplicate codes.
     */
    fun addTax(tax: DeliveryNoteLineTax): DeliveryNoteLineTax {
        tax.setDataChangedListener(lineTaxListener)
        if (taxes == null) taxes = arrayListOf()
        taxes!!.add(tax)
        return tax
    }

    /**
     * Returns the first tax with an equal code, or null when none matches or taxes is null.
     */
    fun getTaxByTaxCode(taxCode: String): DeliveryNoteLineTax? = taxes?.firstOrNull { tax -> tax.taxCode == taxCode }

    /**
     * Forwards a change in any attached tax to this supplement's dataChanged, so it is subject to
     * the same transaction lock.
     */
    private val lineTaxListener =
            DeliveryNoteLineTax.IDataChangedCallback {
                dataChanged()
            }

}
