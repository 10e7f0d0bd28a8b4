/*
 * Holds an array of company ids.
 */
package com.selvorix.cloud.commons.structs;

public class cTerminalCompanyData {
    public String[] idCompanies;
}
