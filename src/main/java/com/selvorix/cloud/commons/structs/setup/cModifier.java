/*
 * Modifier record with multilingual names at both levels. Detail.order is a boxed Integer, so it
 * can be null where an int could not.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cModifier {
    public static class Detail {
        public String codeDetail;
        public LinkedTreeMap<String, String> nameMulti;
        public Integer order;
    }

    public String id;
    public String idCompany;
    public String code;
    public String mName;
    public LinkedTreeMap<String, String> nameMulti;
    public Detail[] details;
}
