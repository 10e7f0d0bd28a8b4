/*
 * Discount record holding both a fixed amount and a percent, with a kind string beside them.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cDiscount {
    public String id;
    public String idCompany;
    public String code;
    public String dName;
    public String kind;
    public double amount;
    public double percent;
}
