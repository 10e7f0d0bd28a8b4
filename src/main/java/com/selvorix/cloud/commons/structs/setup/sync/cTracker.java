/*
 * Holds one tracked change as raw strings. getEntity and getKind parse the entity and kind fields
 * through ParserKt. cCommit uses getKind to count inserts, edits and deletes.
 */
package com.selvorix.cloud.commons.structs.setup.sync;

import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.ParserKt;

public class cTracker {
    public String idTracker;
    public String idData;
    public String entity;
    public String code;
    public String kind;
    public String value;
    public String extra;
    public String created;

    public Entity getEntity() { return ParserKt.getTrackerEntity(this.entity); }

    /**
     * Parsing runs on each call, with no cached result, so a change to kind shows up on the next
     * call.
     */
    public Kind getKind() { return ParserKt.getTrackerKind(this.kind); }
}
