/*
 * Builds a versioned real-time sales payload stamped with a date and hour. The constructor sets
 * the inherited classname and version and creates content. Content in turn creates four period
 * objects: today, yesterday, seven days ago and one year ago. Each period holds accumulated and
 * per-slot receipt counts and sales.
 */
package com.selvorix.cloud.commons.structs;

public class cSalesRealTime extends cJsonGenericClass {
    public String date;
    public String hour;
    /**
     * Has no access modifier, so only code in this package can reach it directly.
     */
    cSalesRealTimeContent content;


    public class cSalesRealTimeContent {
        /**
         * Receipt counts are primitive ints that start at 0, while the sales values are Doubles
         * that start as null.
         */
        public class cSalesRealTimeContentPeriod {
            public int receiptsacum;
            public int receiptsslot;
            public Double salesacum;
            public Double salesslot;
        }

        public cSalesRealTimeContentPeriod periodtoday;
        public cSalesRealTimeContentPeriod periodyesterday;
        public cSalesRealTimeContentPeriod period7daysago;
        public cSalesRealTimeContentPeriod period1yearago;

        /**
         * Creates all four periods, so none of them is null on a new content object.
         */
        public cSalesRealTimeContent() {
            periodtoday = new cSalesRealTimeContentPeriod();
            periodyesterday = new cSalesRealTimeContentPeriod();
            period7daysago = new cSalesRealTimeContentPeriod();
            period1yearago = new cSalesRealTimeContentPeriod();
        }
    }

    public cSalesRealTime() {
        this.classname = "salesrealtime";
        this.version = "1";
        this.content = new cSalesRealTimeContent();
    }


}
