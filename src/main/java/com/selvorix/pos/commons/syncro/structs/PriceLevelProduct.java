/*
 * Pairs idRate and idProduct with a double amount and an idTax string.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class PriceLevelProduct {
    public String idRate;
    public String idProduct;
    public double amount;
    public String idTax;
}
