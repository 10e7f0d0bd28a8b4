/*
 * Department record with multilingual names, display settings, a group id, an int order,
 * sub-department ids and an optional kiosk block. That block carries its own thumbnail, url and
 * multilingual info text.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cDepartment {
    public static class Kiosk {
        public String thumbnail;
        public String url;
        public String info;
        public LinkedTreeMap<String, String> infoMulti;
    }

    public String id;
    public String idCompany;
    public String code;
    public String dName;
    public LinkedTreeMap<String, String> nameMulti;
    public String thumbnail;
    public String color;
    public String url;
    public boolean visible;
    public String idDepartmentGroup;
    public int order;
    public String[] idSubDepartments;
    public Kiosk kiosk;
}
