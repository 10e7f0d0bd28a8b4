// Stand-in for the myPOS Smart SDK (com.mypos.smartsdk, not served here): only the members the POS calls.
package com.mypos.smartsdk;

/** A payment request for the myPOS terminal app. */
public class MyPOSPayment {
    private double productAmount;
    private Currency currency;
    private String foreignTransactionId;
    private boolean tippingModeEnabled;
    private double tipAmount;
    private String operatorCode;
    private String reference;
    private int referenceType;
    private int printMerchantReceipt;
    private int printCustomerReceipt;

    public static Builder builder() {
        return new Builder();
    }

    public double getProductAmount() {
        return productAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public boolean isTippingModeEnabled() {
        return tippingModeEnabled;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getReference() {
        return reference;
    }

    public int getReferenceType() {
        return referenceType;
    }

    public int getPrintMerchantReceipt() {
        return printMerchantReceipt;
    }

    public int getPrintCustomerReceipt() {
        return printCustomerReceipt;
    }

    public static class Builder {
        private final MyPOSPayment p = new MyPOSPayment();

        public Builder productAmount(double amount) {
            p.productAmount = amount;
            return this;
        }

        public Builder currency(Currency currency) {
            p.currency = currency;
            return this;
        }

        public Builder foreignTransactionId(String id) {
            p.foreignTransactionId = id;
            return this;
        }

        public Builder tippingModeEnabled(boolean enabled) {
            p.tippingModeEnabled = enabled;
            return this;
        }

        public Builder tipAmount(double amount) {
            p.tipAmount = amount;
            return this;
        }

        public Builder operatorCode(String code) {
            p.operatorCode = code;
            return this;
        }

        public Builder reference(String reference, int referenceType) {
            p.reference = reference;
            p.referenceType = referenceType;
            return this;
        }

        public Builder printMerchantReceipt(int mode) {
            p.printMerchantReceipt = mode;
            return this;
        }

        public Builder printCustomerReceipt(int mode) {
            p.printCustomerReceipt = mode;
            return this;
        }

        public MyPOSPayment build() {
            return p;
        }
    }
}
