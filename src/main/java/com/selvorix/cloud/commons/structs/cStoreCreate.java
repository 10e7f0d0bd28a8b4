/*
 * Carries the input for creating a store, with an optional first terminal and company entries.
 */
package com.selvorix.cloud.commons.structs;

public class cStoreCreate {
    public String code;
    public String sName;
    public cAddress address;
    public cCompany[] companies;
    public cTerminal terminal;

    /**
     * Static nested class, independent of cStore.cCompany, so it can be built without an enclosing
     * instance.
     */
    public static class cCompany {
        public String value;
        public String key;
    }
    public static class cTerminal {
        public String terminalId;
        public String manufacturer;
        public String model;
        public String serialNumber;
        public String license;
        public String app;
        public String flavour;
    }


}
