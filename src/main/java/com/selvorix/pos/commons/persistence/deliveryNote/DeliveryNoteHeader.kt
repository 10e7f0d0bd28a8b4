/*
 * Holds the header data of a delivery note and converts it to and from the legacy sdTicketHeader.
 * Most property setters store the value and then call dataChanged, which reports to one registered
 * IDataChangedCallback unless beginTransaction has locked the header. endTransaction unlocks the
 * header and can send one combined notification. The companion factory builds a header from a
 * legacy header, fetching extra customer columns through cTicket when a customer code is present.
 * getLegacyTicketHeader copies a subset of the fields back.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

import android.content.ContentValues
import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicketHeader
import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat

class DeliveryNoteHeader {
    @Transient
    private var locked: Boolean = false;

    /**
     * Setters written like this one assign the field before notifying, so a listener that reads
     * the header sees the new value.
     */
    var storeIdentifier: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    /**
     * The annotation pins the JSON key to "terminal", so renaming the Kotlin property would not
     * change the serialized name.
     */
    @SerializedName("terminal")
    var terminal: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var deliveryNoteNumber: Int = 0
        set(value) {
            field = value;
            dataChanged();
        }
    /**
     * Properties with no custom setter, such as this one, owner, kind, paymentDateTime, infoExtra,
     * businessSourceId, isExternal and the cancellation and delivered fields, never trigger a
     * change notification.
     */
    var deliveryNoteCode: String? = null;
    var owner: String? = null;
    var status: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var kind: String? = null;
    var creationDateTime: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var modificationDateTime: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var paymentDateTime: String? = null;
    var creationUserCode: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var creationUserName: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var modificationUserCode: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var modificationUserName: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var deliveryNoteDateTime: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var deliveryNoteKindCode: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var deliveryNoteKindName: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var priceLevelCode: String? = null // Código de la tarifa del TPV
        set(value) {
            field = value;
            dataChanged();
        }
    var priceLevelName: String? = null // Nombre de la tarifa del TPV
        set(value) {
            field = value;
            dataChanged();
        }
    var areaCode: String? = null // Código de la zona del TPV
        set(value) {
            field = value;
            dataChanged();
        }
    var areaName: String? = null // Nombre de la zona del TPV
        set(value) {
            field = value;
            dataChanged();
        }
    var tableCode: String? = null // Código del puesto del TPV
        set(value) {
            field = value;
            dataChanged();
        }
    var tableName: String? = null // Nombre del puesto del TPV
        set(value) {
            field = value;
            dataChanged();
        }
    var customerCode: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var customerName: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var customerDocumentId: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var customerEmail: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var customerActivity: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var customerDocumentKind: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var customerCountry: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var customerAddress: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var customerZip: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var customerPhone: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var totalAmount: Double = 0.0
        set(value) {
            field = value;
            dataChanged();
        }
    var taxBase: Double = 0.0
        set(value) {
            field = value;
            dataChanged();
        }
    var taxesAmount: Double = 0.0
        set(value) {
            field = value;
            dataChanged();
        }
    var grossAmount: Double = 0.0
        set(value) {
            field = value;
            dataChanged();
        }
    var discountAmount: Double = 0.0
        set(value) {
            field = value;
            dataChanged();
        }
    /**
     * getLegacyTicketHeader writes this as "S" or "N", and the factory reads it back as true only
     * for an exact "S".
     */
    var taxIncluded: Boolean = true
        set(value) {
            field = value;
            dataChanged();
        }
    var taxKind: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var guestsNumber: Int = 0
        set(value) {
            field = value;
            dataChanged();
        }
    var infoExtra: String? = null;
    var businessSourceId: String? = null;
    var isExternal: Boolean = false;
    var serviceKindCode: String? = null
        set(value) {
            field = value;
            dataChanged();
        }
    var serviceKindName: String? = null
        set(value) {
            field = value;
            dataChanged();
        }

    // Datos de Cancelación
    var cancellationTerminal: String? = null;
    /**
     * Neither conversion in this class reads or writes the cancellation fields.
     */
    var cancellationNumber: Int = 0;

    // Referencia al albarán
    @Transient
    var deliveryNoteReference: DeliveryNote? = null;

    // Datos para controlar el estado de entrega
    var deliveredStatus: String? = null;
    /**
     * After the factory runs, this holds only "Y" or "N". getLegacyTicketHeader treats any value
     * other than "Y" as "N".
     */
    var deliveredDateTime: String? = null;
    var deliveredUserCode: String? = null;

    /**
     * Builds a new sdTicketHeader on each call. deliveryNoteCode, modificationUserCode and
     * modificationUserName, the five looked-up customer fields, areaName, deliveryNoteKindName,
     * serviceKindName and the cancellation fields are not copied, so a round trip through the
     * legacy header does not keep them.
     */
    fun getLegacyTicketHeader(): sdTicketHeader {
        val result: sdTicketHeader = sdTicketHeader()

        result.caja = this.terminal;
        result.numticket = this.deliveryNoteNumber;
        result.estado = this.status;
        result.owner = this.owner;
        result.tipo = this.kind;
        result.tipoTicket = this.deliveryNoteKindCode;
        result.tipoServicio = this.serviceKindCode;
        result.zona = this.areaCode;
        result.puesto = this.tableCode;
        result.puesto_Nombre = this.tableName;
        result.tarifa = this.priceLevelCode;
        result.tarifa_Nombre = this.priceLevelName;
        result.idLocal = this.storeIdentifier;

        result.fechaTicket = this.deliveryNoteDateTime;
        result.fechaCreacion = this.creationDateTime;
        result.fechaModificacion = this.modificationDateTime;
        result.fechaCobro = this.paymentDateTime;

        result.usuarioCreacion = this.creationUserCode;
        result.usuarioCreacion_Nombre = this.creationUserName;

        result.cliente = this.customerCode;
        result.cliente_Nombre = this.customerName;
        result.cliente_Dni = this.customerDocumentId;
        result.cliente_Email = this.customerEmail;
        result.cliente_Actividad = this.customerActivity;

        result.importe = this.totalAmount;
        result.baseImponible = this.taxBase;
        result.impuestos = this.taxesAmount;
        result.importe_Bruto = this.grossAmount;
        result.importe_Descuentos = this.discountAmount;
        // The Boolean becomes the legacy "S"/"N" flag, the same letters the factory compares
        // against.
        if (taxIncluded)
            result.impuestoIncluido = "S";
        else
            result.impuestoIncluido = "N";
        result.tipoImpuesto = this.taxKind;
        result.comensales = this.guestsNumber;
        result.infoExtra = this.infoExtra;

        result.businessSourceId = this.businessSourceId;

        // The external flag uses "Y"/"N" here, unlike the tax flag above.
        if (isExternal)
            result.isExternalOrder = "Y";
        else
            result.isExternalOrder = "N";

        // Normalises the delivered state. For example, a deliveredStatus of null or "N" both
        // produce "N".
        if (pBasics.isEquals("Y", this.deliveredStatus))
            result.delivered = "Y";
        else
            result.delivered = "N";
        result.deliveryDateTime = this.deliveredDateTime;
        result.deliveryUserCode = this.deliveredUserCode;

        return result;
    }

    /**
     * There is at most one listener. It receives the header itself, so it can read any field after
     * a change.
     */
    interface IDataChangedCallback {
        public abstract fun dataChanged(header: DeliveryNoteHeader);
    }

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null;

    /**
     * Notifications that arrive while the header is locked are dropped, not queued. Changes made
     * inside a transaction are only reported if endTransaction is called with true.
     */
    private fun dataChanged() {
        if (!locked)
            fireDataChangedEvent();
    }

    /**
     * Does nothing when no listener is registered.
     */
    private fun fireDataChangedEvent() {
        if (dataChangedCallback != null) {
            dataChangedCallback!!.dataChanged(this);
        }
    }

    /**
     * The lock is a plain flag, not a counter. If begin is called twice and end once, the header
     * is already unlocked.
     */
    fun beginTransaction() {
        locked = true;
    }

    /**
     * With the default false, all changes made during the transaction go unreported. With true,
     * one event fires no matter how many setters ran. For example, ten setters followed by
     * endTransaction(true) produce one callback.
     */
    fun endTransaction(fireChanges: Boolean = false) {
        locked = false;
        if (fireChanges)
            dataChanged();
    }

    /**
     * Replaces any earlier listener. Passing null stops all notifications.
     */
    fun setDataChangedListener(callback: IDataChangedCallback?) {
        dataChangedCallback = callback;
    }

    companion object {
        /**
         * The new header has no listener yet, so the setter calls made here notify nobody. A
         * caller has to register a listener afterwards to hear later changes.
         */
        fun setFromLegacyTicketHeader(legacyTicketHeader: sdTicketHeader): DeliveryNoteHeader {
            val result: DeliveryNoteHeader = DeliveryNoteHeader();

            result.terminal = legacyTicketHeader.caja;
            result.deliveryNoteNumber = legacyTicketHeader.numticket.toInt();
            // Builds the code from the terminal, a slash and the number padded to seven digits.
            // For example, caja "T1" and numticket 42 give "T1/0000042".
            result.deliveryNoteCode = legacyTicketHeader.caja + "/" + DecimalFormat("0000000").format(legacyTicketHeader.numticket);
            result.status = legacyTicketHeader.estado;
            result.owner = legacyTicketHeader.owner;
            result.kind = legacyTicketHeader.tipo;
            result.deliveryNoteKindCode = legacyTicketHeader.tipoTicket;
            result.serviceKindCode = legacyTicketHeader.tipoServicio;
            result.areaCode = legacyTicketHeader.zona;
            result.tableCode = legacyTicketHeader.puesto;
            result.tableName = legacyTicketHeader.puesto_Nombre;
            result.priceLevelCode = legacyTicketHeader.tarifa;
            result.priceLevelName = legacyTicketHeader.tarifa_Nombre;
            result.storeIdentifier = legacyTicketHeader.idLocal;

            result.deliveryNoteDateTime = legacyTicketHeader.fechaTicket;
            result.creationDateTime = legacyTicketHeader.fechaCreacion;
            result.modificationDateTime = legacyTicketHeader.fechaModificacion;
            result.paymentDateTime = legacyTicketHeader.fechaCobro;

            result.creationUserCode = legacyTicketHeader.usuarioCreacion;
            result.creationUserName = legacyTicketHeader.usuarioCreacion_Nombre;
            // Both modification user fields are filled from the legacy creation user fields, so
            // the modification user starts out equal to the creator.
            result.modificationUserCode = legacyTicketHeader.usuarioCreacion;
            result.modificationUserName = legacyTicketHeader.usuarioCreacion_Nombre;

            result.customerCode = legacyTicketHeader.cliente;
            result.customerName = legacyTicketHeader.cliente_Nombre;
            result.customerDocumentId = legacyTicketHeader.cliente_Dni;
            result.customerEmail = legacyTicketHeader.cliente_Email;
            result.customerActivity = legacyTicketHeader.cliente_Actividad;
            // The customer lookup runs only when a customer code is present. If GetClienteByCodigo
            // returns null, the document kind, country, address, zip and phone fields stay null.
            if (pBasics.isNotNullAndEmpty(legacyTicketHeader.cliente)) {
                val customerInfo: ContentValues? = cTicket.GetClienteByCodigo(legacyTicketHeader.cliente);
                if (customerInfo != null) {
                    // The ContentValues keys used here are "DocumentKind", "Country", "Direccion",
                    // "CPostal" and "Telefono". A missing key leaves the matching field null.
                    result.customerDocumentKind = customerInfo.getAsString("DocumentKind");
                    result.customerCountry = customerInfo.getAsString("Country");
                    result.customerAddress = customerInfo.getAsString("Direccion");
                    result.customerZip = customerInfo.getAsString("CPostal");
                    result.customerPhone = customerInfo.getAsString("Telefono");
                }
            }

            result.totalAmount = legacyTicketHeader.importe.toDouble();
            result.taxBase = legacyTicketHeader.baseImponible.toDouble();
            result.taxesAmount = legacyTicketHeader.impuestos.toDouble();
            result.grossAmount = legacyTicketHeader.importe_Bruto.toDouble();
            result.discountAmount = legacyTicketHeader.importe_Descuentos.toDouble();
            // Kotlin string equality gives true only for exactly "S". Null, "N" or a lowercase "s"
            // all give false.
            result.taxIncluded = (legacyTicketHeader.impuestoIncluido == "S");
            result.taxKind = legacyTicketHeader.tipoImpuesto;
            result.guestsNumber = legacyTicketHeader.comensales.toInt();
            result.infoExtra = legacyTicketHeader.infoExtra;
            result.businessSourceId = legacyTicketHeader.businessSourceId;
            result.isExternal = pBasics.isEquals("Y", legacyTicketHeader.isExternalOrder);
            // Maps the legacy delivered flag to "Y" or "N", so deliveredStatus is never null after
            // this factory.
            if (pBasics.isEquals("Y", legacyTicketHeader.delivered))
                result.deliveredStatus = "Y";
            else
                result.deliveredStatus = "N";
            result.deliveredDateTime = legacyTicketHeader.deliveryDateTime;
            result.deliveredUserCode = legacyTicketHeader.deliveryUserCode;

            return result;
        }
    }
}
