/*
 * Packs a PayloadRequest into one framed message. appendPayload checks the request, runs
 * KillNullUtil.killNull on it and Base64-encodes its Payload text, and pack then adds a trailing
 * literal and an LRC character to each resulting item.
 */
package com.pax.poslink;

import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class PayloadPacker {
    public static int pack(PayloadRequest request, ArrayList<String> input) {
        ArrayList<String> inputTemp = new ArrayList<>();
        int ret;
        ret = appendPayload(inputTemp, request);
        // A null request gives -998 and leaves input unchanged.
        if (ret < 0) return ret;
        String c;
        for (int i = 0; i < inputTemp.size(); i++) {
            c = inputTemp.get(i);
            c = c + "";
            // The LRC covers the item plus the literal appended just before it;
            // MultipleCommandsPacker strips this last character again before re-encoding.
            char lrc = POSLinkCommon.lrc(c);
            c = c + String.valueOf(lrc);
            input.add("" + c);
        }

        return 0;
    }

    private static int appendPayload(ArrayList<String> input, PayloadRequest request) {
        if (request == null) {
            LogStaticWrapper.getLog().e("packBatch,request is null");
            return -998;
        }
        try {
            // Exceptions from killNull are printed and ignored, so packing goes on with the fields
            // as they are.
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strInput = "";
        strInput = strInput + encodePayload(strInput, request);
        input.add(strInput);
        return 0;
    }

    private static String encodePayload(String strInput, PayloadRequest request) {
        if (strInput.compareTo("") == 0) {
            String value = request.Payload;
            // Payload bytes use the platform default charset and flag 2, matching the encoding in
            // MultipleCommandsPacker.
            strInput += Base64.encodeToString(value.getBytes(), 2);
            return strInput;
        } else {
            return "";
        }
    }
}
