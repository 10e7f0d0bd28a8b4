/*
 * Describes a sync commit: its id, status and mode stored as short string codes, audit fields, and
 * the cTracker entries it carries. The count helpers tally those entries by their parsed Kind. The
 * enums and the switch methods translate between stored codes and typed values.
 */
package com.selvorix.cloud.commons.structs.setup.sync;

import com.selvorix.pos.commons.persistence.trackers.Kind;

public class cCommit {

    public enum Status {
        Pending,
        Sent,
        Completed,
        Error,
        Unknown
    };

    public enum Mode {
        Regular,
        Silent,
        Forced,
        Unknown
    }

    public String id;
    public String idCompany;

    public String status;
    public String mode;
    public String hash;
    public String created;
    public String createdBy;
    public String updated;
    public String updatedBy;
    public cTracker[] elementsCommit;

    /**
     * Counts trackers whose kind parses to Insert. A null array gives 0.
     */
    public int getAddElementsCount() {
        if (this.elementsCommit==null) return 0;
        int value=0;
        for (cTracker elem : this.elementsCommit)
            if (elem.getKind() == Kind.Insert) value++;
        return value;
    }

    /**
     * Edit and Reload both count as edits. Example: a commit with one Edit, two Reload and one
     * Insert tracker returns 3.
     */
    public int getEditElementsCount() {
        if (this.elementsCommit==null) return 0;
        int value=0;
        for (cTracker elem : this.elementsCommit)
            if(elem.getKind() == Kind.Edit || elem.getKind() == Kind.Reload) value++;
        return value;
    }

    /**
     * Counts only Delete trackers. Kinds matched by none of the three counters are left out of
     * every total.
     */
    public int getDeleteElementsCount() {
        if (this.elementsCommit==null) return 0;
        int value=0;
        for (cTracker elem : this.elementsCommit)
            if (elem.getKind() == Kind.Delete) value++;
        return value;
    }

    /**
     * Maps a Status to its stored code. Unknown has no case, so it falls through to the empty
     * string.
     */
    public static String getStatusValue(Status status) {
        switch (status)
        {
            case Pending:
                return "PND";
            case Sent:
                return "SNT";
            case Completed:
                return "CMT";
            case Error:
                return "ERR";
        }
        return "";
    }

    /**
     * The inverse of getStatusValue for the four known codes. Any other code, such as "XYZ", gives
     * Unknown.
     */
    public Status getStatus() {
        switch (status)
        {
            case "PND":
                return Status.Pending;
            case "SNT":
                return Status.Sent;
            case "CMT":
                return Status.Completed;
            case "ERR":
                return Status.Error;
        }
        return Status.Unknown;
    }


    /**
     * Reads the stored mode code. NRM, SLT and FRC map to Regular, Silent and Forced, and anything
     * else gives Unknown.
     */
    public Mode getMode() {
        switch (mode)
        {
            case "NRM":
                return Mode.Regular;
            case "SLT":
                return Mode.Silent;
            case "FRC":
                return Mode.Forced;
        }
        return Mode.Unknown;
    }
}
