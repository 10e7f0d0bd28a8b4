/*
 * Holds the postal and contact fields of one address and has no behavior.
 */
package com.selvorix.cloud.commons.structs;

public class cAddress {
    public String address;
    public String city;
    public String zip;
    public String state;
    public String country;
    public String phone;
    public String fax;
    public String email;

}
