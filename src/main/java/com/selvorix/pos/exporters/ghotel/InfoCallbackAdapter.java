/*
 * Turns a raw socket reply into the six-argument room-info callback. The connection is closed
 * first, then the reply is classified by content: empty, a case-insensitive "lliure", an "ERROR"
 * prefix, or an "OCUPADA" prefix whose pipe-separated fields become the four success strings;
 * anything else reports a generic localized error.
 */
package com.selvorix.pos.exporters.ghotel;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

public class InfoCallbackAdapter implements cSocketComm.iSocketCommCallback {

    private final cSocketComm comm;
    private final cGHotelComm.iGHotelInfoCallback callback;

    public InfoCallbackAdapter(cSocketComm comm, cGHotelComm.iGHotelInfoCallback callback) {
        this.comm = comm;
        this.callback = callback;
    }

    @Override
    public void result(cSocketComm.ConnectionResult result, String message) {
        String[] messageParts;
        // Disconnecting before any branch releases the socket whatever the reply turns out to be,
        // even if the callback later throws.
        comm.Disconnect();
        switch (result) {
            case GHOTELNotFound:
                if (callback != null) callback.result(false, message,"","","","");
                break;
            case Success:
                if (pBasics.isNotNullAndEmpty(message) == false) {
                    if (callback != null) callback.result(false, psCommon.INSTANCE.getMasterLanguageString("GHOTEL_ERROR_RESPONSE"),"","","","");
                } else if (pBasics.isEqualsIgnoreCase("lliure", message)) {
                    if (callback != null) callback.result(false, psCommon.INSTANCE.getMasterLanguageString("GHOTEL_HABITACION_LIBRE"),"","","","");
                } else if (message.startsWith("ERROR")) {
                    if (callback != null) callback.result(false, message,"","","","");
                } else if (message.startsWith("OCUPADA")) {
                    // "OCUPADA" is seven characters, so substring(8) also drops the separator
                    // after it: "OCUPADA|a|b|c|d" gives "a|b|c|d" and four parts. The -1 limit
                    // keeps trailing empty fields, but fewer than four fields throws
                    // ArrayIndexOutOfBoundsException.
                    messageParts = message.substring(8).split("\\|", -1);
                    if (callback != null) callback.result(true, null, messageParts[0], messageParts[1], messageParts[2], messageParts[3]);
                } else {
                    if (callback != null) callback.result(false, psCommon.INSTANCE.getMasterLanguageString("GHOTEL_ERROR_RESPONSE"),"","","","");
                }
                break;
        }
    }

}
