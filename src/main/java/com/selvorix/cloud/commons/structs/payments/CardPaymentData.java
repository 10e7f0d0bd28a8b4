/*
 * Describes one card transaction as plain public fields, with nested location and platform detail
 * objects. Six nested enums each pair a constant with a short string code. value() returns that
 * code, and getByValue scans values() in declaration order and returns the first constant whose
 * code pBasics.isEquals matches, or Unknown when none does. Kind, status and similar transaction
 * fields are kept as raw strings, so turning them into constants goes through these lookups.
 */
package com.selvorix.cloud.commons.structs.payments;

import com.selvorix.base.common.pBasics;

public class CardPaymentData {
    public static class GeoLocation {
        public double latitude;
        public double longitude;
    }

    /**
     * Unknown is declared last with an empty code and is what getByValue returns when no code
     * matches.
     */
    public enum OperationKind { Payment("PAY"), Refund("REF"), Unknown("");

        private final String value;

        OperationKind(String v) { value = v; }

        /**
         * Linear scan over the constants: for a v that pBasics.isEquals matches to "REF", the loop
         * passes Payment and returns Refund.
         */
        public static OperationKind getByValue(String v)
        {
            for (OperationKind e : OperationKind.values())
                if (pBasics.isEquals(e.value, v)) return e;
            return Unknown;
        }

        public String value() { return value; }
    }
    /**
     * Gateway codes, resolved with the same lookup as OperationKind.
     */
    public enum GatewayKind { ECommerce("ECM"), POS("POS"), Unknown("");

        private final String value;

        GatewayKind(String v) { value = v; }

        public static GatewayKind getByValue(String v)
        {
            for (GatewayKind e : GatewayKind.values())
                if (pBasics.isEquals(e.value, v)) return e;
            return Unknown;
        }

        public String value() { return value; }
    }
    /**
     * Has only one real constant, so getByValue returns either FactoryPAY or Unknown.
     */
    public enum Platform { FactoryPAY("FPAY"), Unknown("");

        private final String value;

        Platform(String v) { value = v; }

        public static Platform getByValue(String v)
        {
            for (Platform e : Platform.values())
                if (pBasics.isEquals(e.value, v)) return e;
            return Unknown;
        }

        public String value() { return value; }
    }
    public enum PaymentKind { Credit("CRD"), Debit("DBT"), Unknown("");

        private final String value;

        PaymentKind(String v) { value = v; }

        public static PaymentKind getByValue(String v)
        {
            for (PaymentKind e : PaymentKind.values())
                if (pBasics.isEquals(e.value, v)) return e;
            return Unknown;
        }

        public String value() { return value; }
    }
    /**
     * Card brand codes; a brand not listed here resolves to Unknown through getByValue.
     */
    public enum PaymentMethod { Visa("VISA"), MasterCard("MSTC"), AmericanExpress("AMEX"), Unknown("");

        private final String value;

        PaymentMethod(String v) { value = v; }

        public static PaymentMethod getByValue(String v)
        {
            for (PaymentMethod e : PaymentMethod.values())
                if (pBasics.isEquals(e.value, v)) return e;
            return Unknown;
        }

        public String value() { return value; }
    }
    /**
     * Transaction status codes, resolved the same way as the other enums.
     */
    public enum Status { Authorized("AUTH"), Denied("DNED"), Refunded("RFND"), Unknown("");

        private final String value;

        Status(String v) { value = v; }

        public static Status getByValue(String v)
        {
            for (Status e : Status.values())
                if (pBasics.isEquals(e.value, v)) return e;
            return Unknown;
        }

        public String value() { return value; }
    }


    /**
     * Identifiers of the transaction and of the company, store, region and user attached to it.
     */
    public String id;
    public String idCompany;
    public String idStore;
    public String idRegion;
    public String idUser;
    public String created;
    public String updated;
    public String gatewayKind;
    public String operationKind;
    public String platform;
    public String platformReference;
    public String codeReference;
    public String originalReference;
    public String reversalReference;
    public String status;
    public String codeBrand;
    public String cardHolderMaskedNumber;
    public String cardHolderName;
    public String authCode;
    public String country;
    public String currency;
    public double transactionAmount;
    public double requestedAmount;
    public double gratuityAmount;
    public String requestDate;
    public String transactionDate;
    public String description;
    public GeoLocation geolocation;
    public FactoryPayData factoryPayData;
    /**
     * Platform detail block; every value in it, isCardCommercial included, is kept as a string.
     */
    public static class FactoryPayData {
        public String timeZone;
        public String shopperCountry;
        public String companyAccount;
        public String paymentMethod;
        public String storeReference;
        public String ipAddress;
        public String merchantAccount;
        public String paymentMethodVariant;
        public String issuerCountry;
        public String isCardCommercial;
        public String fundingSource;
        public String physicalDevicePoi;
    }
}
