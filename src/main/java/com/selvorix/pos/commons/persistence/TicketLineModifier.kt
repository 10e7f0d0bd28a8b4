/*
 * Holds one modifier chosen on a ticket line, with fields mapped to Gson names and setters that
 * each call notifyIfUnlocked. That call forwards the change to the single registered listener
 * unless a transaction has set locked. Callers batch edits with beginTransaction and
 * endTransaction, passing true to the latter to send one notification for the whole batch.
 * Transient fields keep the lock and listener out of Gson output.
 */
package com.selvorix.pos.commons.persistence

import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

class TicketLineModifier : Comparable<TicketLineModifier> {
    @SerializedName("Line")
    var line: Int? = null
        set(value) {
            // Notifies on every assignment, even when the new value equals the old one.
            field = value
            notifyIfUnlocked()
        }

    @SerializedName("ModifierCode")
    var modifierCode: String? = null
        set(value) {
            field = value
            notifyIfUnlocked()
        }

    @SerializedName("ModifierName")
    var modifierName: String? = null
        set(value) {
            field = value
            notifyIfUnlocked()
        }

    @SerializedName("ModifierValueCode")
    var modifierValueCode: String? = null
        set(value) {
            field = value
            notifyIfUnlocked()
        }

    @SerializedName("ModifierValueName")
    var modifierValueName: String? = null
        set(value) {
            field = value
            notifyIfUnlocked()
        }

    @Transient
    var locked = false

    fun beginTransaction() { locked = true }

    fun endTransaction(justify: Boolean = false) {
        locked = false
        if (justify) notifyIfUnlocked()
    }

    fun notifyIfUnlocked() {
        if (!locked) {
            notifyListener()
        }
    }

    fun notifyListener() {
        ticketLineModifierListener?.dataChanged(this)
    }

    interface ITicketLineModifierListener {
        fun dataChanged(modifier: TicketLineModifier)
    }

    @Transient
    var ticketLineModifierListener: ITicketLineModifierListener? = null

    override fun compareTo(other: TicketLineModifier): Int {
        return (this.line ?: 0) - (other.line ?: 0)
    }

    fun clearAllListeners() {
        ticketLineModifierListener = null
    }
}
