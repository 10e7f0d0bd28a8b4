/*
 * Describes a sale order entry with code, dName, kind, data and status strings, plus names per key
 * in a LinkedTreeMap.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class SaleOrder {
    public String id;
    public String code;
    public String dName;
    public String kind;
    public String data;
    public String status;
    public LinkedTreeMap<String, String> nameMulti;
}
