/*
 * Plain data holder for a supplier: company-scoped identity, contact and address fields, tax and
 * discount settings as strings, a default idRate and per-store rate overrides.
 */
package com.selvorix.cloud.commons.structs.setup;

import java.util.ArrayList;

public class cSupplier {
    public String id;
    public String idCompany;

    public String code;
    public String sName;
    public String status;
    public String address;
    public String zip;
    public String city;
    public String state;
    public String phone;
    public String email;
    public String cardID;
    public String taxKind;
    public String rate;
    public String discount;

    public String idRate;
    public ArrayList<StorePriceLevel> storeRates;
    /**
     * Inner non-static class: each StorePriceLevel instance belongs to an enclosing cSupplier
     * object and pairs a store with a rate.
     */
    public class StorePriceLevel {
        public String idStore;
        public String idRate;
    }
}
