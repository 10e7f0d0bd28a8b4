/*
 * Plain data holder for a sub-department under an idDepartment: code, name, order, colour, images,
 * per-key names, a visible flag, and optional kiosk display data.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cSubDepartment {
    public String id;
    public String idCompany;

    public String idDepartment;
    public String code;
    public String dName;
    public int order;
    public String color;
    public String url;
    public String thumbnail;
    public LinkedTreeMap<String,String> nameMulti;
    public boolean visible;

    public Kiosk kiosk;
    /**
     * Groups the kiosk-only fields: a url, a thumbnail, and info text with per-key variants in
     * infoMulti.
     */
    public static class Kiosk {
        public String url;
        public String info;
        public String thumbnail;
        public LinkedTreeMap<String,String> infoMulti;
    }
}
