/*
 * One product's amount and tax id under one rate for a company.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cPriceLevelProduct {
    public String idCompany;
    public String idRate;
    public String idProduct;
    public String idTax;
    public double amount;
}
