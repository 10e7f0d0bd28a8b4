/*
 * Plain data holder for a store zone: its rate, code, name, an external flag, and the details
 * array of placed elements.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cZone {
    public String id;
    public String idCompany;

    public String idStore;
    public String idRate;
    public String code;
    public String zName;
    public boolean isExternal;
    public Detail[] details;

    /**
     * One element placed in the zone, with position, size and resize values as doubles, a guest
     * count, and string kind, colour and groupable fields.
     */
    public static class Detail {
        public String codeDetail;
        public String dName;
        public double xPos;
        public double yPos;
        public double width;
        public double height;
        public String groupable;
        public String color;
        public int guests;
        public String kind;
        public double xResize;
        public double yResize;

    }
}
