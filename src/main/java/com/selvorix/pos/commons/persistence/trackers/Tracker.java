package com.selvorix.pos.commons.persistence.trackers;

/**
 * One ts_Trackers row: the change of a record (entity, action, record code) numbered by tracker.
 * Entity and action travel as their three-letter codes; the *Value accessors decode them.
 */
public class Tracker {
    public int tracker;
    public String entity;
    /**
     * The raw action code; getKindValue decodes it. Mode and extra are not decoded.
     */
    public String kind;
    public String code;
    public String extra;
    public String mode;

    public int getTracker() { return tracker; }

    public String getCode() { return code; }

    public String getExtra() { return extra; }

    /**
     * What an unknown code yields is up to ParserKt.
     */
    public Entity getEntityValue() { return ParserKt.getTrackerEntity(this.entity); }

    public Kind getKindValue() { return ParserKt.getTrackerKind(this.kind); }
}
