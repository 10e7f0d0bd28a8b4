/*
 * Holds a fiscal customer check by country, name and fiscal id, with a validity flag.
 */
package com.selvorix.cloud.commons.structs;

public class cCheckFiscalCustomer {
    public String countryCode;
    public String fullName;
    public String fiscalId;
    public boolean isValid;
}
