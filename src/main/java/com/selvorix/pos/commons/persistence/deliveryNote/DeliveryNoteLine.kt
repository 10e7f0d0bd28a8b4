/*
 * Models one delivery-note line whose setters report edits to a single registered callback, and
 * converts the line to and from the legacy ticket line type. Many property setters, and the
 * listeners attached to child supplements, modifiers, elements and taxes, all funnel into the
 * private dataChanged, which calls the callback unless a transaction lock is set. Callers that
 * change several fields can call beginTransaction, make the edits, then call endTransaction(true)
 * to get one notification instead of one per field. getLegacyTicketLine writes this line and its
 * children into a new line of a given ticket, and setFromLegacyTicketLine builds a line and its
 * children back from such a line.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineModifier
import com.selvorix.pos.commons.persistence.sdTicketLineTax

/**
 * Lines order by their line number, so sorting a collection of them puts them in line sequence.
 */
class DeliveryNoteLine : Comparable<DeliveryNoteLine> {
    /**
     * Receives the line itself, so one listener can serve many lines and tell which one changed.
     */
    interface IDataChangedCallback {
        fun dataChanged(line: DeliveryNoteLine);
    }

    /**
     * Marked transient on the JVM, so serializers that honour that flag skip the back reference to
     * the owning note.
     */
    @Transient var deliveryNoteReference : DeliveryNote? = null;
    /**
     * Like most setters below, this one stores the value and then notifies unless a transaction is
     * open.
     */
    var line : Int = 0
        set(value) { field = value; dataChanged(); };
    /**
     * Plain property with no custom setter, so changing the price level notifies nobody.
     */
    var priceLevel : String? = null;
    var productCode : String? = null
        set(value) { field = value; dataChanged(); };
    var productKind : String? = null
        set(value) { field = value; dataChanged(); };
    var productName : String? = null
        set(value) { field = value; dataChanged(); };
    var productPrintName : String? = null
        set(value) { field = value; dataChanged(); };
    var productPrice : Double = 0.0
        set(value) { field = value; dataChanged(); };
    var productBasePrice : Double = 0.0
        set(value) { field = value; dataChanged(); };
    var units : Double = 0.0
        set(value) { field = value; dataChanged(); };
    var totalAmount : Double = 0.0
        set(value) { field = value; dataChanged(); };
    var totalBaseAmount : Double = 0.0
        set(value) { field = value; dataChanged(); };
    var discountPercentage : Double = 0.0
        set(value) { field = value; dataChanged(); };
    var invitation : Boolean = false
        set(value) { field = value; dataChanged(); };
    var kitchenText : String? = null
        set(value) { field = value; dataChanged(); };
    /**
     * kitchenOrderCode and kitchenSentUnits are plain properties, so updating them fires no
     * callback.
     */
    var kitchenOrderCode : String? = null;
    var kitchenSentUnits : Double = 0.0;
    var creationDateTime : String? = null
        set(value) { field = value; dataChanged(); };
    var modificationDateTime : String? = null
        set(value) { field = value; dataChanged(); };
    var cancellationDateTime : String? = null
        set(value) { field = value; dataChanged(); };
    var creationUserCode : String? = null
        set(value) { field = value; dataChanged(); };
    var modificationUserCode : String? = null
        set(value) { field = value; dataChanged(); };
    var cancellationUserCode : String? = null
        set(value) { field = value; dataChanged(); };
    var status : String? = null
        set(value) { field = value; dataChanged(); };
    /**
     * The properties from infoExtra down to businessSource also have plain setters and change
     * silently.
     */
    var infoExtra : String? = null;
    var kdsLineIdentifier : String? = null;
    var fiscalIdentifier : String? = null;
    var productUnitCode : String? = null;
    var productUnitValue : Double = 0.0;
    var productPackKindCode : String? = null;
    var productPackKindName : String? = null;
    var productPackPrintMode : String? = null;
    var productPackCompleted : Boolean = false;
    var taxesAdded: Boolean = false;
    var businessSource : String? = null;
    /**
     * Transient, so picture bytes are left out wherever transient fields are skipped.
     */
    @Transient var productPicture : ByteArray? = null;

