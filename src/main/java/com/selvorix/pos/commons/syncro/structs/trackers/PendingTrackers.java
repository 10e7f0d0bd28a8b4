/*
 * Plain holder of a Tracker list, which starts null, and two booleans that start false.
 */
package com.selvorix.pos.commons.syncro.structs.trackers;

import com.selvorix.pos.commons.persistence.trackers.Tracker;

import java.util.ArrayList;

public class PendingTrackers {
    public ArrayList<Tracker> trackers;
    public boolean upToDate;
    public boolean incrementalSyncSuggested;
}
