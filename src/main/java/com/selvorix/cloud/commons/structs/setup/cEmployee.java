/*
 * Employee record: contact fields, a card code, an access kind, and string arrays of permissions
 * and stores.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cEmployee {
    public String id;
    public String idCompany;
    public String code;
    public String eName;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public String cardCode;
    public String socialSecurity;
    public String password;
    public String thumbnail;
    public String url;
    public String status;
    public String accessKind;
    public String hand;
    public String shortName;
    /**
     * Both arrays stay null until assigned, since nothing in this class fills them.
     */
    public String[] permissions;
    public String [] stores;
}
