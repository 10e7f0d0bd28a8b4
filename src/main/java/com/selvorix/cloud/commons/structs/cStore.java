/*
 * Describes a store with its owner, groups, members, companies, address, avatar and color.
 */
package com.selvorix.cloud.commons.structs;

public class cStore {

    public String id;
    public String created;
    public String owner;
    public String code;
    public String sName;
    public String[] groups;
    public String[] members;
    public cCompany[] companies;
    public cAddress address;
    public Avatar avatar;
    public String color;

    public static class Avatar {
        public String url;
        public String color;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing cStore instance.
     */
    public class cCompany {
        public String value;
        public String key;
    }


}
