/*
 * Stores a class and value string pair under fixed JSON names for Gson, and calls one optional
 * listener after either setter runs unless a transaction has locked it. Gson skips the transient
 * listener and lock.
 */
package com.selvorix.pos.commons.persistence

import com.google.gson.annotations.SerializedName

class TicketInfoExtra : Comparable<TicketInfoExtra> {
    interface ITicketInfoExtraListener {
        fun dataChanged(infoExtra: TicketInfoExtra)
    }

    @Transient
    var ticketInfoExtraListener: ITicketInfoExtraListener? = null

    // While locked, setters do not notify the listener
    @Transient
    var locked = false

    @SerializedName("InfoExtraClass")
    var infoExtraClass: String? = null
        set(value) {
            field = value
            notifyIfUnlocked()
        }

    @SerializedName("InfoExtraValue")
    var infoExtraValue: String? = null
        set(value) {
            field = value
            notifyIfUnlocked()
        }


    fun clearAllListeners() {
        ticketInfoExtraListener = null
    }

    fun notifyIfUnlocked() {
        if (!locked) {
            notifyListener()
        }
    }

    fun notifyListener() {
        if (ticketInfoExtraListener != null) (ticketInfoExtraListener as ITicketInfoExtraListener).dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    /**
     * Always unlocks, but only with unlock = true does it then notify, once for all changes made
     * while locked.
     */
    fun endTransaction(unlock: Boolean = false) {
        locked = false
        if (unlock) notifyIfUnlocked()
    }


    /**
     * Ranks every pair as equal.
     */
    override fun compareTo(other: TicketInfoExtra): Int {
        return 0
    }
}
