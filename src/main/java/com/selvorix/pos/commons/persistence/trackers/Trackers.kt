/*
 * Records change markers in the ts_Trackers table of the "main" connection, so a sync step can
 * learn what changed after a given tracker code. Rows are never removed here. Superseded, old and
 * deleted rows get entity '---', and areTrackers and getPendingTrackers skip those rows. Writers
 * call addTrackerData, which works only while tracking is enabled: it first retires matching live
 * rows, then inserts a new dated row. Readers call getPendingTrackers with the last handled code,
 * then pass the list to getSuggestedSync and getLastTrackerCode. All table access is serialized on
 * syncObject. startTransaction and endTransaction hold back psCommon.firePendingCommits until the
 * transaction ends.
 */
package com.selvorix.pos.commons.persistence.trackers

import android.content.ContentValues
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.database.fpGenericDataSource
import java.util.Calendar
import java.util.Date

class Trackers {
    /**
     * Result of getSuggestedSync: no pending rows, only ordinary pending rows, or at least one
     * FullSync row among them.
     */
    enum class SuggestedSync {
        UpToDate,
        IncrementalSync,
        FullSync
    }

    companion object {
        /**
         * Gate for both addTrackerData forms; false by default, so nothing is recorded until
         * enableTracking(true). This includes the FullSync rows of createFirstTracker and
         * setFullSyncTracker.
         */
        private var enabledTracking:Boolean = false
        /**
         * Set by startTransaction and cleared by endTransaction, both under socketObject; while it
         * is true, firePendingCommits does nothing.
         */
        private var transactionRunning:Boolean = false

        /**
         * Marks as '---' every row with the same entity, action and data, and also the same extra
         * when extra is non-null. After databaseAddTrackerData runs, only the newest row for that
         * key stays live. With extra null the extra column is not compared, so rows that differ
         * only in extra are retired too.
         */
        private fun databaseClearAllTrackers(entity:Entity, kind:Kind, data:String?, extra:String?) {
            synchronized(syncObject) {
                val r = fpGenericDataSource(null)
                r.setConnectionId("main")
                val Values = ContentValues()
                Values.put("entity", "---")
                if (extra == null)
                    r.modify("ts_Trackers", Values, "entity = ? and action = ? and data = ?", arrayOf<String?>(getTrackerEntity(entity), getTrackerKind(kind), data))
                else
                    r.modify("ts_Trackers", Values, "entity = ? and action = ? and data = ? and extra = ?", arrayOf<String?>(getTrackerEntity(entity), getTrackerKind(kind), data, extra))
            }
        }

        /**
         * Inserts a live row stamped with the current time through pBasics.getFieldFromDate; the
         * tracker column is not set here, yet getPendingTrackers filters and orders by it.
         */
        private fun databaseAddTrackerData(entity:Entity, kind:Kind, data:String?, extra:String?) {
            synchronized(syncObject) {
                val r = fpGenericDataSource(null)
                r.setConnectionId("main")
                val Values = ContentValues()
                Values.put("actiondate", pBasics.getFieldFromDate(Date()))
                Values.put("entity", getTrackerEntity(entity))
                Values.put("action", getTrackerKind(kind))
                Values.put("data", data)
                Values.put("extra", extra)
                Values.put("mode", getTrackerMode(entity))
                r.insert("ts_Trackers", Values)
            }
        }

        /**
         * Counts rows whose entity is not '---'; Result stays 0 when the cursor is null or empty,
         * which gives false.
         */
        private fun databaseAreTrackers():Boolean {
            var Result = 0
            synchronized(syncObject) {
                val r = fpGenericDataSource(null)
                r.setConnectionId("main")
                r.setQuery("SELECT count(*) from ts_Trackers where entity <> '---'")
                r.activateDataConnection()
                if ((r.getCursor() != null) && (r.getCursor().count > 0)) {
                    r.getCursor().moveToFirst()
                    Result = r.getCursor().getInt(0)
                }
                r.closeDataConnection()
                r.destroy()
            }
            return (Result > 0)
        }

        /**
         * Retires rows by passing modify an empty selection with no arguments; setFullSyncTracker
         * calls this before writing its FullSync row.
         */
        private fun databaseClearAllTrackers() {
            synchronized(syncObject) {
                val r = fpGenericDataSource(null)
                r.setConnectionId("main")
                val Values = ContentValues()
                Values.put("entity", "---")
                r.modify("ts_Trackers", Values, "", arrayOf<String>())
            }
        }

        /**
         * Retires rows whose actiondate compares <= the getFieldFromDate value for now minus 30
         * days, except FullSync rows, so a pending full sync survives this cleanup.
         */
        private fun databaseClearOldTrackers() {
            synchronized(syncObject) {
                val r = fpGenericDataSource(null)
                r.setConnectionId("main")
                val Values = ContentValues()
                Values.put("entity", "---")

                var c: Calendar = Calendar.getInstance()
                c.add(Calendar.DAY_OF_MONTH, -30)
                var oldDate = c.time

                val parts = arrayOfNulls<String>(2)
                parts[0] = getTrackerEntity(Entity.FullSync)
                parts[1] = pBasics.getFieldFromDate(oldDate)
                r.modify("ts_Trackers", Values, "entity <> ? and actiondate <= ?", parts)
            }
        }

        /**
         * Copies the cursor's current row into a Tracker without moving the cursor; column action
         * maps to kind and data maps to code.
         */
        private fun getTrackerFromCursor(r: pCursor):Tracker {
            val Result = Tracker()
            Result.tracker = r.getInt("tracker")
            Result.entity = r.getString("entity")
            Result.kind = r.getString("action")
            Result.code = r.getString("data")
            Result.extra = r.getString("extra")
            Result.mode = r.getString("mode")
            return Result
        }

        fun enableTracking(enabled:Boolean) {
            enabledTracking = enabled
        }

        /**
         * Does nothing unless tracking is enabled. Otherwise it retires earlier rows with the same
         * entity, kind and data, whatever their extra, and inserts a fresh row with a null extra.
         */
        fun addTrackerData(entity:Entity, kind:Kind, data:String?) {
            if (enabledTracking) {
                databaseClearAllTrackers(entity, kind, data, null)
                databaseAddTrackerData(entity, kind, data, null)
            }
        }

        /**
         * Same as the three-argument form, except that a non-null extra is also part of the key
         * matched when retiring rows.
         */
        fun addTrackerData(entity:Entity, kind:Kind, data:String?, extra:String?) {
            if (enabledTracking) {
                databaseClearAllTrackers(entity, kind, data, extra)
                databaseAddTrackerData(entity, kind, data, extra)
            }
        }

        fun areTrackers():Boolean {
            return databaseAreTrackers()
        }

        fun clearAllTrackers() {
            databaseClearAllTrackers()
        }

        /**
         * With no live rows it seeds a FullSync row, so the next suggested sync is full; with live
         * rows it only retires old ones.
         */
        fun createFirstTracker() {
            if (!areTrackers())
                addTrackerData(Entity.FullSync, Kind.Unknown, "")
            else
                databaseClearOldTrackers()
        }

        /**
         * Highest tracker code in the table, counting retired rows too; 0 when the query yields no
         * row.
         */
        fun databaseGetLastTrackerCode():Int {
            var Result = 0
            synchronized(syncObject) {
                val r = fpGenericDataSource(null)
                r.setConnectionId("main")
                r.setQuery("SELECT max(tracker) from ts_Trackers")
                r.activateDataConnection()
                if ((r.getCursor() != null) && (r.getCursor().count > 0)) {
                    r.getCursor().moveToFirst()
                    Result = r.getCursor().getInt(0)
                }
                r.closeDataConnection()
                r.destroy()
            }
            return Result
        }

        /**
         * Lock shared by every method here that reads or writes ts_Trackers.
         */
        val syncObject = Object()
        /**
         * Retires one row by its code instead of deleting it, so areTrackers and
         * getPendingTrackers stop seeing it.
         */
        fun deleteTracker(tracker:Int) {
            synchronized(syncObject) {
                val Values = ContentValues()
                Values.put("entity", "---")
                val r = fpGenericDataSource(null)
                r.setConnectionId("main")
                r.modify("ts_Trackers", Values, "tracker = ?", arrayOf<String>(tracker.toString()))
            }
        }

        /**
         * Clears the flag and then calls firePendingCommits, all under the same lock that
         * startTransaction takes.
         */
        fun endTransaction() {
            synchronized(socketObject) {
                transactionRunning = false
                firePendingCommits()
            }
        }

        /**
         * Forwards to psCommon.firePendingCommits only outside a transaction; endTransaction makes
         * the call once the flag is cleared.
         */
        fun firePendingCommits() {
            if (!transactionRunning)
                psCommon.firePendingCommits()
        }

        /**
         * Largest tracker code in the list, or -1 for an empty list; for example, codes 4, 9 and 6
         * give 9. Passing that back to getPendingTrackers fetches only rows with codes above 9.
         */
        fun getLastTrackerCode(trackers:ArrayList<Tracker>):Int {
            var Result = -1
            if (trackers.size == 0) return Result
            val i = trackers.iterator()
            while (i.hasNext()) {
                val t = i.next()
                if (t.tracker > Result) Result = t.tracker
            }
            return Result
        }

        /**
         * Returns live rows with tracker greater than lastTracker in ascending order, walking the
         * cursor from the first row until past the end; the list is empty when nothing matches.
         */
        fun getPendingTrackers(lastTracker:Int):ArrayList<Tracker> {
            val Result = ArrayList<Tracker>()
            synchronized(syncObject) {
                val r = fpGenericDataSource(null)
                r.setConnectionId("main")
                r.setQuery("SELECT * from ts_Trackers where tracker > " + lastTracker.toString() + " and entity <> '---' order by tracker asc")
                r.activateDataConnection()
                if ((r.getCursor() != null) && (r.getCursor().count > 0)) {
                    r.getCursor().moveToFirst()
                    while (!r.getCursor().getCursor().isAfterLast) {
                        Result.add(getTrackerFromCursor(r.getCursor()))
                        r.getCursor().moveToNext()
                    }
                }
                r.closeDataConnection()
                r.destroy()
            }
            return Result
        }

        /**
         * An empty list gives UpToDate, and the first FullSync row found returns FullSync at once.
         * For example, three rows with no FullSync among them give IncrementalSync.
         */
        fun getSuggestedSync(trackers:ArrayList<Tracker>):SuggestedSync {
            var Result = SuggestedSync.UpToDate
            if (trackers.size == 0) return Result
            Result = SuggestedSync.IncrementalSync
            val i = trackers.iterator()
            while (i.hasNext()) {
                val t = i.next()
                if (t.getEntityValue() == Entity.FullSync) return SuggestedSync.FullSync
            }
            return Result
        }

        /**
         * Retires all rows and then adds one FullSync row; with tracking disabled the clear still
         * happens but no row is added.
         */
        fun setFullSyncTracker() {
            clearAllTrackers()
            addTrackerData(Entity.FullSync, Kind.Unknown, "")
        }

        /**
         * Lock for transactionRunning, kept separate from syncObject.
         */
        val socketObject = Object()
        fun startTransaction() {
            synchronized(socketObject) {
                transactionRunning = true
            }
        }
    }
}
