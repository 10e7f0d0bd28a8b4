/*
 * Matrix record whose details each add an item suffix and a barcode suffix; codePosition and
 * barCodePosition are ints and counter is a string.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cMatrix {
    public static class Detail {
        public String codeDetail;
        public String dName;
        public String itemSubFix;
        public String barCodeSubFix;
    }

    public String id;
    public String idCompany;
    public String code;
    public String mName;
    public int codePosition;
    public int barCodePosition;
    public String counter;
    public Detail[] details;
}
