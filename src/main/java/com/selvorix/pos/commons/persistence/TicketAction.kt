/*
 * Holds one serialized action record of a ticket and reports each property change to a single
 * listener. Every setter stores the value, then calls notifyIfNotLocked. beginTransaction silences
 * those calls until endTransaction, which can send one notification for the whole batch.
 */
package com.selvorix.pos.commons.persistence

import com.google.gson.annotations.SerializedName

class TicketAction : Comparable<TicketAction> {

    /**
     * A plain flag, not a counter, so the first endTransaction after nested beginTransaction calls
     * already unlocks the object.
     */
    @Transient
    var locked: Boolean = false

    @Transient
    var ticketActionListener: ITicketActionListener? = null

    @SerializedName("ActionUserCode")
    var actionUserCode: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("ActionUserName")
    var actionUserName: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("ActionKind")
    var actionKind: String? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    @SerializedName("ActionDateTime")
    var actionDateTime: String = ""
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    fun notifyIfNotLocked() {
        if (!locked) {
            notifyListener()
        }
    }

    fun notifyListener() {
        ticketActionListener?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    fun clearAllListeners() {
        ticketActionListener = null
    }

    fun endTransaction(notify: Boolean = false) {
        locked = false
        if (notify) {
            notifyIfNotLocked()
        }
    }

    /**
     * Compares the strings character by character, so "10" sorts before "9" and the empty default
     * sorts first; the order is chronological only when every value uses one fixed-width format.
     */
    override fun compareTo(other: TicketAction): Int {
        return this.actionDateTime.compareTo(other.actionDateTime)
    }

    interface ITicketActionListener {
        fun dataChanged(ticketAction: TicketAction)
    }
}
