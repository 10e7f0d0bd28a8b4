/*
 * Records one action on a delivery note (kind, time, user code and name) and reports each field
 * change to one optional callback. A transaction lock mutes those reports until endTransaction,
 * which can send a single report in their place.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

@Suppress("unused")
class DeliveryNoteAction : Comparable<DeliveryNoteAction> {
    @Transient
    var deliveryNoteReference: DeliveryNote? = null
    @Transient
    private var dataChangedListener: IDataChangedCallback? = null
    @Transient
    private var locked = false
    /**
     * Every setter stores the value first and then notifies, so the callback already sees the new
     * value.
     */
    var actionKind: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var actionDateTime: String? = null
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

    fun setDataChangedListener(callback: IDataChangedCallback?) {
        dataChangedListener = callback
    }

    fun interface IDataChangedCallback {
        fun dataChanged(action: DeliveryNoteAction)
    }

    private fun dataChanged() {
        if (!locked) fireDataChangedEvent()
    }

    private fun fireDataChangedEvent() {
        dataChangedListener?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    /**
     * Unlocks and, with true, fires one event covering the edits made while locked. With false,
     * those edits go unreported.
     */
    fun endTransaction(dataChanged: Boolean = false) {
        locked = false
        if (dataChanged) dataChanged()
    }

    override fun compareTo(other: DeliveryNoteAction): Int {
        return 0
    }
}
