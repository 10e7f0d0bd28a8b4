package com.pax.poslink;

import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class BatchPacker {
    public static int packBatch(BatchRequest request, ArrayList<String> dataArray) {
        ArrayList<String> packetArray = new ArrayList<String>();
        int ret;
        if ((ret = BatchPacker.packHeader(packetArray, request)) < 0) {
            return ret;
        }
        for (int index = 0; index < packetArray.size(); ++index) {
            // frame: STX + data + ETX + LRC
            String result = packetArray.get(index) + "\u0003";
            char lrc = POSLinkCommon.lrc(result);
            StringBuilder builder = new StringBuilder();
            builder.append("\u0002");
            builder.append(result);
            builder.append(lrc);
            dataArray.add(builder.toString());
        }
        return 0;
    }

    private static String buildMerchantExt(BatchRequest request) {
        StringBuilder multiMerchant = new StringBuilder("");
        multiMerchant.append(
                com.pax.poslink.protocol.ReportTextFormatter.packMultiMerchant(request.MultiMerchant));
        String MM_ID = POSLinkCommon.readFromExt(request.ExtData, "MM_ID");
        if (!MM_ID.isEmpty() && !multiMerchant.toString().contains("MM_ID="))
            multiMerchant.append("MM_ID=").append(MM_ID).append("\u001f");
        String MM_NAME = POSLinkCommon.readFromExt(request.ExtData, "MM_Name");
        if (!MM_NAME.isEmpty() && !multiMerchant.toString().contains("MM_NAME="))
            multiMerchant.append("MM_NAME=").append(MM_NAME).append("\u001f");
        if (!"".equals(multiMerchant.toString())) {
            multiMerchant = new StringBuilder(com.pax.poslink.protocol.ReportTextFormatter
                    .formatExtData(multiMerchant.toString()));
        }
        return multiMerchant.toString();
    }


    private static int packHeader(ArrayList<String> dataArray, BatchRequest request) {
        if(null == request){
            LogStaticWrapper.getLog().e("packBatch,request is null");
            return -998;
        }
        int transType = request.TransType;
        if(transType <= 0){
            LogStaticWrapper.getLog().e("packBatch,trans type not set");
            return -1000;
        }
        String code = getTransTypeCode(transType);
        if(code.length() == 0){
            LogStaticWrapper.getLog().e("packBatch,trans type error");
            return -1004;
        }
        // command code, field separator, protocol version
        StringBuilder builder = new StringBuilder();
        builder.append(code);
        builder.append("\u001c");
        builder.append("1.64");
        String request_headStr = builder.toString();
        try {
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder recordData = new StringBuilder();
        recordData.append(request_headStr).append(buildBody(code, request));
        dataArray.add(recordData.toString());
        return 0;
    }
    private static String getTransTypeCode(int transType){
        for(int i = 0; i < POSLinkCommon.transTypeTable.length; i++){
            if(Integer.toString(transType).compareTo(POSLinkCommon.transTypeTable[i][0]) == 0){
                return POSLinkCommon.transTypeTable[i][1];
            }
        }
        return "";
    }
    private static String buildBody(String code, BatchRequest request) {
        if(code.compareTo("B00") == 0){
            StringBuilder recordData = new StringBuilder();
            recordData.append("\u001c").append(request.Timestamp);
            recordData.append("\u001c");
            recordData.append(buildMerchantExt(request));
            return recordData.toString();
        }
        else if(code.compareTo("B02") == 0){
            StringBuilder recordData = new StringBuilder();
            recordData.append("\u001c").append(request.Timestamp);
            return recordData.toString();
        }
        else if(code.compareTo("B04") == 0){
            StringBuilder recordData = new StringBuilder();
            recordData.append("\u001c").append(getEdcTypeCode(request));
            return recordData.toString();
        }
        else if(code.compareTo("B06") == 0){
            StringBuilder recordData = new StringBuilder();
            recordData.append("\u001c").append(request.Timestamp);
            return recordData.toString();
        }
        else if(code.compareTo("B08") == 0){
            StringBuilder recordData = new StringBuilder();
            recordData.append("\u001c").append(request.SAFIndicator);
            return recordData.toString();
        }
        else if(code.compareTo("B10") == 0){
            StringBuilder recordData = new StringBuilder();
            recordData.append("\u001c").append(request.SAFIndicator);
            return recordData.toString();
        }
        else if(code.equals("B12")){
            StringBuilder recordData = new StringBuilder();
            recordData.append("\u001c").append(getEdcTypeCode(request));
            recordData.append("\u001c").append(POSLinkCommon.getPayType(request.PaymentType));
            recordData.append("\u001c").append(POSLinkCommon.getCardType(request.CardType));
            recordData.append("\u001c").append(request.RecordNum);
            recordData.append("\u001c").append(request.RefNum);
            recordData.append("\u001c").append(request.AuthCode);
            recordData.append("\u001c").append(request.ECRRefNum);
            recordData.append("\u001c");
            recordData.append(buildMerchantExt(request));
            return recordData.toString();
        }
        return "";
    }
    private static String getEdcTypeCode(BatchRequest request){
        int index = request.EDCType;
        if(index < 0 || index >= POSLinkCommon.edcTypeCodes.length){
            return "";
        }
        return POSLinkCommon.edcTypeCodes[index];
    }

}
