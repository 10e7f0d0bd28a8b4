/*
 * Builds the request record for custom-form commands. packCustomForm uses the request's TransType
 * string as the key into two maps: one gives the command code and the other gives the packer that
 * writes the body. Both go to ReportTextFormatter.packRequest, which fills recordData. Each packer
 * writes its fields after a 0x1C field separator.
 */
package com.pax.poslink;

import com.pax.poslink.protocol.ReportTextFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class CustomFormPacker {

    /**
     * Keys must equal request.TransType exactly, including case and spaces; any other text gets
     * null from get.
     */
    private static final Map<String, String> transTypeCodes = new HashMap<String, String>() {
        {
            put("GET FORM LIST", "D00");
            put("GET VAR LIST", "D02");
            put("SET VAR LIST", "D04");
            put("RUN FORM", "D06");
        }
    };
    /**
     * Uses the same keys as transTypeCodes, so a type added to one map must also be added to the
     * other.
     */
    private static final Map<String, com.pax.poslink.protocol.RequestPacker<CustomFormRequest>> packers = new HashMap<String, com.pax.poslink.protocol.RequestPacker<CustomFormRequest>>() {
        {
            put("GET FORM LIST", new GetFormListPacker());
            put("GET VAR LIST", new GetVarListPacker());
            put("SET VAR LIST", new SetVarListPacker());
            put("RUN FORM", new RunFormPacker());
        }
    };

    public static int packCustomForm(CustomFormRequest request, ArrayList<String> dataArray) {
        String transType = request.TransType;
        StringBuilder recordData = new StringBuilder();
        // A type missing from both maps passes null as both the code and the packer.
        int ret = ReportTextFormatter.packRequest(transType, transTypeCodes.get(transType), request, recordData, packers.get(transType));
        // The record is added only on a zero return, so on an error the caller gets the code and
        // dataArray keeps no partial record.
        if (ret == 0)
            dataArray.add(recordData.toString());
        return ret;
    }

    public static class GetFormListPacker implements com.pax.poslink.protocol.RequestPacker<CustomFormRequest> {
        @Override
        public int pack(CustomFormRequest request, StringBuilder recordData) {
            recordData.append("\u001c");
            recordData.append(request.FormType);
            return 0;
        }
    }

    public static class GetVarListPacker implements com.pax.poslink.protocol.RequestPacker<CustomFormRequest> {
        @Override
        public int pack(CustomFormRequest request, StringBuilder recordData) {
            recordData.append("\u001c");
            recordData.append(request.VarNameList);
            return 0;
        }
    }

    public static class SetVarListPacker implements com.pax.poslink.protocol.RequestPacker<CustomFormRequest> {
        @Override
        public int pack(CustomFormRequest request, StringBuilder recordData) {
            recordData.append("\u001c");
            recordData.append(request.VarList);
            return 0;
        }
    }

    /**
     * Writes three separated fields in this order: FormName, TimeOut, ContinuousScreen.
     */
    public static class RunFormPacker implements com.pax.poslink.protocol.RequestPacker<CustomFormRequest> {
        @Override
        public int pack(CustomFormRequest request, StringBuilder recordData) {
            recordData.append("\u001c");
            recordData.append(request.FormName);
            recordData.append("\u001c");
            recordData.append(request.TimeOut);
            recordData.append("\u001c");
            recordData.append(request.ContinuousScreen);
            return 0;
        }
    }
}