    /**
     * The child lists start empty but are nullable; the add methods recreate a missing list, while
     * the clear and sort helpers do nothing when it is null.
     */
    var supplements : ArrayList<DeliveryNoteLineSupplement>? = ArrayList<DeliveryNoteLineSupplement>();
    var modifiers : ArrayList<DeliveryNoteLineModifier>? = ArrayList<DeliveryNoteLineModifier>();
    var elements : ArrayList<DeliveryNoteLineElement>? = ArrayList<DeliveryNoteLineElement>();
    var taxes : ArrayList<DeliveryNoteLineTax>? = ArrayList<DeliveryNoteLineTax>();

    /**
     * A single flag rather than a count, so one endTransaction unlocks no matter how many
     * beginTransaction calls came before it.
     */
    @Transient private var locked: Boolean = false;
    @Transient private var dataChangedCallback: IDataChangedCallback? = null;

    override fun compareTo(other: DeliveryNoteLine): Int {
        return this.line - other.line;
    }

    fun beginTransaction() {
        // While locked, setters and child listeners still store their values but fire no callback.
        this.locked = true;
    }

    fun endTransaction(commit: Boolean = false) {
        // Unlock first so that the commit notification below is not itself suppressed.
        this.locked = false;
        // With the default false, edits made during the transaction never produce an event; with
        // true exactly one event reports them all.
        if (commit) this.dataChanged();
    }

    private fun fireDataChangedEvent() {
        this.dataChangedCallback?.dataChanged(this);
    }

    private fun dataChanged() {
        // Shared gate for the property setters and the four child listeners.
        if (!locked) {
            fireDataChangedEvent();
        };
    }

    //region Modifiers
    fun getModifierByModifierCode(modifierCode: String): DeliveryNoteLineModifier? {
        // Linear scan that returns the first modifier with a matching code, so with duplicate
        // codes the later ones are never found.
        this.modifiers?.forEach {
            if (it.modifierCode == modifierCode) return@getModifierByModifierCode it;
        };
        return null;
    }

    fun addModifier(): DeliveryNoteLineModifier {
        val newModifier: DeliveryNoteLineModifier = DeliveryNoteLineModifier();
        // Wiring the listener makes later edits to the modifier bubble up through this line;
        // adding it does not itself fire an event.
        newModifier.setDataChangedListener(this.lineModifierListener);
        if (this.modifiers == null) this.modifiers = ArrayList<DeliveryNoteLineModifier>();
        this.modifiers?.add(newModifier);
        return newModifier;
    }

    fun addModifier(modifier: DeliveryNoteLineModifier): DeliveryNoteLineModifier {
        // Replaces whatever listener the modifier had, and nothing checks whether its code is
        // already present.
        modifier.setDataChangedListener(this.lineModifierListener);
        if (this.modifiers == null) this.modifiers = ArrayList<DeliveryNoteLineModifier>();
        this.modifiers?.add(modifier);
        return modifier;
    }

    fun deleteModifierByModifierCode(modifierCode: String) {
        // Removes only the first match, then re-sorts the rest by the modifier type's own
        // ordering; no change event is fired.
        val modifierFound: DeliveryNoteLineModifier? = this.getModifierByModifierCode(modifierCode);
        if (modifierFound != null) {
            this.modifiers?.remove(modifierFound);
            this.sortModifiers();
        };
    }

    fun clearModifiers() {
        // Fires no event and leaves a null list null.
        this.modifiers?.clear();
    }
    //endregion

    //region Taxes
    fun getTaxByTaxCode(taxCode: String): DeliveryNoteLineTax? {
        // First tax with a matching code wins, as with modifiers.
        this.taxes?.forEach {
            if (it.taxCode == taxCode) return@getTaxByTaxCode it;
        };
        return null;
    }

    fun addTax(): DeliveryNoteLineTax {
        val newTax: DeliveryNoteLineTax = DeliveryNoteLineTax();
        // Tax edits bubble up through lineTaxListener; adding the tax is silent.
        newTax.setDataChangedListener(this.lineTaxListener);
        if (this.taxes == null) this.taxes = ArrayList<DeliveryNoteLineTax>();
        this.taxes?.add(newTax);
        return newTax;
    }

