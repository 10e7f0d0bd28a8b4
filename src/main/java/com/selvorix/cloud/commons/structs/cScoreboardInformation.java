/*
 * Holds scoreboard figures for sales and receipts today, yesterday, seven days ago and 365 days
 * ago. It also holds date stamps and six breakdown lists.
 */
package com.selvorix.cloud.commons.structs;

import java.util.ArrayList;

public class cScoreboardInformation {

    public static class cScoreboardPair {
        public String code;
        public String name;
        public Double value;
    }

    /**
     * Note that numreceipts here is a Double, unlike the per-day totals below.
     */
    public static class cScoreboardTramo {
        public String tramo;
        public Double salesamount;
        public Double numreceipts;
    }

    /**
     * Primitive doubles, so an unset figure reads as 0.0 rather than null.
     */
    public double salestoday;
    public double sales7daysago;
    public double sales365daysago;
    public double salesyesterday;

    public double receiptstoday;
    public double receipts7daysago;
    public double receipts365daysago;
    public double receiptsyesterday;

    public String scoreboarddate;
    public String updated;
    public String scoreboardfromdate;
    public String scoreboardtodate;

    /**
     * All six lists are created empty at construction, so callers can append without null checks.
     */
    public ArrayList<cScoreboardTramo> currenttramos = new ArrayList<cScoreboardTramo>();
    public ArrayList<cScoreboardTramo> aggregatetramos = new ArrayList<cScoreboardTramo>();
    public ArrayList<cScoreboardPair> currentpayments = new ArrayList<cScoreboardPair>();
    public ArrayList<cScoreboardPair> aggregatepayments = new ArrayList<cScoreboardPair>();
    public ArrayList<cScoreboardPair> currentemployees = new ArrayList<cScoreboardPair>();
    public ArrayList<cScoreboardPair> aggregateemployees = new ArrayList<cScoreboardPair>();

}
