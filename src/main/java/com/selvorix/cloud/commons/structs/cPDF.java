/*
 * Wraps company, store and ticket ids in a data object that starts non-null.
 */
package com.selvorix.cloud.commons.structs;

public class cPDF {

    public class cPDFData
    {
        public String idCompany;
        public String idStore;
        public String idTicket;
    }

    public cPDFData data = new cPDFData();
}
