/*
 * Wraps a boxed Double stock, so it can hold null as well as a number.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class ProductStock {
    public Double stock;

    public ProductStock(Double stock) {
        this.stock = stock;
    }
}
