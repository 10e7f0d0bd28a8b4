/*
 * Holds the fields sent to create a company, including addresses and a VAT number.
 */
package com.selvorix.cloud.commons.structs;

public class cCompanyCreate {
    public String cName;
    public String code;
    public String licenseCode;
    public String idRegion;
    public String fiscal;
    public cAddress address;
    public cAddress headquarter;
    public String vatNumber;
}
