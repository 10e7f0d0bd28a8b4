/*
 * Customer record made of string fields plus a storesRates list that pairs store ids with rate
 * ids.
 */
package com.selvorix.cloud.commons.structs.setup;

import java.util.ArrayList;

public class cCustomer {
    /**
     * Inner class that is not static, so each instance keeps a reference to an enclosing cCustomer
     * and must be created from one.
     */
    public class StorePriceLevel {
        public String idStore;
        public String idRate;
    }

    public String id;
    public String idCompany;
    public String code;
    public String cName;
    public String zip;
    public String country;
    public String state;
    public String city;
    public String address;
    public String phone;
    public String email;
    public String status;
    public String cardID;
    public String cardID2;
    public String cardCode;
    public String idStore;
    /**
     * Top-level rate id; storesRates holds further store-and-rate pairs.
     */
    public String idRate;
    public String taxKind;
    public String detail;
    public String sendMail;
    public String printTicket;
    public String discount;
    public String documentKind;
    public String activityCode;
    public ArrayList<StorePriceLevel> storesRates;
}
