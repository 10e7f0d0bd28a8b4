/*
 * Holds one recorded action on an order (when it happened, what kind it was, and which user did
 * it) and reports field changes to an optional listener. Each setter goes through dataChanged,
 * which calls the listener only while the action is not locked. beginTransaction sets the lock so
 * several fields can be changed without events, and endTransaction clears it and can fire a single
 * event.
 */
package com.selvorix.pos.commons.persistence.order

class OrderAction : Comparable<OrderAction>
{

    var actionDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var actionKind: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var actionUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var actionUserName: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    @Transient
    var orderReference: Order? = null

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    @Transient
    private var locked: Boolean = false

    private fun dataChanged() {
        if (!locked)
            fireDataChangedEvent()
    }

    /**
     * If fields are set between beginTransaction and endTransaction(false), no event is raised for
     * them at all; pass true to report them once.
     */
    fun endTransaction(endComplete: Boolean = false) {
        this.locked = false
        if (endComplete) {
            dataChanged()
        }
    }

    private fun fireDataChangedEvent() {
        if (this.dataChangedCallback != null) {
            this.dataChangedCallback?.dataChanged(this)
        }
    }

    fun beginTransaction() {
        this.locked = true
    }

    override fun compareTo(other: OrderAction): Int {
        // all actions compare as equal
        return 0;
    }

    fun setDataChangedListener(callback: IDataChangedCallback?) {
        this.dataChangedCallback = callback
    }

    interface IDataChangedCallback {
        fun dataChanged(action: OrderAction)
    }

}
