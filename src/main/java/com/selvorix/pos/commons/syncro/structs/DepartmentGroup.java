/*
 * Describes one department group with display strings, a data string, an int order, an
 * accountingCode and names per key in a LinkedTreeMap.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class DepartmentGroup {
    public String id;
    public String code;
    public String dName;
    public String url;
    public String image;
    public String color;
    public String data;
    public int order;
    public String accountingCode;
    public LinkedTreeMap<String, String> nameMulti;
}
