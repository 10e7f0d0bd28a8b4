/*
 * Describes a service kind with kind, scope, an idRate link, display color and image, a status and
 * names per key.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class ServiceKind {
    public String id;
    public String code;
    public String sName;
    public String kind;
    public String scope;
    public String idRate;
    public String color;
    public String status;
    public String image;
    public LinkedTreeMap<String, String> nameMulti;
}
