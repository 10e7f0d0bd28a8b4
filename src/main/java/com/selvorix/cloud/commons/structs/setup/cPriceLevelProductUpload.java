/*
 * Batch form of cPriceLevelProduct: company and rate ids are given once, followed by an array of
 * product, tax and amount rows.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cPriceLevelProductUpload {
    public static class Product {
        public String idProduct;
        public String idTax;
        public double amount;
    }

    public String idCompany;
    public String idRate;
    public Product [] products;
}
