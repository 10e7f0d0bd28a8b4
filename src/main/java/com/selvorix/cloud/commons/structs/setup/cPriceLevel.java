/*
 * Price level record with tax settings, customer and commensal prompts, and the ids of the stores
 * it covers.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cPriceLevel {
    public String id;
    public String idCompany;
    public String code;
    public String rName;
    public String kind;
    public String idTax;
    public String tax;
    public String changePrices;
    public String askCommensal;
    public int defaultCommensal;
    public String askCustomer;
    public String taxIncluded;
    public String status;
    public String [] idStores;

    /**
     * These start as unlimited, with both bounds at the literal timestamp shown. A Gson read that
     * lacks these keys keeps these values, because the implicit no-argument constructor runs the
     * initializers.
     */
    public boolean unlimited = true;
    public String since = "0001-01-01T00:00:00Z";
    public String until = "0001-01-01T00:00:00Z";
}
