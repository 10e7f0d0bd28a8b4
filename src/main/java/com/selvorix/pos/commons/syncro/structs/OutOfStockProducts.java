/*
 * Holds two string lists, productsPos and productsKiosk, together with a lastSyncDate string.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
@SuppressWarnings("unused")
public class OutOfStockProducts {
    public String lastSyncDate;
    public ArrayList<String> productsPos;
    public ArrayList<String> productsKiosk;

    /**
     * Stores the list references as given, so later changes the caller makes to those lists show
     * through here.
     */
    public OutOfStockProducts(String lastSyncDate, ArrayList<String> productsPos, ArrayList<String> productsKiosk) {
        this.lastSyncDate = lastSyncDate;
        this.productsPos = productsPos;
        this.productsKiosk = productsKiosk;
    }
}
