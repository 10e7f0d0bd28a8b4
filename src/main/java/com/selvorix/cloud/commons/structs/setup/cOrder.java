/*
 * Order setup record: color is held as a long and order as an int, beside multilingual names and
 * two boolean switches.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cOrder {
    public String id;
    public String idCompany;
    public String code;
    public String pName;
    public LinkedTreeMap<String, String> nameMulti;
    public boolean isSentOnDemand;
    public boolean isServeDishes;
    public long color;
    public int order;
    public String reference;
}
