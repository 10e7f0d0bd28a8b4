/*
 * Marks one product out of stock for a store, with a list of scope codes and an outDate string.
 */
package com.selvorix.cloud.commons.structs.setup;

import java.util.ArrayList;

public class cOutOfStockPostProduct {
    public String idCompany;
    public String idStore;
    public String codeProduct;
    public ArrayList<String> scopes;
    public String outDate;
}
