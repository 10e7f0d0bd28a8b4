/*
 * Business source record with a code, a name and a name map held in Gson's insertion-ordered
 * LinkedTreeMap.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cBusinessSource {
    public String id;
    public String idCompany;
    public String code;
    public String bName;
    public LinkedTreeMap<String, String> nameMulti;
}
