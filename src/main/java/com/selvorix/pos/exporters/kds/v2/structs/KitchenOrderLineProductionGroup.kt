/*
 * Holds a monitor code and an enabled flag for a kitchen order line. Each set notifies one
 * registered listener unless beginTransaction has locked notifications.
 */
package com.selvorix.pos.exporters.kds.v2.structs

class KitchenOrderLineProductionGroup {
    @Transient
    var kitchenOrderReference: KitchenOrder? = null

    var monitorCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var enabled: Boolean? = null
        set(value) {
            field = value
            dataChanged()
        }

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    @Transient
    private var locked = false

    interface IDataChangedCallback {
        fun dataChanged(lineProductionGroup: KitchenOrderLineProductionGroup)
    }

    private fun dataChanged() {
        if (!locked) fireDataChangedEvent()
    }

    /**
     * Clears the lock; refresh true sends a single notification for all values set while it was
     * locked.
     */
    fun endTransaction(refresh: Boolean = false) {
        locked = false
        if (refresh) dataChanged()
    }

    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    fun setDataChangedListener(listener: IDataChangedCallback?) {
        this.dataChangedCallback = listener
    }

    companion object
}
