/*
 * Describes a sub-department whose department field is a plain string, along with display fields,
 * order, visibility and names per key.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class SubDepartment {
    public String id;
    public String department;
    public String code;
    public String dName;
    public String url;
    public String image;
    public String color;
    public String data;
    public int order;
    public boolean visible;
    public LinkedTreeMap<String, String> nameMulti;
}
