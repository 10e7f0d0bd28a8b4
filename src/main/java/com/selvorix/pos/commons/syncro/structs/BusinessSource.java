/*
 * Holds one business source as plain public fields, with names per key kept in a Gson
 * LinkedTreeMap.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class BusinessSource {
    public String id;
    public String code;
    public String dName;
    public LinkedTreeMap<String, String> nameMulti;
}
