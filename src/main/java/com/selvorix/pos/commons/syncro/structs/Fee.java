/*
 * Holds a fee code with boxed Double values, so each of them can be null when absent.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Fee {
    public String code;
    public Double flatFee;
    public Double percentage;
    public Double amount;
}
