/*
 * Plain data holder for a service kind: company-scoped identity, display fields, per-key names,
 * kind and scope, a default idRate and per-store rate overrides in storeRates.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class cServiceKind {
    public String id;
    public String idCompany;

    public String code;
    public String sName;
    public String color;
    public String status;

    public LinkedTreeMap<String,String> nameMulti;
    public String thumbnail;
    public String url;
    public String kind;
    public String scope;
    public String idRate;
    public ArrayList<StorePriceLevel> storeRates;
    /**
     * StorePriceLevel is an inner non-static class, so each instance belongs to an enclosing
     * cServiceKind object.
     */
    public class StorePriceLevel {
        public String idStore;
        public String idRate;
    }
}
