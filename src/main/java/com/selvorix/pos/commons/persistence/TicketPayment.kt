/*
 * Holds one payment line of a ticket as a Gson-mapped record whose JSON keys come from the
 * SerializedName annotations. Most setters call notifyChanged. Unless the object is locked,
 * notifyChanged passes this object to the public listener and then to the internal listener.
 * Callers can batch edits between beginTransaction and endTransaction so listeners are not called
 * for each field, and passing true to endTransaction sends a single notification afterwards.
 * Payments sort by line number.
 */
package com.selvorix.pos.commons.persistence

import com.google.gson.annotations.SerializedName

class TicketPayment : Comparable<TicketPayment> {
    interface ITicketPaymentListener {
        fun dataChanged(data: TicketPayment)
    }

    /**
     * Changing the line number also moves the payment's sort position under compareTo.
     */
    @SerializedName("Line")
    var line: Int? = null
        set(value) {
            field = value
            notifyChanged()
        }
    /**
     * The creation, modification and discard fields from here to discardUserCode have plain
     * setters, so assigning them never notifies a listener.
     */
    @SerializedName("CreationDateTime")
    var creationDateTime: String? = null
    @SerializedName("CreationUserCode")
    var creationUserCode: String? = null
    @SerializedName("ModificationDateTime")
    var modificationDateTime: String? = null
    @SerializedName("ModificationUserCode")
    var modificationUserCode: String? = null
    @SerializedName("DiscardDateTime")
    var discardDateTime: String? = null
    @SerializedName("DiscardUserCode")
    var discardUserCode: String? = null
    @SerializedName("PaymentMethodCode")
    var paymentMethodCode: String? = null
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("PaymentMethodName")
    var paymentMethodName: String? = null
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("PaymentMethodKind")
    var paymentMethodKind: String? = null
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("CurrencyCode")
    var currencyCode: String? = null
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("CurrencyName")
    var currencyName: String? = null
        set(value) {
            field = value
            notifyChanged()
        }
    /**
     * The three amounts default to 0.0 rather than null, so a payment built with the no-argument
     * constructor or read from JSON without these keys counts them as zero.
     */
    @SerializedName("Amount")
    var amount: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("CurrencyAmount")
    var currencyAmount: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("ReceivedAmount")
    var receivedAmount: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("Status")
    var status: String? = null
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("PaymentTerminal")
    var paymentTerminal: String? = null
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("DailyCashTerminal")
    var dailyCashTerminal: String? = null
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("DailyCashNumber")
    var dailyCashNumber: Int? = null
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("VoucherCode")
    var voucherCode: String? = null
        set(value) {
            field = value
            notifyChanged()
        }
    /**
     * The transaction fields from here on have no custom setters, so filling them in calls no
     * listener. Listeners only see them when a later observed change or a forced endTransaction
     * sends this object.
     */
    @SerializedName("TransactionOrder")
    var transactionOrder: String? = null
    @SerializedName("TransactionDateTime")
    var transactionDateTime: String? = null
    @SerializedName("TransactionId")
    var transactionId: String? = null
    @SerializedName("TransactionAmount")
    var transactionAmount: String? = null
    @SerializedName("TransactionPreAuth")
    var transactionPreAuth: String? = null
    @SerializedName("TransactionOrderId")
    var transactionOrderId: String? = null
    /**
     * Gson writes a byte array as a JSON array of numbers.
     */
    @SerializedName("TransactionSignature")
    var transactionSignature: ByteArray? = null
    @SerializedName("TransactionAuthCode")
    var transactionAuthCode: String? = null
    @SerializedName("TransactionRealDateTime")
    var transactionRealDateTime: String? = null
    @SerializedName("TransactionCardHolderName")
    var transactionCardHolderName: String? = null
    @SerializedName("TransactionCardHolderNumber")
    var transactionCardHolderNumber: String? = null
    @SerializedName("TransactionInfoExtra")
    var transactionInfoExtra: String? = null

    /**
     * Marked transient so Gson neither writes nor reads it, yet assigning it still notifies both
     * listeners.
     */
    @Transient
    var mediaPicture: ByteArray? = null
        set(value) {
            field = value
            notifyChanged()
        }

    /**
     * While true, notifyChanged does nothing; beginTransaction sets it and endTransaction clears
     * it.
     */
    @Transient
    var locked = false

    @Transient
    var ticketPaymentListener: ITicketPaymentListener? = null

    @Transient
    var ticketPaymentInternalListener: ITicketPaymentListener? = null

    /**
     * The public listener is called before the internal one, and a listener that is null is
     * skipped.
     */
    private fun notifyChanged() {
        if (!locked) {
            notifyListener()
            notifyInternalListener()
        }
    }

    fun notifyListener() {
        ticketPaymentListener?.dataChanged(this)
    }

    fun notifyInternalListener() {
        ticketPaymentInternalListener?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    fun clearAllListeners() {
        ticketPaymentListener = null
    }

    /**
     * Unlocking alone sends nothing, so edits made while locked go unreported unless
     * forceNotifyChanged is true, which sends one notification to both listeners.
     */
    fun endTransaction(forceNotifyChanged: Boolean = false) {
        locked = false
        if (forceNotifyChanged) notifyChanged()
    }

    override fun compareTo(other: TicketPayment): Int {
        return (line ?: 0) - (other.line ?: 0)
    }

}
