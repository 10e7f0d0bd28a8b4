/*
 * Holds one employee record with identity, contact and card data, an accessKind string, a
 * permissions array, a status and other plain string fields.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Employee {
    public String id;
    public String code;
    public String eName;
    public String url;
    public String accessKind;
    /**
     * Null until assigned, because no default array is created here.
     */
    public String[] permissions;
    public String image;
    public String shortName;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String cardCode;
    public String phone;
    public String socialSecurity;
    public String status;
    public String password;
    public String hand;
}
