/*
 * Plain data holder for the details a store shows and prints: ids, names, tax number, header and
 * footer texts, postal and contact fields, plus integer receiptPrintFormat and businessModel
 * settings.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cStoreInfo {
    public String idCompany;
    public String idStore;
    public String idLocal;
    public String iName;
    public String nif;
    public String header;
    public String freeHeader;
    public String footer;
    public String address;
    public String zip;
    public String city;
    public String state;
    public String phone;
    public String email;
    public String fiscalName;
    public String color;
    public String url;
    public String urbanization;
    public String district;
    public String fax;
    public int receiptPrintFormat;
    public int businessModel;
}
