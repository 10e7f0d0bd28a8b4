/*
 * Time slot record that assigns rates by day. Each detail names a day, a rate id, and init and end
 * time strings. The slot also has a fromDate-to-toDate range and a list of store ids.
 */
package com.selvorix.cloud.commons.structs.setup;

import java.util.ArrayList;

public class cPricesTimeSlot {
    public static class cPricesTimeSlotDetail {
        public String day;
        public String idRate;
        public String initTime;
        public String endTime;
    }

    public String id;
    public String idCompany;
    public String code;
    public String status;
    public String rName;
    public String []  idStores;
    public String fromDate;
    public String toDate;
    public ArrayList<cPricesTimeSlotDetail> details;

}
