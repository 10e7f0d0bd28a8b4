// Stand-in for the myPOS Smart SDK (com.mypos.smartsdk, not served here): only the members the POS calls.
package com.mypos.smartsdk;

/** A refund request for the myPOS terminal app. */
public class MyPOSRefund {
    private double refundAmount;
    private Currency currency;
    private String foreignTransactionId;
    private int printMerchantReceipt;
    private int printCustomerReceipt;

    public static Builder builder() {
        return new Builder();
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public int getPrintMerchantReceipt() {
        return printMerchantReceipt;
    }

    public int getPrintCustomerReceipt() {
        return printCustomerReceipt;
    }

    public static class Builder {
        private final MyPOSRefund r = new MyPOSRefund();

        public Builder refundAmount(double amount) {
            r.refundAmount = amount;
            return this;
        }

        public Builder currency(Currency currency) {
            r.currency = currency;
            return this;
        }

        public Builder foreignTransactionId(String id) {
            r.foreignTransactionId = id;
            return this;
        }

        public Builder printMerchantReceipt(int mode) {
            r.printMerchantReceipt = mode;
            return this;
        }

        public Builder printCustomerReceipt(int mode) {
            r.printCustomerReceipt = mode;
            return this;
        }

        public MyPOSRefund build() {
            return r;
        }
    }
}
