/*
 * Classification record whose details array holds entries, each with a codeDetail and a dName.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cClassification {
    public static class Detail {
        public String codeDetail;
        public String dName;
    }

    public String id;
    public String idCompany;
    public String code;
    public String gName;
    public Detail [] details;
}
