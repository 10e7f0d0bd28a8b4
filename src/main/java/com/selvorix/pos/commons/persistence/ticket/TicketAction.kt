/*
 * Records one action on a ticket (who did it, what kind and when) and reports edits through a
 * single optional callback. Setting the user code, user name, kind or date-time fires that
 * callback unless beginTransaction has locked it, while actionIsoDateTime is set without any
 * notice.
 */
package com.selvorix.pos.commons.persistence.ticket

/**
Represents an action in the lifecycle of a ticket.
 */
class TicketAction: Comparable<TicketAction>
{
    var actionUserCode : String? = null
        set(value) {field = value; dataChanged()}
    var actionUserName : String? = null
        set(value) {field = value; dataChanged()}
    var actionKind : String? = null
        set(value) {field = value; dataChanged()}
    var actionDateTime : String? = null
        set(value) {field = value; dataChanged()}
    var actionIsoDateTime : String? = null

    @Transient
    var ticketReference : Ticket? = null

    interface IDataChangedCallback{
        fun dataChanged(self: TicketAction)
    }

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    @Transient
    private var locked = false

    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    private fun dataChanged() {
        if(!this.locked) {
            fireDataChangedEvent()
        }
    }

    private fun fireDataChangedEvent() {
        this.dataChangedCallback?.dataChanged(this)
    }

    fun beginTransaction() {
        this.locked = true
    }

    /**
     * Unlocks; a notice is sent only when forced, so edits made while locked are otherwise never
     * reported.
     */
    fun endTransaction(forced : Boolean = false) {
        this.locked = false
        if(forced)
            this.dataChanged()
    }

    /**
     * Every pair compares as equal, so a stable sort keeps actions in their current order.
     */
    override fun compareTo(other: TicketAction): Int {
        return 0
    }
}
