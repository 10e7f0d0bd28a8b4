/*
 * Builds a versioned daily sales scoreboard payload. The constructor tags the inherited classname
 * and version fields and creates the content object. Content holds comparison totals for today,
 * seven days ago and one year ago, each with and without tax. It also holds eleven lists broken
 * down by month, day, hour slot, tender and agent. All nested classes are inner rather than
 * static, so each row object needs an enclosing content instance.
 */
package com.selvorix.cloud.commons.structs;

import java.util.ArrayList;

public class cSalesDailyScoreboard extends cJsonGenericClass {
    public String date;
    /**
     * Has no access modifier, so only code in this package can read or replace it directly.
     */
    cSalesDailyScoreboardContent content;

    /**
     * Sets classname and version before creating content, so a fresh instance already carries its
     * type tag and an empty, non-null content.
     */
    public cSalesDailyScoreboard() {
        this.classname = "salesdailyscoreboard";
        this.version = "1";
        this.content = new cSalesDailyScoreboardContent();
    }


    /**
     * Groups the totals and the breakdown lists for one scoreboard date range, bounded by fromdate
     * and todate.
     */
    public class cSalesDailyScoreboardContent {
        public String fromdate;
        /**
         * These totals are boxed Doubles, so they stay null until assigned rather than defaulting
         * to zero.
         */
        public Double salestodaywithtax;
        public Double sales7daysagowithtax;
        public Double sales1yearagowithtax;
        public Double salestodaywithouttax;
        public Double sales7daysagowithouttax;
        public Double sales1yearagowithouttax;
        public Double salesincrementversus7days;
        public Double salesincrementversus1year;
        public String todate;
        /**
         * List elements are inner-class instances, created as content.new
         * cSalesDailyScoreboardContentMonthSale() and similar.
         */
        public ArrayList<cSalesDailyScoreboardContentMonthSale> saleslast12month;
        public ArrayList<cSalesDailyScoreboardContentDailySale> saleslast30days;
        public ArrayList<cSalesDailyScoreboardContentTimeSlot> salestodaytimeslot;
        public ArrayList<cSalesDailyScoreboardContentTimeSlot> sales7daysagotimeslot;
        public ArrayList<cSalesDailyScoreboardContentTimeSlot> sales1yearagotimeslot;
        public ArrayList<cSalesDailyScoreboardContentTenderMedia> salestodaytenderslot;
        public ArrayList<cSalesDailyScoreboardContentTenderMedia> sales7daysagotenderslot;
        public ArrayList<cSalesDailyScoreboardContentTenderMedia> sales1yearagotenderslot;
        public ArrayList<cSalesDailyScoreboardContentAgent> salestodayagentslot;
        public ArrayList<cSalesDailyScoreboardContentAgent> sales7daysagoagentslot;
        public ArrayList<cSalesDailyScoreboardContentAgent> sales1yearagoagentslot;



        /**
         * Creates all eleven lists empty, so callers can add rows without null checks; a scalar
         * total left unset stays null.
         */
        public cSalesDailyScoreboardContent() {
            saleslast12month = new ArrayList<cSalesDailyScoreboardContentMonthSale>();
            saleslast30days = new ArrayList<cSalesDailyScoreboardContentDailySale>();
            salestodaytimeslot = new ArrayList<cSalesDailyScoreboardContentTimeSlot>();
            sales7daysagotimeslot = new ArrayList<cSalesDailyScoreboardContentTimeSlot>();
            sales1yearagotimeslot = new ArrayList<cSalesDailyScoreboardContentTimeSlot>();
            salestodaytenderslot = new ArrayList<cSalesDailyScoreboardContentTenderMedia>();
            sales7daysagotenderslot = new ArrayList<cSalesDailyScoreboardContentTenderMedia>();
            sales1yearagotenderslot = new ArrayList<cSalesDailyScoreboardContentTenderMedia>();
            salestodayagentslot = new ArrayList<cSalesDailyScoreboardContentAgent>();
            sales7daysagoagentslot = new ArrayList<cSalesDailyScoreboardContentAgent>();
            sales1yearagoagentslot = new ArrayList<cSalesDailyScoreboardContentAgent>();
        }


        /**
         * One row per agent, with a receipt count and totals with and without tax.
         */
        public class cSalesDailyScoreboardContentAgent {
            public String agentname;
            public String agentcode;
            public Integer numreceipts;
            public Double saletotalwithtax;
            public Double saletotalwithouttax;

        }

        /**
         * One row per tender, with the same count and total fields as the agent row.
         */
        public class cSalesDailyScoreboardContentTenderMedia {
            public String tendername;
            public String tendercode;
            public Integer numreceipts;
            public Double saletotalwithtax;
            public Double saletotalwithouttax;

        }

        /**
         * One row per hour slot; hour is kept as a string.
         */
        public class cSalesDailyScoreboardContentTimeSlot {
            public String hour;
            public Integer numreceipts;
            public Double saletotalwithtax;
            public Double saletotalwithouttax;

        }

        /**
         * One row per day; day, month and year are separate strings.
         */
        public class cSalesDailyScoreboardContentDailySale {
            public String day;
            public String month;
            public String year;
            public Integer numreceipts;
            public Double saletotalwithtax;
            public Double saletotalwithouttax;

        }


        /**
         * One row per month, identified by month and year strings.
         */
        public class cSalesDailyScoreboardContentMonthSale {
            public String month;
            public String year;
            public Integer numreceipts;
            public Double saletotalwithtax;
            public Double saletotalwithouttax;

        }

    }
}
