/*
 * Holds the fiscal outcome of a ticket. The nested fiscal record keeps extra key/value pairs. Its
 * two getters scan those pairs for a fixed key and return the first match, or an empty string when
 * extraValues is null or has no matching key.
 */
package com.selvorix.cloud.commons.structs;

import java.util.ArrayList;

public class cTicketResponse {

    public static class cTicketResponseFiscalInformation {
        public boolean isFiscal;
        public boolean isXmlSigned;
        public String kind;
        public String status;
    }
    public static class cTicketResponseFiscal {
        public String code;
        public String id;
        public String idKind;
        public String idStore;
        public String idTicket;
        public String infoExtra;
        public String kind;
        public String kindTicket;
        public String kindVariant;
        public String qrCode;
        public String status;
        public String folios;

        public static class cTicketResponseFiscalExtraValue {
            public String value;
            public String key;
        }

        public ArrayList<cTicketResponseFiscalExtraValue> extraValues;

        /**
         * Key matching is exact and case-sensitive, and the break keeps the first match when keys
         * repeat.
         */
        public String getFechaRecepcionDGI() {
            String tmpReturn = "";

            if (extraValues!=null)
                for (cTicketResponseFiscalExtraValue extraValue : extraValues) {
                    if (extraValue.key.equals("FechaRecepcionDGI")) {
                        tmpReturn = extraValue.value;
                        break;
                    }
                }
            return tmpReturn;

        }

        /**
         * Follows the same lookup as getFechaRecepcionDGI, with a different key.
         */
        public String getNroProtocoloAutorizacion() {
            String tmpReturn = "";

            if (extraValues!=null)
                for (cTicketResponseFiscalExtraValue extraValue : extraValues) {
                    if (extraValue.key.equals("NroProtocoloAutorizacion")) {
                        tmpReturn = extraValue.value;
                        break;
                    }
                }
            return tmpReturn;

        }
    }

    public String id;
    public cTicketResponseFiscalInformation fiscalInformation;
    public cTicketResponseFiscal signedXml;

    /**
     * Returns true when both parts are null. Otherwise it returns true only if fiscalInformation
     * exists with isFiscal false. For example, signedXml present with fiscalInformation null
     * returns false.
     */
    public boolean isNotFiscalizedWithoutError() {
        if (fiscalInformation==null && signedXml==null)
            return true;
        else {
            return (fiscalInformation!=null && !fiscalInformation.isFiscal);
        }
    }
}
