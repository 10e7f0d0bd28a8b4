/*
 * Copies a custom-form response into CustomFormResponse based on its command code. parseResponse
 * checks the field count and the code, then copies the result code and text from fields 2 and 3.
 * If there are more than four fields, it hands off to the parser for that code. The D01, D03 and
 * D07 parsers each store field 4, unsplit, in one response field. D05 adds nothing.
 */
package com.pax.poslink;

import com.pax.poslink.protocol.FieldChecker;

import java.util.HashMap;
import java.util.Map;

class CustomFormParser {
    /**
     * Each reply code is one above its request code in CustomFormPacker, for example D00 is
     * answered by D01.
     */
    private static final Map<String, com.pax.poslink.protocol.ResponseParser<CustomFormResponse>> responseParsers = new HashMap<String, com.pax.poslink.protocol.ResponseParser<CustomFormResponse>>() {
        {
            put("D01", new FormListResponseParser());
            put("D03", new VarListResponseParser());
            put("D05", new NoOpResponseParser());
            put("D07", new RunFormResponseParser());
        }
    };

    public CustomFormParser() {}

    public int parseResponse(String code, String[] fileds, CustomFormResponse resp) {
        // D01,D03,D05,D07
        if (fileds.length < 4) {
            // With fewer than four fields the result code and text are missing, so this returns -1
            // before resp is written.
            return -1;
        }
        if (!responseParsers.containsKey(code)) {
            // This check runs before ResultCode is set, so an unknown code leaves resp untouched.
            return -1001;
        }
        resp.ResultCode = fileds[2];
        resp.ResultTxt = fileds[3];
        // A reply of exactly four fields carries only the result code and text, which is enough to
        // succeed for any listed code.
        if (fileds.length == 4) {
            return 0;
        }
        return responseParsers.get(code).parse(code, fileds, resp);
    }

    public static class FormListResponseParser implements com.pax.poslink.protocol.ResponseParser<CustomFormResponse> {
        @Override
        public int parse(String code, String[] fileds, CustomFormResponse resp) {
            // D01
            int ret = FieldChecker.checkLength(fileds, 4);
            if (ret < 0) {
                return ret;
            }
            // The whole form list stays one string; any splitting is left to the caller.
            resp.FormList = fileds[4];
            return 0;
        }

    }

    public static class VarListResponseParser implements com.pax.poslink.protocol.ResponseParser<CustomFormResponse> {
        @Override
        public int parse(String code, String[] fileds, CustomFormResponse resp) {
            // D03
            int ret = FieldChecker.checkLength(fileds, 4);
            if (ret < 0) {
                return ret;
            }
            resp.VarList = fileds[4];
            return 0;
        }

    }

    public static class RunFormResponseParser implements com.pax.poslink.protocol.ResponseParser<CustomFormResponse> {
        @Override
        public int parse(String code, String[] fileds, CustomFormResponse resp) {
            // D07
            int ret = FieldChecker.checkLength(fileds, 4);
            if (ret < 0) {
                return ret;
            }
            resp.RunFormResult = fileds[4];
            return 0;
        }

    }

    /**
     * A D05 (set variable list) reply has nothing beyond the result code and text, and
     * parseResponse has already copied those.
     */
    public static class NoOpResponseParser implements com.pax.poslink.protocol.ResponseParser<CustomFormResponse> {
        @Override
        public int parse(String code, String[] fileds, CustomFormResponse resp) {
            // D05
            return 0;
        }

    }
}
