/*
 * Turns a raw socket reply into the receipt callback, passing back the reference given at
 * construction on every call, which lets the caller match the answer to its request. The
 * connection is closed first; an empty reply, or one with neither an "ERROR" nor an "OK" prefix,
 * reports a generic localized error, an "ERROR" reply passes its own text through, and "OK"
 * reports success with a null message.
 */
package com.selvorix.pos.exporters.ghotel;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

public class ReceiptCallbackAdapter implements cSocketComm.iSocketCommCallback {

    private final cSocketComm comm;
    private final cGHotelComm.iGHotelReceiptCallback callback;
    private final String reference;

    public ReceiptCallbackAdapter(cSocketComm comm, cGHotelComm.iGHotelReceiptCallback callback, String reference) {
        this.comm = comm;
        this.callback = callback;
        this.reference = reference;
    }

    @Override
    public void result(cSocketComm.ConnectionResult result, String message) {
        comm.Disconnect();
        switch (result) {
            case GHOTELNotFound:
                if (callback != null) callback.result(false, message, reference);
                break;
            case Success:
                if (pBasics.isNotNullAndEmpty(message) == false) {
                    if (callback != null) callback.result(false, psCommon.INSTANCE.getMasterLanguageString("GHOTEL_ERROR_RESPONSE"), reference);
                    // This early break keeps the prefix checks below from calling startsWith on a
                    // null message.
                    break;
                }
                if (message.startsWith("ERROR")) {
                    if (callback != null) callback.result(false, message, reference);
                } else if (message.startsWith("OK")) {
                    if (callback != null) callback.result(true, null, reference);
                } else {
                    if (callback != null) callback.result(false, psCommon.INSTANCE.getMasterLanguageString("GHOTEL_ERROR_RESPONSE"), reference);
                }
                break;
        }
    }

}
