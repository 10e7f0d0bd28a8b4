/*
 * Carries the data for creating a user, including password, brand and an address.
 */
package com.selvorix.cloud.commons.structs;

public class cRestUserCreate {
    public String uName;
    public String email;
    public String password;
    public String brand;
    public String surname;
    public String lang;
    public String created;
    public cAddress address;

}
