/*
 * Rebuilds a MultipleCommandsResponse from the split terminal reply. Fields 2 and 3 give the
 * overall result code and text. Every later field is a Base64-encoded command response, possibly
 * continued over several fields, which unpack joins, decodes and routes by its type letter to the
 * matching response unpacker. Each response is paired with the request at the same position in
 * request.requests through the counter j and appended to response.responses in order.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.log.LogUtil;
import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MultipleCommandsUnpacker {

    public int unpack(String[] responseMessageData
            , MultipleCommandsResponse response
            , MultipleCommandsRequest request
            , String terminalProvider
            , LogStaticWrapper.ILog logger) {

        int ret = 0;
        ArrayList<BaseResponse> commands = new ArrayList<>();
        // The list is attached before parsing, so the caller still sees the responses parsed
        // before an early return.
        response.responses = commands;
        response.ResultCode = responseMessageData[2];
        response.ResultTxt = responseMessageData[3];
        // j indexes request.requests and advances once per command, unsupported ones included;
        // msgCount only numbers log lines.
        int j = 0;
        int msgCount = 1;
        for (int i = 4; i < responseMessageData.length; i++) {
            String commandString = responseMessageData[i];
            // Each field is decoded with flag 0 and split on the delimiter literal; when the
            // marker literal is present, everything from its last occurrence on is dropped first.
            String strData = Base64.decodeToString(commandString, 0);
            String[] PaymentResParams;
            if (strData.contains("")) {
                PaymentResParams = strData.substring(0, strData.lastIndexOf("")).split("");
            } else {
                PaymentResParams = strData.split("");
            }
            String subADVal = PaymentResParams[0];
            // "1" in the first field means the command continues in the next message
            while ("1".equals(subADVal)) {
                // Consumes the next array element inside this pass, so the outer loop's i++ then
                // moves past it.
                i++;
                String strData2 = Base64.decodeToString(responseMessageData[i], 0);
                String[] PaymentResParams2;
                if (strData2.contains("")) {
                    PaymentResParams2 = strData2.substring(0, strData2.lastIndexOf("")).split("");
                } else {
                    PaymentResParams2 = strData2.split("");
                }
                subADVal = PaymentResParams2[0];
                // Joins the data so far, cut before the last occurrence of the first literal, with
                // the next field from the first occurrence of the second literal, then re-splits
                // so PaymentResParams covers the whole command.
                strData = strData.substring(0, strData.lastIndexOf("")) + strData2.substring(strData2.indexOf(""));

                if (strData.contains("")) {
                    PaymentResParams = strData.substring(0, strData.lastIndexOf("")).split("");
                } else {
                    PaymentResParams = strData.split("");
                }
            }

            logger.v((String.format("Receive Message After Decode(%s) =", msgCount++)) + LogUtil.receiveMsgFilter(Log.convert2Hex(strData)));

            // Field 1 is the command header: its first character picks the response type and the
            // next two are parsed as the overall length. Example: a header "T05" gives type "T"
            // and length 5.
            String tmp = PaymentResParams[1];
            String overallLength = tmp.substring(1, 3);
            String subIdx = tmp.substring(0, 1);
            int intOverallLength = 0;
            try {
                intOverallLength = Integer.parseInt(overallLength);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ret = -1;
                return ret;
            }

            // Removes the continuation flag field, so the unpackers receive fields starting with
            // the header.
            List<String> paramList = new ArrayList<>(Arrays.asList(PaymentResParams));
            paramList.remove(0);
            String[] commandParam = paramList.toArray(new String[0]);


            String strResponse = subIdx;
            switch (strResponse) {
                case "A": {
                    ManageResponseUnpacker payment = new ManageResponseUnpacker();
                    ManageResponse commandResponse = new ManageResponse();
                    String signaturePath = "";
                    // The signature path comes from the paired request only when it is a
                    // ManageRequest; otherwise the initial value is passed.
                    if (request.requests.get(j) instanceof ManageRequest) {
                        signaturePath = ((ManageRequest) request.requests.get(j)).SigSavePath;
                    }
                    ret = payment.unpack(intOverallLength, commandParam, commandResponse, terminalProvider, signaturePath);
                    // A failed unpack is logged and stored as null, keeping the list aligned with
                    // the requests; the error code itself is not returned.
                    if (ret < 0) {
                        ReportLogger.logConcatenated("unpack ManageResponse Error =", ret, logger);
                        commandResponse = null;
                    }
                    commands.add(commandResponse);
                }
                break;
                case "B": {
                    BatchResponseUnpacker payment = new BatchResponseUnpacker();
                    BatchResponse commandResponse = new BatchResponse();
                    ret = payment.unpack(intOverallLength, commandParam, commandResponse);
                    if (ret < 0) {
                        ReportLogger.logConcatenated("unpack BatchResponse Error =", ret, logger);
                        commandResponse = null;
                    }
                    commands.add(commandResponse);
                }
                break;
                case "T": {
                    PaymentResponseUnpacker payment = new PaymentResponseUnpacker();
                    PaymentResponse commandResponse = new PaymentResponse();
                    // Reads TenderType from the paired request, which must be a PaymentRequest for
                    // the cast to succeed.
                    ret = payment.unpack(intOverallLength, commandParam, commandResponse, ((PaymentRequest) request.requests.get(j)).TenderType);
                    if (ret < 0) {
                        ReportLogger.logConcatenated("unpack PaymentResponse Error =", ret, logger);
                        commandResponse = null;
                    }
                    commands.add(commandResponse);
                }
                break;
                case "R": {
                    ReportResponseUnpacker payment = new ReportResponseUnpacker();
                    ReportResponse commandResponse = new ReportResponse();
                    // Reads EDCType from the paired request, which must be a ReportRequest for the
                    // cast to succeed.
                    ret = payment.unpack(intOverallLength, commandParam, commandResponse, ((ReportRequest) request.requests.get(j)).EDCType);
                    if (ret < 0) {
                        ReportLogger.logConcatenated("unpack ReportResponse Error =", ret, logger);
                        commandResponse = null;
                    }
                    commands.add(commandResponse);
                }
                break;
                case "X": {
                    PayloadResponseUnpacker payment = new PayloadResponseUnpacker();
                    PayloadResponse commandResponse = new PayloadResponse();
                    ret = payment.unpack(intOverallLength, commandParam, commandResponse);
                    if (ret < 0) {
                        ReportLogger.logConcatenated("unpack PayloadResponse Error =", ret, logger);
                        commandResponse = null;
                    }
                    commands.add(commandResponse);
                }
                break;
                case "D": {
                    CustomFormParser payment = new CustomFormParser();
                    CustomFormResponse commandResponse = new CustomFormResponse();
                    // Unlike the other types, the custom form parser receives the raw header field
                    // rather than the parsed length.
                    ret = payment.parseResponse(tmp, commandParam, commandResponse);
                    if (ret < 0) {
                        ReportLogger.logConcatenated("unpack PaymentResponse Error =", ret, logger);
                        commandResponse = null;
                    }
                    commands.add(commandResponse);
                }
                break;
                default:
                    // Unsupported types add nothing to response.responses, but j still advances,
                    // so the next command is paired with the next request.
                    logger.e("Not support response: " + strResponse);
            }
            j++;
        }

        // Returns 0 unless a length failed to parse; single unpack failures show only as null
        // entries.
        return 0;
    }
}
