/*
 * Describes a price level with tax, guest and prompt settings as strings, plus an unlimited flag
 * and the since and until fields.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class PriceLevel {
    public String id;
    public String code;
    public String kind;
    public String rName;
    public int defaultGuests;
    public String changePrices;
    public String askCustomer;
    public String askGuests;
    public String idTax;
    public String tax;
    public String taxIncluded;
    public String status;
    public boolean unlimited;
    public String since;
    public String until;

    /**
     * Sets unlimited to true and since and until to the same UTC instant at year 0001, so a new
     * level starts unlimited with equal bounds.
     */
    public PriceLevel()
    {
        unlimited= true;
        since= "0001-01-01T00:00:00Z";
        until= "0001-01-01T00:00:00Z";
    }
}
