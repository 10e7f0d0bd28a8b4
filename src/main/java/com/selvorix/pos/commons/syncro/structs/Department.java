/*
 * Describes one department with its group id, order, visibility, the ids of its sub-departments
 * and names per key, plus nested Kiosk display data.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class Department {
    public String id;
    public String idDepartmentGroup;
    public String code;
    public String dName;
    public String url;
    public String image;
    public String color;
    public int order;
    public boolean visible;
    public String[] idSubDepartments;
    public LinkedTreeMap<String, String> nameMulti;

    /**
     * Stays null unless assigned; inside Department the name Kiosk means the nested class below,
     * not the top-level Kiosk in this package.
     */
    public Kiosk kiosk;

    public static class Kiosk {
        public String info;
        public String url;
        public String image;
        public LinkedTreeMap<String, String> infoMulti;
    }
}
