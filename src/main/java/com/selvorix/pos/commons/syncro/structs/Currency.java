/*
 * Describes one currency with display strings, an int decimals count, a double conversion and an
 * isDefault flag, all public and mutable.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Currency {
    public String id;
    public String code;
    public String cName;
    public String symbol;
    public String image;
    public String color;
    public String status;
    public String right;
    public String iso;
    public int decimals;
    public double conversion;
    public boolean isDefault;
}
