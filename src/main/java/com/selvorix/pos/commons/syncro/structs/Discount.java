/*
 * Holds one discount, with a kind string beside both an amount and a percent value.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Discount {
    public String id;
    public String code;
    public String dName;
    public String kind;
    public double amount;
    public double percent;
}
