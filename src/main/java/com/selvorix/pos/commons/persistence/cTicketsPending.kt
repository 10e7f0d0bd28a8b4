/*
 * Holds one process-wide pair of pending-ticket collections and keeps them refreshed. Index 0 is
 * used when localTicket is false and index 1 when it is true. Every public accessor first calls
 * checkForStaticObjects, which builds both collections through initialize on first use and starts
 * a first load: from the server through performRemoteSync on android or windows connections, and
 * from the database otherwise. Two timers then keep reloading them: a full reload every five
 * minutes, and a partial server sync every minute, or every 4000 ms with the secondary force
 * refresh setting. Changes are reported to the single ITicketsPendingCallback and to
 * psCommon.ticketRefreshCallback, and shutdown stops the timers and drops both collections.
 */
package com.selvorix.pos.commons.persistence

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pMessage
import com.selvorix.base.common.psCommon
import com.selvorix.base.components.devices.Clock
import com.selvorix.base.data.fpConfigData
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Reads take the collection's lockObject while walking ticketsPending and return new lists holding
 * the same TicketPending objects, so callers use those objects after the lock has been released.
 */
object cTicketsPending {
    private var _callback: ITicketsPendingCallback? = null
    /**
     * Assigning a non-null callback restarts the partial sync timer with zero initial delay, so a
     * server sync runs at once on android or windows. Assigning null leaves the timers running.
     */
    var callback: ITicketsPendingCallback?
        get() = _callback
        set(value) {
            _callback = value

            if (_callback != null)
                activatePartialReloadCyclicProcess(false)
        }

    /**
     * Period of the full-reload timer: 5 * 60 * 1000 = 300000 ms.
     */
    private var fullReloadTimerDelay: Long = 5 * 60 * 1000
    /**
     * Period of the partial sync timer, 60000 ms. Initialize lowers it to 4000 ms when secondary
     * force refresh is enabled, and nothing here raises it back.
     */
    private var partialReloadTimerDelay: Long = 60 * 1000

    /**
     * Minimum gap between partial syncs while no callback is set; ticks falling within 30000 ms of
     * the last executed cycle are skipped.
     */
    internal var partialReloadTimerDelayWhenNoCallback: Long = 30 * 1000
    /**
     * Time of the last partial sync that actually ran, shared by every partial timer created.
     */
    internal var lastPartialCycleExecuted: Date? = null

    private var fullReloadTimer: Timer? = null
    private var partialReloadTimer: Timer? = null
    /**
     * Both slots are null before the first initialize and after shutdown, which is how
     * checkForStaticObjects decides that initialization is needed.
     */
    var ticketsPendingCollection: Array<TicketsPendingCollection?> = arrayOfNulls(2)

