/*
 * Holds a fee schedule as plain public fields: metadata strings plus a prices array of detail
 * rows. Each row names a payment brand, origin and kind, with a percent fee, a fixed fee, a limit
 * amount and a limit kind.
 */
package com.selvorix.cloud.commons.structs.payments;

public class AdyenCost {
    public static class AdyenCostDetail {
        public String paymentBrand;
        public String paymentOrigin;
        public String paymentKind;
        public boolean paymentIsCorporate;
        public double percentFee;
        public double fixedFee;
        public double limitAmount;
        public String limitKind;
        public String scope;
    }

    public AdyenCostDetail [] prices;
    public String id;
    public String code;
    public String description;
    public String createdBy;
    public String created;
    public String updatedBy;
    public String updated;
    public String status;
    public String idRegion;
    public String country;
    public String currency;
    public String fromDate;
    public String toDate;
}
