/*
 * Holds one supplier record made only of strings, including rate and idRate side by side and a
 * discount stored as text rather than a number.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Supplier {
    public String id;
    public String code;
    public String sName;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public String rate;
    public String idRate;
    public String taxKind;
    public String email;
    public String cardID;
    public String discount;
    public String status;
}
