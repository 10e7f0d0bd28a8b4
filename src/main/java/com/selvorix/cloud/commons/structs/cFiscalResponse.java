/*
 * Holds a fiscal result for a ticket, with extra key/value pairs. The two getters pull named
 * values out of those pairs.
 */
package com.selvorix.cloud.commons.structs;

import java.util.ArrayList;

public class cFiscalResponse {
    public String id;
    public String idStore;
    public String idTicket;
    public String folios;
    public String kind;
    public String kindVariant;
    public String qrCode;
    public String status;
    public String idKind;
    public String infoExtra;
    public ArrayList<cTicketResponseFiscalExtraValue> extraValues;
    public String code;


    /**
     * Walks extraValues in order and returns the value of the first entry keyed FechaRecepcionDGI.
     * It returns an empty string when the list is null or no key matches.
     */
    public String getFechaRecepcionDGI(){
        if (extraValues != null) {
            for (cTicketResponseFiscalExtraValue entry: this.extraValues) {
                if (entry.key.equals("FechaRecepcionDGI")) return entry.value;
            }
        }
        return "";
    }

    /**
     * Same linear search, for the key NroProtocoloAutorizacion, with the same empty-string
     * fallback.
     */
    public String getNroProtocoloAutorizacion() {
        if (extraValues != null) {
            for (cTicketResponseFiscalExtraValue entry: this.extraValues) {
                if (entry.key.equals("NroProtocoloAutorizacion")) return entry.value;
            }
        }
        return "";
    }

    /**
     * A single key/value entry inside extraValues.
     */
    public static class cTicketResponseFiscalExtraValue {
        public String key;
        public String value;
    }
}
