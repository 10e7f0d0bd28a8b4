/*
 * Holds a tariff as plain public fields. It has price rows with the same fields as AdyenCost's
 * detail rows, a list of splits giving a percent per reseller code, and one sweep setting. Region
 * and license brand lists are string arrays, and fromDate and toDate are kept as strings.
 */
package com.selvorix.cloud.commons.structs.payments;

public class PayTariff {
    public static class PayPriceDetail {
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

    public static class PaySplitDetail {
        public String codeReseller;
        public String description;
        public String kind;
        public double percent;
        public String status;
    }

    /**
     * Single sweep rule: an int period with its periodicity string, a trigger amount and a
     * remaining balance amount.
     */
    public static class PaySweepDetail {
        public int period;
        public String periodicity;
        public double triggerAmount;
        public double remainingBalanceAmount;
    }

    public PayPriceDetail [] prices;
    public String id;
    public String code;
    public String description;
    public String createdBy;
    public String created;
    public String updatedBy;
    public String updated;
    public String status;
    public String[] idRegions;
    public String merchantAccount;
    public String currency;
    public String fromDate;
    public String toDate;
    public String[] licenseBrands;
    public PaySplitDetail [] splits;
    public PaySweepDetail sweep;
}
