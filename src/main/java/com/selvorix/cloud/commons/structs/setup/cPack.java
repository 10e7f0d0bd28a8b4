/*
 * Pack record whose details each carry an order, a jump, min, max and included counts, and a
 * calculation string. Pack-level flags say whether the pack must be completed on kiosk or on POS.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cPack {
    public static class Detail {
        public String codeDetail;
        public String dName;
        public LinkedTreeMap<String, String> nameMulti;
        public String calculation;
        public int order;
        public int jump;
        public int min;
        public int max;
        public int included;
    }

    public String id;
    public String idCompany;
    public String code;
    public String pName;
    public Detail[] details;
    public boolean mustCompleteOnKiosk;
    public boolean mustCompleteOnPos;
    public boolean printCompactSize;
}
