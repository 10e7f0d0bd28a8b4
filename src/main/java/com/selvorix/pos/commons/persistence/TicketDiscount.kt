/*
 * Holds one serialized discount entry of a ticket and reports each setter call to one listener.
 * Gson writes fields directly, so filling an instance from JSON sends no notification. Later
 * changes made through the setters notify unless beginTransaction has locked the object.
 */
package com.selvorix.pos.commons.persistence

import com.google.gson.annotations.SerializedName

class TicketDiscount : Comparable<TicketDiscount> {

    @Transient
    var locked: Boolean = false

    @Transient
    var ticketDiscountListener: ITicketDiscountListener? = null

    /**
     * Nullable; compareTo reads null as 0.
     */
    @SerializedName("Line")
    var line: Int? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("DiscountCode")
    var discountCode: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("DiscountName")
    var discountName: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("Kind")
    var kind: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    /**
     * Setters notify even when the new value equals the old one.
     */
    @SerializedName("DiscountPercent")
    var discountPercent: Double = 0.0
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

    fun notifyIfNotLocked() {
        if (!locked) {
            notifyListener()
        }
    }

    /**
     * Ignores the lock, so it can force a notification; with no listener set it does nothing.
     */
    fun notifyListener() {
        ticketDiscountListener?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    fun clearAllListeners() {
        ticketDiscountListener = null
    }

    /**
     * With notify=true it sends one dataChanged after a batch of locked changes; the default false
     * leaves the listener unaware of them.
     */
    fun endTransaction(notify: Boolean = false) {
        locked = false
        if (notify) {
            notifyIfNotLocked()
        }
    }

    override fun compareTo(other: TicketDiscount): Int {
        return (this.line ?: 0) - (other.line ?: 0)
    }

    interface ITicketDiscountListener {
        fun dataChanged(ticketDiscount: TicketDiscount)
    }
}
