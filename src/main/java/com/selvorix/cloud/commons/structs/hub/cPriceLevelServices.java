/*
 * Data holder linking a price level record to a company and a store, with rate details for each
 * ordering company, each listing ids per ordering service. RateServiceDetail and
 * RateServiceDetailIds are inner non-static classes, so instances need an enclosing object.
 */
package com.selvorix.cloud.commons.structs.hub;

import java.util.ArrayList;

public class cPriceLevelServices {
    public String id;
    public String idExternal;
    public String idCompany;
    public String idStore;
    public ArrayList <RateServiceDetail> rateServiceDetail;

    public class RateServiceDetail {
        public String idOrderingCompany;
        public ArrayList<RateServiceDetailIds> rateServiceDetailIds;

        /**
         * Returns the first entry in list order whose idOrderingService equals the argument, or
         * null when the list is null or has no match. Each entry's id must be non-null, since
         * equals is called on it.
         */
        public RateServiceDetailIds getRateServiceByOrderingServiceId(String idOrderingService) {
            if (this.rateServiceDetailIds!=null) {
                for (RateServiceDetailIds rSDIs : this.rateServiceDetailIds) {
                    if (rSDIs.idOrderingService.equals(idOrderingService)) {
                        return rSDIs;
                    }
                }
            }
            return null;
        }

        public class RateServiceDetailIds {
            public String idOrderingService;
            public String idZone;
            public String idPriceLevel;
            public String idServiceKind;
            public String idSaleOrder;
            public String idBusinessSource;
        }
    }
}
