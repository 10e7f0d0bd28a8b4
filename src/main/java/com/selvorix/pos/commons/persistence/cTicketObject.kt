/*
 * Keeps a process-wide pair of zTicket instances, the normal one in slot 0 and the training one in
 * slot 1. Each is created on first access through its getter. Calling initialize clears both
 * slots, so the next access builds fresh instances.
 */
package com.selvorix.pos.commons.persistence

import com.selvorix.pos.commons.persistence.cTicket.zTicket

object cTicketObject {
    var printerInitialized: Boolean = false
    /**
     * Slot 0 is created with false and slot 1 with true.
     */
    var internalTicket: Array<zTicket?> = arrayOfNulls(2)

    fun createMainTicket() {
        internalTicket[0] = zTicket(false)
        internalTicket[0]!!.Initialize("main")
    }

    fun createTrainingTicket() {
        internalTicket[1] = zTicket(true)
        internalTicket[1]!!.Initialize("training")
    }

    val normalTicket: zTicket
        get() {
            if (internalTicket[0] == null) this.createMainTicket()
            return internalTicket[0]!!
        }

    val trainingTicket: zTicket
        get() {
            if (internalTicket[1] == null) this.createTrainingTicket()
            return internalTicket[1]!!
        }

    fun initialize() {
        printerInitialized = false
        internalTicket[0] = null
        internalTicket[1] = null
    }
}
