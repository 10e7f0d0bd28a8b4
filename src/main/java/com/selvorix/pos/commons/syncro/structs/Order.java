/*
 * Describes an order entry with pName, an int order, a reference, two boolean flags and names per
 * key.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class Order {
    public String id;
    public String code;
    public String pName;
    public int order;
    public String reference;
    public boolean isSentOnDemand;
    public boolean isServeDishes;
    /**
     * Held as a long, while most sibling classes keep color as a String.
     */
    public long color;
    public LinkedTreeMap<String, String> nameMulti;
}
