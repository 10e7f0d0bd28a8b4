/*
 * Holds two plain data holders, one for a commerce with address and contact fields and one for a
 * terminal. Both are inner, non-static classes, so each instance is created through an enclosing
 * cSubscriptionInfoExtra, as in outer.new TerminalInformation().
 */
package com.selvorix.cloud.commons.structs.bundles;

public class cSubscriptionInfoExtra {

    public class CommerceInformation {
        public String sector;
        public String subSector;
        public String commerceId;
        public String postalCode;
        public String name;
        public String address;
        public String state;
        public String city;
        public String country;
        public String phone;
        public String email;
        public String persistId;
    }
    public class TerminalInformation {
        public String manufacturer;
        public String serialNumber;
        public String model;
        public String alias;
        public String terminalNumber;
    }
}
