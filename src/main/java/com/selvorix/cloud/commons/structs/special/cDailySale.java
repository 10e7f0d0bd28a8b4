/*
 * Holds one day's sales figures for a store within a company as plain public fields: totals per
 * business source with their taxes and payment methods, totals per group, and the store credit
 * issued and redeemed. The lists and the credit object start as empty instances, so callers can
 * append to them or set values without null checks.
 */
package com.selvorix.cloud.commons.structs.special;

import java.util.ArrayList;

public class cDailySale {
    public String companyId;
    public String storeId;
    public String date;
    public ArrayList<BusinessSource> businessSources = new ArrayList<>();
    public ArrayList<Group> groups = new ArrayList<>();
    public StoreCredit storeCredit = new StoreCredit();


    /**
     * Scans the groups in list order and returns the first one whose code equals the argument. It
     * returns null when nothing matches, which includes an empty list and a null argument.
     */
    public Group getGroup(String code) {
        for (Group group : groups) {
            if (group.code.equals(code))
                return group;
        }

        return null;
    }

    public static class BusinessSource {
        public String id;
        public String code;
        public String name;
        public double totalAmount;
        public ArrayList<Tax> taxes = new ArrayList<>();
        public ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
    }

    public static class Tax {
        public String id;
        public String code;
        public String name;
        public double base;
        public String baseAccountingCode;
        public double amount;
        public String amountAccountingCode;
        public double surchargeAmount;
    }

    public static class PaymentMethod {
        public String id;
        public String code;
        public String name;
        public String accountingCode;
        public double amount;
    }

    public static class Group {
        public String id;
        public String code;
        public String name;
        public String accountingCode;
        public double base;
        public double totalAmount;
    }

    public static class StoreCredit {
        public double issued;
        public double redeemed;
    }
}
