/*
 * Plain data holder for an ordering company with display fields and a capability record of three
 * flags about deliveries, masters and screen customisation.
 */
package com.selvorix.cloud.commons.structs.hub;

public class cOrderingCompany {
    public String id;
    public String code;
    public String oName;
    public String status;
    public cOrderingCompanyCapability capabilities;
    public String thumbnail;
    public String color;
    public String url;

    public static class cOrderingCompanyCapability {
        public boolean deliveriesLoadAuto;
        public boolean mastersSentAuto;
        public boolean customizeScreen;
    }
}
