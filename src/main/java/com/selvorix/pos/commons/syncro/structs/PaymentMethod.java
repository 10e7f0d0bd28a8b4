/*
 * Describes one payment method whose rounding, drawer, print, position and status settings are all
 * strings.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class PaymentMethod {
    public String id;
    public String code;
    public String pName;
    public String kind;
    public String rounding;
    public String openDrawer;
    public String print;
    public String image;
    public String color;
    public String position;
    public String status;
    public String accountingCode;
    /**
     * Alongside the strings sit a summarizes flag, a double value and names per key.
     */
    public boolean summarizes;
    public double value;
    public LinkedTreeMap<String, String> nameMulti;
}
