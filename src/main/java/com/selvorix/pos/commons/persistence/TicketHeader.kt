/*
 * Holds the serialized header of a ticket: terminal and number, status, kind and service, area and
 * table, price level, fiscal data, timestamps, users, customer, totals and counters. Most
 * properties notify the single ticketHeaderListener through notifyIfNotLocked when set. Plain
 * properties such as owner, kind, the payment and tips users, the amend and divide fields, and
 * every @Transient value never notify. Callers group changes between beginTransaction and
 * endTransaction(true) to send one notification. Unlike the sibling classes, the lock flag is
 * private, so only those two methods change it.
 */
package com.selvorix.pos.commons.persistence

import com.google.gson.annotations.SerializedName

class TicketHeader {

    /**
     * A Boolean, not a counter, so the first endTransaction after nested beginTransaction calls
     * already unlocks.
     */
    @Transient
    private var locked: Boolean = false

    /**
     * Only one listener is held; assigning a new one replaces the previous one, and
     * clearAllListeners drops it.
     */
    @Transient
    var ticketHeaderListener: ITicketHeaderListener? = null


    @SerializedName("Terminal")
    var terminal: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("TicketNumber")
    var ticketNumber: Int = 0
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("Status")
    var status: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    /**
     * Has no custom setter, so assigning it sends no notification; the same holds for kind.
     */
    @SerializedName("Owner")
    var owner: String = ""

    @SerializedName("Kind")
    var kind: String? = null

    /**
     * Starts as "1" rather than null; Gson builds the object through the no-argument constructor,
     * so this default survives when the JSON lacks the key.
     */
    @SerializedName("TicketKindCode")
    var ticketKindCode: String = "1"
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("TicketKindName")
    var ticketKindName: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("ServiceKindCode")
    var serviceKindCode: String = ""
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("ServiceKindName")
    var serviceKindName: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    /**
     * Area and table codes start as empty strings but stay nullable, so readers must handle both
     * null and empty.
     */
    @SerializedName("AreaCode")
    var areaCode: String? = ""
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("AreaName")
    var areaName: String? = ""
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("TableCode")
    var tableCode: String? = ""
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("TableName")
    var tableName: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("PriceLevelCode")
    var priceLevelCode: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("PriceLevelName")
    var priceLevelName: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("FiscalNumber")
    var fiscalNumber: Int = 0
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("FiscalCode")
    var fiscalCode: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("TicketDateTime")
    var ticketDateTime: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("CreationDateTime")
    var creationDateTime: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("ModificationDateTime")
    var modificationDateTime: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    /**
     * paymentDateTime and the payment and tips user fields below have no notifying setter; follow
     * changes to them with notifyListener if the listener must see them.
     */
    @SerializedName("PaymentDateTime")
    var paymentDateTime: String? = null

    @SerializedName("CreationUserCode")
    var creationUserCode: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("CreationUserName")
    var creationUserName: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("ModificationUserCode")
    var modificationUserCode: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("ModificationUserName")
    var modificationUserName: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("PaymentUserCode")
    var paymentUserCode: String? = null

    @SerializedName("PaymentUserName")
    var paymentUserName: String? = null

    @SerializedName("TipsUserCode")
    var tipsUserCode: String? = null

    @SerializedName("TipsUserName")
    var tipsUserName: String? = null

    @SerializedName("CustomerCode")
    var customerCode: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("CustomerName")
    var customerName: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    /**
     * These extra customer fields carry no setter, so only customerCode and customerName changes
     * reach the listener.
     */
    @SerializedName("CustomerDocumentId")
    var customerDocumentId: String? = null

    @SerializedName("CustomerEmail")
    var customerEmail: String? = null

    @SerializedName("CustomerActivity")
    var customerActivity: String? = null

    /**
     * Totals are stored as given; nothing here derives one from another. Setting all five totals
     * fires five dataChanged calls, or one if wrapped in beginTransaction and
     * endTransaction(true).
     */
    @SerializedName("TotalAmount")
    var totalAmount: Double = 0.0
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("TaxBase")
    var taxBase: Double = 0.0
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("TaxesAmount")
    var taxesAmount: Double = 0.0
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("GrossAmount")
    var grossAmount: Double = 0.0
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("DiscountAmount")
    var discountAmount: Double = 0.0
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("TaxKind")
    var taxKind: String = "1"

    @SerializedName("TaxIncluded")
    var taxIncluded: String = "S"

    /**
     * Nullable despite the 0.0 default, so readers must handle null as well as zero.
     */
    @SerializedName("DivideNumber")
    var divideNumber: Double? = 0.0

    @SerializedName("DivideAmount")
    var divideAmount: Double? = 0.0

    @SerializedName("AmendTerminal")
    var amendTerminal: String? = null

    @SerializedName("AmendNumber")
    var amendNumber: Int? = 0

    @SerializedName("AmendedTerminal")
    var amendedTerminal: String? = null

    @SerializedName("AmendedNumber")
    var amendedNumber: Int? = null

    @SerializedName("KitchenCode")
    var kitchenCode: Int? = 0

    @SerializedName("ParkName")
    var parkName: String? = null

    @SerializedName("PrintingCounter")
    var printingCounter: Int? = 0

    /**
     * Notifies on change, while guestInitialNumber below is transient and silent; both start at 1.
     */
    @SerializedName("GuestsNumber")
    var guestsNumber: Int? = 1
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("JourneyDate")
    var journeyDate: String? = null

    @SerializedName("ZReportCode")
    var zReportCode: Int = 0

    @SerializedName("InfoExtra")
    var infoExtra: String? = null

    @SerializedName("ProformaPrinted")
    var proformaPrinted: String? = null

    @SerializedName("FiscalSerial")
    var fiscalSerial: String = ""

    /**
     * Notifies on change, unlike the neighbouring fiscalSerial and storeIdentifier.
     */
    @SerializedName("FiscalTerminal")
    var fiscalTerminal: String = ""
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("StoreIdentifier")
    var storeIdentifier: String = ""

    @Transient
    var jornada: String? = null

    @Transient
    var tipoVenta: String = "00"

    @Transient
    var guestInitialNumber: Int = 1

    @Transient
    var creationUserPicture: ByteArray? = null

    @Transient
    var cloudUploadStatus: String? = ""

    @Transient
    var fiscalizeStatus: String? = ""

    fun notifyIfNotLocked() {
        if (!locked) {
            notifyListener()
        }
    }

    /**
     * Ignores the lock, so it can force a notification mid-transaction; with no listener it does
     * nothing.
     */
    fun notifyListener() {
        ticketHeaderListener?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    fun clearAllListeners() {
        ticketHeaderListener = null
    }

    /**
     * Always clears the lock. With notify=true it then sends exactly one dataChanged if a listener
     * is set, e.g. three setters inside the transaction yield one call instead of three.
     */
    fun endTransaction(notify: Boolean = false) {
        locked = false
        if (notify) {
            notifyIfNotLocked()
        }
    }

    interface ITicketHeaderListener {
        fun dataChanged(ticketHeader: TicketHeader)
    }
}