    /**
     * Replaces any running partial timer with a new one firing every partialReloadTimerDelay. The
     * first run comes after that same delay, or immediately when withDelay is false. On other
     * connection kinds no timer is started and an existing one is left as it is.
     */
    private fun activatePartialReloadCyclicProcess(withDelay: Boolean) {
        val delay = if (withDelay) partialReloadTimerDelay else 0L
        when (cCore.getConnectionKind()) {
            cCore.ConnectionKindEnum.android, cCore.ConnectionKindEnum.windows -> {
                // Cancelling first keeps a single partial timer alive; otherwise each call would
                // add another timer thread syncing in parallel.
                if (partialReloadTimer != null) {
                    partialReloadTimer!!.cancel()
                    partialReloadTimer!!.purge()
                    partialReloadTimer = null
                }

                partialReloadTimer = Timer()
                partialReloadTimer!!.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        // Throttle without a callback: with the 4000 ms period, a cycle run at t=0
                        // skips the ticks at 4000 through 28000 ms and runs again at 32000 ms,
                        // since 32000 exceeds 30000. With the 60000 ms period no tick is skipped.
                        if (lastPartialCycleExecuted != null && callback == null) {
                            if ((Clock.currentTime() - lastPartialCycleExecuted!!.time) <= partialReloadTimerDelayWhenNoCallback)
                                return
                        }
                        // Stamped before the sync starts, so the throttle measures from the start
                        // of the previous cycle, not from its completion.
                        lastPartialCycleExecuted = Date()
                        performRemoteSync(false)
                    }
                }, delay, partialReloadTimerDelay)
            }
            else -> {}
        }
    }

    /**
     * Asks the registered socket refresher to refresh its adapter; used after single-ticket
     * changes.
     */
    private fun notifySockets() {
        if (psCommon.ticketRefreshCallback != null) {
            psCommon.ticketRefreshCallback!!.refreshTicketAdapterAndNotify()
        }
    }

    /**
     * Asks for a full adapter reload instead; performLocalSync uses it after both collections are
     * refilled.
     */
    private fun notifySocketsForReload() {
        if (psCommon.ticketRefreshCallback != null) {
            psCommon.ticketRefreshCallback!!.reloadTicketAdapterAndNotify()
        }
    }

    /**
     * Passes the ticket to the chosen collection, then tells the callback and the socket
     * refresher. If that collection is null, nothing is changed or notified.
     */
    fun addOrEditTicketPending(localTicket: Boolean, ticket: sdTicket) {
        checkForStaticObjects()
        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        if (ticketsPendingCollection != null) {
            ticketsPendingCollection.addOrEditTicketPending(ticket)
            if (callback != null)
                callback!!.onTicketsPendingUpdated()
            notifySockets()
        }
    }

    /**
     * Returns true when at least one collection already exists. Otherwise it initializes, starts
     * the first load and returns false, so callers that load data themselves, such as
     * performLocalSync, skip their own load on that first call.
     */
    fun checkForStaticObjects(): Boolean {
        if (ticketsPendingCollection[0] == null && ticketsPendingCollection[1] == null) {
            initialize()
            when (cCore.getConnectionKind()) {
                cCore.ConnectionKindEnum.android, cCore.ConnectionKindEnum.windows -> performRemoteSync(true)
                else -> {
                    // The recursive call now finds the collections built by initialize and returns
                    // true, so the database fill runs here.
                    if (checkForStaticObjects()) {
                        ticketsPendingCollection[0]!!.fillPendingTicketsFromDatabase()
                        ticketsPendingCollection[1]!!.fillPendingTicketsFromDatabase()
                        if (callback != null)
                            callback!!.onTicketsPendingUpdated()
                    }
                }
            }

            // False tells the caller that this call has just built the collections and started
            // their first load.
            return false
        }

        return true
    }

    /**
     * Initializes first if needed, then empties both collections; neither the callback nor the
     * socket refresher is notified.
     */
    fun clearAllTickets() {
        checkForStaticObjects()
        clearAllTickets(false)
        clearAllTickets(true)
    }

    /**
     * Returns tickets updated strictly after lastUpdatedTime, deleted ones included. With
     * lastUpdatedTime 1000, a ticket at 1000 is left out and one at 1001 is returned.
     */
    fun getChangesAfterDateTime(localTicket: Boolean, lastUpdatedTime: Long): ArrayList<TicketPending> {
        checkForStaticObjects()
        val result = ArrayList<TicketPending>()
        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        if (ticketsPendingCollection != null) {
            synchronized(ticketsPendingCollection.lockObject) {
                val list = ticketsPendingCollection.ticketsPending
                for (ticket in list) {
                    if (ticket.lastUpdatedMs > lastUpdatedTime)
                        result.add(ticket)
                }
            }
        }

        return result
    }

    /**
     * Same strict time filter narrowed to one zone, compared by string content with ==; deleted
     * tickets are still returned.
     */
    fun getChangesAfterDateTimeByZone(localTicket: Boolean, zone: String, lastUpdatedTime: Long): ArrayList<TicketPending> {
        checkForStaticObjects()
        val result = ArrayList<TicketPending>()

        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        if (ticketsPendingCollection != null) {
            synchronized(ticketsPendingCollection.lockObject) {
                val list = ticketsPendingCollection.ticketsPending
                for (ticket in list) {
                    if (ticket.getZone() == zone && ticket.lastUpdatedMs > lastUpdatedTime)
                        result.add(ticket)
                }
            }
        }

        return result
    }

    /**
     * Adds an exact table match to the zone and time filters; deleted tickets are still returned.
     */
    fun getChangesAfterDateTimeByZoneTable(localTicket: Boolean, zone: String, table: String, lastUpdatedTime: Long): ArrayList<TicketPending> {
        checkForStaticObjects()

        val result = ArrayList<TicketPending>()

        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        if (ticketsPendingCollection != null) {
            synchronized(ticketsPendingCollection.lockObject) {
                val list = ticketsPendingCollection.ticketsPending
                for (ticket in list) {
                    if (ticket.getZone() == zone && ticket.getTable() == table
                        && ticket.lastUpdatedMs > lastUpdatedTime
                    )
                        result.add(ticket)
                }
            }
        }

        return result
    }

    /**
     * The lookup is done by the collection itself; null comes back when the collection is missing
     * or it returns null.
     */
    fun getPendingTicket(localTicket: Boolean, terminal: String, number: Int): TicketPending? {
        checkForStaticObjects()

        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        return if (ticketsPendingCollection != null)
            ticketsPendingCollection.getPendingTicket(terminal, number)
        else
            null
    }

    fun getPendingTicketByOrderId(localTicket: Boolean, orderId: String): TicketPending? {
        checkForStaticObjects()

        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        return if (ticketsPendingCollection != null)
            ticketsPendingCollection.getPendingTicketByOrderId(orderId)
        else
            null
    }

    /**
     * Returns the first non-deleted ticket, in collection order, whose creation user matches
     * employeeCode under pBasics.isEquals. Returning from inside synchronized still releases the
     * lock.
     */
    fun getPendingTicketForEmployee(localTicket: Boolean, employeeCode: String): TicketPending? {
        checkForStaticObjects()
        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        if (ticketsPendingCollection != null) {
            synchronized(ticketsPendingCollection.lockObject) {
                val list = ticketsPendingCollection.ticketsPending
                for (ticket in list) {
                    if (ticket.deleted)
                        continue
                    if (pBasics.isEquals(ticket.getCreationUser(), employeeCode))
                        return ticket
                }
            }
        }

        return null
    }

    /**
     * Copies references to all non-deleted tickets into a new list while holding the lock.
     */
    fun getPendingTickets(localTicket: Boolean): ArrayList<TicketPending> {
        checkForStaticObjects()
        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]
        val result = ArrayList<TicketPending>()

        if (ticketsPendingCollection != null) {
            synchronized(ticketsPendingCollection.lockObject) {
                val list = ticketsPendingCollection.ticketsPending
                for (ticket in list) {
                    if (ticket.deleted)
                        continue
                    result.add(ticket)
                }
            }
        }

        return result
    }

    /**
     * Zone filter without a time limit; unlike getChangesAfterDateTimeByZone, deleted tickets are
     * skipped.
     */
    fun getPendingTicketsByZone(localTicket: Boolean, zone: String): ArrayList<TicketPending> {
        checkForStaticObjects()
        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]
        val result = ArrayList<TicketPending>()

        if (ticketsPendingCollection != null) {
            synchronized(ticketsPendingCollection.lockObject) {
                val list = ticketsPendingCollection.ticketsPending
                for (ticket in list) {
                    if (ticket.getZone() == zone && !ticket.deleted)
                        result.add(ticket)
                }
            }
        }

        return result
    }

    fun getPendingTicketsByZoneTable(localTicket: Boolean, zone: String, table: String): ArrayList<TicketPending> {
        checkForStaticObjects()

        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]
        val result = ArrayList<TicketPending>()

        if (ticketsPendingCollection != null) {
            synchronized(ticketsPendingCollection.lockObject) {
                val list = ticketsPendingCollection.ticketsPending
                for (ticket in list) {
                    if (ticket.getZone() == zone && ticket.getTable() == table && !ticket.deleted)
                        result.add(ticket)
                }
            }
        }

        return result
    }

    /**
     * Collects every match and returns the first in collection order, or null when no non-deleted
     * ticket matches.
     */
    fun getPendingTicketsByZoneTableTop1(localTicket: Boolean, zone: String, table: String): TicketPending? {
        checkForStaticObjects()
        val result = ArrayList<TicketPending>()

        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        if (ticketsPendingCollection != null) {
            synchronized(ticketsPendingCollection.lockObject) {
                val list = ticketsPendingCollection.ticketsPending
                for (ticket in list) {
                    if (ticket.getZone() == zone && ticket.getTable() == table && !ticket.deleted)
                        result.add(ticket)
                }
            }
        }

        return if (result.size > 0) result[0] else null
    }

    /**
     * Case-sensitive substring match on the parking name. Tickets without a name never match, and
     * an empty name matches every non-deleted ticket that has one.
     */
    fun getPendingTicketsWithName(localTicket: Boolean, name: String): ArrayList<TicketPending> {
        checkForStaticObjects()
        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]
        val result = ArrayList<TicketPending>()

        if (ticketsPendingCollection != null) {
            synchronized(ticketsPendingCollection.lockObject) {
                val list = ticketsPendingCollection.ticketsPending
                for (ticket in list) {
                    if (ticket.deleted)
                        continue
                    if (ticket.getParkingName() != null && ticket.getParkingName()!!.contains(name))
                        result.add(ticket)
                }
            }
        }

        return result
    }

    /**
     * Rebuilds both collections empty, discarding what they held, and restarts both timers. The
     * setting is checked before the timers start, so the partial timer already uses the 4000 ms
     * period.
     */
    fun initialize() {
        if (fpConfigData.isSecondaryForceRefreshEnabled()) {
            pMessage.AddErrorLog("TicketsPending", "Using SECONDARY_FORCE_REFRESH property", null)
            partialReloadTimerDelay = 4000
        }

        ticketsPendingCollection[0] = TicketsPendingCollection(false)
        ticketsPendingCollection[1] = TicketsPendingCollection(true)

        // Cancelling any previous full timer keeps a repeated initialize from leaving two
        // full-reload threads running.
        if (fullReloadTimer != null) {
            fullReloadTimer!!.cancel()
            fullReloadTimer!!.purge()
            fullReloadTimer = null
        }
        fullReloadTimer = Timer()
        // The first run is at delay 0, then every 300000 ms. Each run does a full server reload or
        // a database refill, depending on the connection kind.
        fullReloadTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                when (cCore.getConnectionKind()) {
                    cCore.ConnectionKindEnum.android, cCore.ConnectionKindEnum.windows -> performRemoteSync(true)
                    else -> {
                        if (checkForStaticObjects()) {
                            ticketsPendingCollection[0]!!.fillPendingTicketsFromDatabase()
                            ticketsPendingCollection[1]!!.fillPendingTicketsFromDatabase()

                            if (callback != null)
                                callback!!.onTicketsPendingUpdated()
                        }
                    }
                }
            }
        }, 0, fullReloadTimerDelay)

        // The partial timer starts delayed, so its first sync comes one period after the immediate
        // full reload.
        activatePartialReloadCyclicProcess(true)
    }

    /**
     * Refills both collections from the database and asks the sockets for a full reload. On the
     * call that first initializes, checkForStaticObjects returns false and this body is skipped,
     * because that call has already loaded.
     */
    fun performLocalSync() {
        if (checkForStaticObjects()) {
            ticketsPendingCollection[0]!!.fillPendingTicketsFromDatabase()
            ticketsPendingCollection[1]!!.fillPendingTicketsFromDatabase()

            if (callback != null)
                callback!!.onTicketsPendingUpdated()

            notifySocketsForReload()
        }
    }

    /**
     * Loads collection 0 from the server and, only when that load reports completion, loads
     * collection 1. The outcome is reported once, after the second completion.
     */
    fun performRemoteSync(reloadAllTickets: Boolean) {
        if (psCommon.isExtendedLog) {

        }

        // Local to each call and captured by both completion handlers, so a failure of the first
        // load is still known when the second one reports.
        var success = true

        if (checkForStaticObjects()) {
            ticketsPendingCollection[0]!!.fillPendingTicketsFromServer(reloadAllTickets, object : ITicketsPendingFromServerCallback {
                override fun completed(succeded: Boolean) {
                    if (!succeded)
                        success = false
                    // Collection 1 is loaded even when collection 0 failed. If it has been set to
                    // null in the meantime, no outcome is reported at all.
                    ticketsPendingCollection[1]?.fillPendingTicketsFromServer(reloadAllTickets, object : ITicketsPendingFromServerCallback {
                        override fun completed(succeded: Boolean) {
                            if (!succeded)
                                success = false

                            // Both loads must succeed. Two successes give the full or partial
                            // update event, chosen by reloadAllTickets; any failure gives
                            // onServerFailure.
                            if (success) {
                                if (reloadAllTickets) {
                                    if (callback != null)
                                        callback!!.onTicketsPendingFullUpdated()
                                } else {
                                    if (callback != null)
                                        callback!!.onTicketsPendingUpdated()
                                }
                            } else {
                                if (callback != null)
                                    callback!!.onServerFailure()
                            }
                        }
                    })
                }
            })
        }
    }

    /**
     * The callback hears about every removal call, while the socket refresher is notified only
     * when the collection reports a removal.
     */
    fun removeTicketPending(localTicket: Boolean, ticket: sdTicket) {
        checkForStaticObjects()
        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        if (ticketsPendingCollection != null) {
            val result = ticketsPendingCollection.removeTicketPending(ticket)
            if (callback != null)
                callback!!.onTicketsPendingUpdated()
            if (result)
                notifySockets()
        }
    }

    /**
     * Only raises the update events; neither collection is read or changed.
     */
    fun sendModifiedEvent(isLocalTicket: Boolean) {
        if (callback != null) {
            callback!!.onTicketsPendingUpdated()
        }
        notifySockets()
    }

    /**
     * Clearing the callback goes through its setter, which restarts nothing for null. After this,
     * the next accessor finds both collections null and runs initialize again, restarting both
     * timers.
     */
    fun shutdown() {
        callback = null

        if (fullReloadTimer != null) {
            fullReloadTimer!!.cancel()
            fullReloadTimer!!.purge()
            fullReloadTimer = null
        }

        if (partialReloadTimer != null) {
            partialReloadTimer!!.cancel()
            partialReloadTimer!!.purge()
            partialReloadTimer = null
        }

        ticketsPendingCollection[0] = null
        ticketsPendingCollection[1] = null
    }

    /**
     * Empties one collection if it exists, without any notification.
     */
    private fun clearAllTickets(localTicket: Boolean) {
        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        ticketsPendingCollection?.clearAllElements()
    }

    /**
     * Same flow as the sdTicket overload, but the ticket is identified by terminal and number.
     */
    fun addOrEditTicketPending(localTicket: Boolean, terminal: String, number: Int) {
        checkForStaticObjects()
        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        if (ticketsPendingCollection != null) {
            ticketsPendingCollection.addOrEditTicketPending(terminal, number)
            if (callback != null)
                callback!!.onTicketsPendingUpdated()
            notifySockets()
        }
    }

    /**
     * Unlike the sdTicket overload, the socket refresher is notified on every call, since the
     * collection's result is not checked.
     */
    fun removeTicketPending(localTicket: Boolean, terminal: String, number: Int) {
        checkForStaticObjects()
        val ticketsPendingCollection = ticketsPendingCollection[if (localTicket) 1 else 0]

        if (ticketsPendingCollection != null) {
            ticketsPendingCollection.removeTicketPending(terminal, number)
            if (callback != null)
                callback!!.onTicketsPendingUpdated()
            notifySockets()
        }
    }
}
