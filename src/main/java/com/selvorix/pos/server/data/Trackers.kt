/*
 * Server-side wrappers around the persistence Trackers class, which has the same simple name and
 * is therefore called by its fully qualified name. Both methods convert the terminal string to an
 * int id. getPendingSync also turns the suggested sync level into the upToDate and
 * incrementalSyncSuggested flags.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.trackers.Trackers.SuggestedSync
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.commons.syncro.structs.trackers.PendingTrackers

class Trackers {

    companion object {

        fun getPendingSync(terminal: String?): PendingTrackers {

            // A null or empty terminal leaves the id at -1, which is passed on unchanged. Text
            // that is not an integer makes toInt throw NumberFormatException, which is not caught.
            var id = -1;
            if (pBasics.isNotNullAndEmpty(terminal)) {
                id = terminal!!.toInt();
            }

            val pendingTracks = PendingTrackers()
            val trackers = com.selvorix.pos.commons.persistence.trackers.Trackers.getPendingTrackers(id)
            pendingTracks.trackers = trackers

            val sync = com.selvorix.pos.commons.persistence.trackers.Trackers.getSuggestedSync(trackers)
            // UpToDate sets only upToDate, leaving incrementalSyncSuggested at whatever
            // PendingTrackers starts with. IncrementalSync gives false and true. FullSync gives
            // false for both flags.
            when (sync) {
                SuggestedSync.UpToDate -> {
                    pendingTracks.upToDate = true;
                }

                SuggestedSync.IncrementalSync -> {
                    pendingTracks.upToDate = false;
                    pendingTracks.incrementalSyncSuggested = true;
                }

                SuggestedSync.FullSync -> {
                    pendingTracks.upToDate = false;
                    pendingTracks.incrementalSyncSuggested = false;
                }
            }
            return pendingTracks
        }

        fun deleteTracker(terminal: String?): SimpleResult {
            var id = -1;
            if (pBasics.isNotNullAndEmpty(terminal)) {
                id = terminal!!.toInt();
            }

            com.selvorix.pos.commons.persistence.trackers.Trackers.deleteTracker(id);

            // The result is always success once the delete call returns; exceptions from toInt or
            // the delete are not caught.
            return SimpleResult(true)
        }

    }
}
