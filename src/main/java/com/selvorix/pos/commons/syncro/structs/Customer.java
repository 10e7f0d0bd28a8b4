/*
 * Holds one customer record in which every field is a public String, with no constructor logic or
 * validation.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Customer {
    public String id;
    public String code;
    public String cName;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String country;
    public String email;
    public String phone;
    public String cardID;
    public String cardCode;
    public String activityCode;
    public String cardID2;
    public String idRate;
    public String taxKind;
    public String documentKind;
    public String sendMail;
    public String printTicket;
    public String status;
    /**
     * Values such as discount, sendMail and printTicket are text, so nothing in this class checks
     * or converts them.
     */
    public String discount;
    public String detail;
}