    fun addTax(tax: DeliveryNoteLineTax): DeliveryNoteLineTax {
        // Overwrites the tax's listener and allows duplicate tax codes.
        tax.setDataChangedListener(this.lineTaxListener);
        if (this.taxes == null) this.taxes = ArrayList<DeliveryNoteLineTax>();
        this.taxes?.add(tax);
        return tax;
    }

    fun deleteTaxByTaxCode(taxCode: String) {
        // Deletes the first tax with that code, re-sorts the remainder, and notifies nobody.
        val taxFound: DeliveryNoteLineTax? = this.getTaxByTaxCode(taxCode);
        if (taxFound != null) {
            this.taxes?.remove(taxFound);
            this.sortTaxes();
        };
    }

    fun clearTaxes() {
        // Silent clear; a null list stays null.
        this.taxes?.clear();
    }
    //endregion

    //region Supplements
    fun getSupplementByProductCode(productCode: String): DeliveryNoteLineSupplement? {
        // Supplements are looked up by product code, and the first match is returned.
        this.supplements?.forEach {
            if (it.productCode == productCode) return@getSupplementByProductCode it;
        };
        return null;
    }

    fun addSupplement(): DeliveryNoteLineSupplement {
        val newSupplement: DeliveryNoteLineSupplement = DeliveryNoteLineSupplement();
        // Supplement edits reach this line's callback through lineSupplementListener.
        newSupplement.setDataChangedListener(this.lineSupplementListener);
        if (this.supplements == null) this.supplements = ArrayList<DeliveryNoteLineSupplement>();
        this.supplements?.add(newSupplement);
        return newSupplement;
    }

    fun addSupplement(supplement: DeliveryNoteLineSupplement): DeliveryNoteLineSupplement {
        // Rewires an existing supplement to this line; the same product code may be added twice.
        supplement.setDataChangedListener(this.lineSupplementListener);
        if (this.supplements == null) this.supplements = ArrayList<DeliveryNoteLineSupplement>();
        this.supplements?.add(supplement);
        return supplement;
    }

    fun deleteSupplementByProductCode(productCode: String) {
        // Removes the first supplement for that product, then re-sorts; no event is fired.
        val supplementFound: DeliveryNoteLineSupplement? = this.getSupplementByProductCode(productCode);
        if (supplementFound != null) {
            this.supplements?.remove(supplementFound);
            this.sortSupplements();
        };
    }

    fun clearSupplements() {
        // Silent clear, as for the other child lists.
        this.supplements?.clear();
    }
    //endregion

    //region Elements
    fun addElement(): DeliveryNoteLineElement {
        val newElement: DeliveryNoteLineElement = DeliveryNoteLineElement();
        // Elements have no lookup or delete by key; only adding and clearing are offered.
        newElement.setDataChangedListener(this.lineElementListener);
        if (this.elements == null) this.elements = ArrayList<DeliveryNoteLineElement>();
        this.elements?.add(newElement);
        return newElement;
    }

    fun addElement(element: DeliveryNoteLineElement): DeliveryNoteLineElement {
        // Takes over the element's listener so its changes propagate here.
        element.setDataChangedListener(this.lineElementListener);
        if (this.elements == null) this.elements = ArrayList<DeliveryNoteLineElement>();
        this.elements?.add(element);
        return element;
    }

