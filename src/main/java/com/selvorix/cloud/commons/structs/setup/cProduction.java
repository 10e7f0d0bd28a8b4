/*
 * Plain data holder for a production setup record: company-scoped id, code and name, string flags
 * for printing and grouping, a monitors array and six printer slots.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cProduction {
    public String id;
    public String idCompany;

    public String code;
    public String aName;
    public String printPrices;
    public String grouped;
    public String[] monitors;
    public String header;
    public String printKind;
    public String printer1;
    public String printer2;
    public String printer3;
    public String printer4;
    public String printer5;
    public String printer6;
}