    fun clearElements() {
        // Silent clear; a null list stays null.
        this.elements?.clear();
    }
    //endregion

    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        // Holds only one listener; a later call replaces it and null stops notifications.
        this.dataChangedCallback = dataChangedCallback;
    }

    private fun sortSupplements() {
        if (this.supplements != null) {
            // Sorts in place using the supplement type's natural ordering.
            this.supplements?.sort();
        };
    }

    private fun sortModifiers() {
        if (this.modifiers != null) {
            // In-place sort by the modifier type's natural ordering.
            this.modifiers?.sort();
        };
    }

    private fun sortElements() {
        if (this.elements != null) {
            this.elements?.sort();
        };
    }

    private fun sortTaxes() {
        if (this.taxes != null) {
            // In-place sort by the tax type's natural ordering.
            this.taxes?.sort();
        };
    }

    //region Listeners
    @Transient private var lineSupplementListener = object : DeliveryNoteLineSupplement.IDataChangedCallback {
        override fun dataChanged(self: DeliveryNoteLineSupplement) {
            this@DeliveryNoteLine.dataChanged();
        };
    };

    /**
     * Same forwarding for modifiers.
     */
    @Transient private var lineModifierListener = object : DeliveryNoteLineModifier.IDataChangedCallback {
        override fun dataChanged(self: DeliveryNoteLineModifier) {
            this@DeliveryNoteLine.dataChanged();
        };
    };

    /**
     * Same forwarding for elements.
     */
    @Transient private var lineElementListener = object : DeliveryNoteLineElement.IDataChangedCallback {
        override fun dataChanged(self: DeliveryNoteLineElement) {
            this@DeliveryNoteLine.dataChanged();
        };
    };

    /**
     * Same forwarding for taxes.
     */
    @Transient private var lineTaxListener = object : DeliveryNoteLineTax.IDataChangedCallback {
        override fun dataChanged(self: DeliveryNoteLineTax) {
            this@DeliveryNoteLine.dataChanged();
        };
    };
    //endregion

    fun getLegacyTicketLine(ticket: sdTicket): sdTicketLine {
        // The target line is obtained from the ticket's AddLineaTicket rather than built here, and
        // the fields are then copied onto it.
        val outLine: sdTicketLine = ticket.AddLineaTicket();

        // modificationDateTime, modificationUserCode, businessSource and productPicture are not
        // written to the legacy line.
        outLine.linea = this.line;
        outLine.estado = this.status;
        outLine.fechaCreacion = this.creationDateTime;
        outLine.fechaDescarte = this.cancellationDateTime;
        outLine.usuarioCreacion = this.creationUserCode;
        outLine.usuarioDescarte = this.cancellationUserCode;
        outLine.codigoArticulo = this.productCode;
        outLine.nombreArticulo = this.productName;
        outLine.nombre = this.productPrintName;
        outLine.tipo = this.productKind;
        outLine.grupoPack = this.productPackKindCode;
        outLine.grupoPackNombre = this.productPackKindName;
        outLine.isPackComplete = this.productPackCompleted;
        outLine.modoImpresion = this.productPackPrintMode;
        outLine.unidadCodigo = this.productUnitCode;
        outLine.unidadValor = this.productUnitValue;
        outLine.importeArticulo = this.productPrice;
        outLine.ImporteArticuloBase = this.productBasePrice;
        outLine.unidades = this.units;
        outLine.importeTotal = this.totalAmount;
        outLine.ImporteTotalBase = this.totalBaseAmount;
        outLine.porcentajeDescuento = this.discountPercentage;
        // The flag becomes the text "S" when true and "N" otherwise.
        if (this.invitation == true) {
            outLine.invitacion = "S";
        }
        else {
            outLine.invitacion = "N";
        };
        outLine.tarifa = this.priceLevel;
        outLine.textoCocina = this.kitchenText;
        outLine.orderCocina = this.kitchenOrderCode;
        outLine.unidadesCocina = this.kitchenSentUnits;
        outLine.lineaId = this.kdsLineIdentifier;
        outLine.isSinIva = this.taxesAdded;
        outLine.infoExtra = this.infoExtra;
        outLine.idFiscal = this.fiscalIdentifier;
        // Ensure each legacy child list exists and is empty before the children append themselves,
        // so repeated export into the same line does not duplicate entries.
        if (outLine.suplementos == null) outLine.suplementos = ArrayList<sdTicketLine>();
        outLine.suplementos.clear();
        // Each supplement writes its own legacy form into outLine; elements have no legacy export.
        this.supplements?.forEach {
            it.getLegacyTicketLineSupplement(outLine);
        };
        if (outLine.modificadores == null) outLine.modificadores = ArrayList<sdTicketLineModifier>();
        outLine.modificadores.clear();
        // Modifiers are appended to outLine by their own export methods.
        this.modifiers?.forEach {
            it.getLegacyTicketLineModifier(outLine);
        };
        if (outLine.impuestos == null) outLine.impuestos = ArrayList<sdTicketLineTax>();
        outLine.impuestos.clear();
        // Taxes are appended the same way and in the same list order.
        this.taxes?.forEach {
            it.getLegacyTicketLineTax(outLine);
        };
        return outLine;
    }

    companion object {
        fun setFromLegacyTicketLine(legacyTicketLine: sdTicketLine): DeliveryNoteLine {
            // The setters below call dataChanged, but no callback is registered on the fresh
            // object, so nothing is notified during the build.
            return DeliveryNoteLine().apply line@ {
                this@line.line                  = legacyTicketLine.linea.toInt();
                this@line.status                = legacyTicketLine.estado;
                this@line.creationDateTime      = legacyTicketLine.fechaCreacion;
                // The modification date and user start as copies of the creation values.
                this@line.modificationDateTime  = legacyTicketLine.fechaCreacion;
                this@line.cancellationDateTime  = legacyTicketLine.fechaDescarte;
                this@line.creationUserCode      = legacyTicketLine.usuarioCreacion;
                this@line.modificationUserCode  = legacyTicketLine.usuarioCreacion;
                this@line.cancellationUserCode  = legacyTicketLine.usuarioDescarte;
                this@line.productCode           = legacyTicketLine.codigoArticulo;
                this@line.productName           = legacyTicketLine.nombreArticulo;
                this@line.productPrintName      = legacyTicketLine.nombre;
                this@line.productKind           = legacyTicketLine.tipo;
                this@line.productPackKindCode   = legacyTicketLine.grupoPack;
                this@line.productPackKindName   = legacyTicketLine.grupoPackNombre;
                this@line.productPackCompleted  = legacyTicketLine.isPackComplete;
                this@line.productPackPrintMode  = legacyTicketLine.modoImpresion;
                this@line.productUnitCode       = legacyTicketLine.unidadCodigo;
                this@line.productUnitValue      = legacyTicketLine.unidadValor;
                this@line.productPrice          = legacyTicketLine.importeArticulo;
                this@line.productBasePrice      = legacyTicketLine.ImporteArticuloBase;
                this@line.units                 = legacyTicketLine.unidades;
                this@line.totalAmount           = legacyTicketLine.importeTotal;
                this@line.totalBaseAmount       = legacyTicketLine.ImporteTotalBase;
                this@line.discountPercentage    = legacyTicketLine.porcentajeDescuento;
                // Only exactly "S" yields true; any other text, including null, gives false.
                this@line.invitation            = legacyTicketLine.invitacion == "S";
                this@line.priceLevel            = legacyTicketLine.tarifa;
                this@line.kitchenText           = legacyTicketLine.textoCocina;
                this@line.kitchenOrderCode      = legacyTicketLine.orderCocina;
                this@line.kitchenSentUnits      = legacyTicketLine.unidadesCocina;
                this@line.kdsLineIdentifier     = legacyTicketLine.lineaId;
                this@line.taxesAdded            = legacyTicketLine.isSinIva;
                this@line.infoExtra             = legacyTicketLine.infoExtra;
                // The legacy line supplies no value here, so the source is left unset.
                this@line.businessSource        = null;
                this@line.fiscalIdentifier      = legacyTicketLine.idFiscal;

                // Each child list is cleared and then refilled through the add methods, which wire
                // the child listeners; a null legacy list leaves the collection empty.
                this@line.clearSupplements();
                legacyTicketLine.suplementos?.forEach {
                    this@line.addSupplement(DeliveryNoteLineSupplement.setFromLegacyTicketLineSupplement(it));
                };

                this@line.clearModifiers();
                legacyTicketLine.modificadores?.forEach {
                    this@line.addModifier(DeliveryNoteLineModifier.setFromLegacyTicketLineModifier(it));
                };

                this@line.clearTaxes();
                legacyTicketLine.impuestos?.forEach {
                    // The tax factory also receives the whole legacy line, not just the tax entry.
                    this@line.addTax(DeliveryNoteLineTax.setFromLegacyTicketLineTax(legacyTicketLine, it));
                };
            };
        };
    };
}
