package com.pax.poslink;

import com.pax.poslink.internal.util.BlankChecker;
import com.pax.poslink.support.ReportTextFormatter;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class ReportPacker {
    public static int packReport(ReportRequest request, ArrayList<String> packList) {
        ArrayList<String> list = new ArrayList<>();
        //do pack
        int r = appendPackedReport(list, request);
        if (r < 0)
            return r;

        //do lrc check sum
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            s = s + "\u0003";
            char lrc = POSLinkCommon.lrc(s);
            s = "\u0002" + s + lrc;
            packList.add(s);
        }
        return 0;
    }

    private static String buildExtInfo(ReportRequest request) {
        String ext = "";
        StringBuilder extbuf = new StringBuilder(ext);
        extbuf.append(ReportTextFormatter.format(request.MultiMerchant));
        String extID = POSLinkCommon.readFromExt(request.ExtData, "MM_ID");//直接从extdata里读
        if (!extID.isEmpty()) {
            extbuf.append("MM_ID=").append(extID).append("\u001f");
        }

        String extName = POSLinkCommon.readFromExt(request.ExtData, "MM_Name");//直接从extdata里读
        if (!extName.isEmpty()) {
            extbuf.append("MM_NAME=").append(extName).append("\u001f");
        }

        String globUid = POSLinkCommon.readFromExt(request.ExtData, "GlobalUID");
        if (!globUid.isEmpty()) {
            extbuf.append("GLOBALUID=").append(globUid).append("\u001f");
        }

        String href = BlankChecker.isBlank(request.HRefNum) ?
                POSLinkCommon.readFromExt(request.ExtData, "HRefNum") : request.HRefNum;
        if (!href.isEmpty()) {
            extbuf.append("HREF=").append(href).append("\u001f");
        }

        String _TRA = request.LastTransaction;
        if (!_TRA.isEmpty()) {
            extbuf.append("LASTTRANSACTION=").append(_TRA).append("\u001f");
        }

        //有扩展内容时,整体再格式化一次
        if (!"".equals(extbuf.toString())) {
            extbuf = new StringBuilder(ReportTextFormatter.format(extbuf.toString()));
        }

        return extbuf.toString();
    }

    private static int appendPackedReport(ArrayList<String> packList, ReportRequest request) {
        if (request == null) {
            LogStaticWrapper.getLog().e("packReport,request is null");
            return -998;
        }

        //SET TRANS_TYPE
        int trans_id = request.TransType;
        if (trans_id <= 0) {
            LogStaticWrapper.getLog().e("packReport,trans type no set");
            return -1000;//没有设定交易类型
        }

        String trans_type = transTypeName(trans_id);
        if (trans_type.length() == 0) {
            LogStaticWrapper.getLog().e("packReport,trans type error");
            return -1004;//交易类型未定义
        }

        String str = trans_type + "\u001c";
        str = str + "1.64";

        //此处判空为false，上一步已经校验
        try {
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String specStr = buildFieldsByType(trans_type, request);

        str = str + specStr;
        packList.add(str);

        return 0;
    }

    private static String transTypeName(int trans_id) {
        String rTransType;
        int iTransType = -1;
        for (int i = 0; i < POSLinkCommon.d_3.length; i++) {
            int r = Integer.toString(trans_id).compareTo(
                    POSLinkCommon.d_3[i][0]);
            if (r == 0) {
                iTransType = i;
                break;
            }
        }
        if (iTransType < 0)
            rTransType = "";
        else
            rTransType = POSLinkCommon.d_3[iTransType][1];
        return rTransType;
    }

    private static String buildFieldsByType(String rTransType, ReportRequest request) {
        StringBuilder str = new StringBuilder();
        //ToReport
        if ("R00".equals(rTransType)) {
            str.append("\u001c");
            String edcType = edcTypeName(request);
            str.append(edcType).append("\u001c");
            str.append(POSLinkCommon.getCardType(request.CardType));
        } else if ("R02".equals(rTransType)) {//ToReport
            str.append("\u001c");
            str.append(edcTypeName(request)).append("\u001c");
            str.append(POSLinkCommon.getPayType(request.PaymentType)).append("\u001c");
            str.append(POSLinkCommon.getCardType(request.CardType)).append("\u001c");
            str.append(request.RecordNum).append("\u001c");
            str.append(request.RefNum).append("\u001c");
            str.append(request.AuthCode).append("\u001c");
            str.append(request.ECRRefNum).append("\u001c");
            str.append(buildExtInfo(request)).append("\u001c");
            str.append(BlankChecker.isBlank(request.TransactionResultType) ? "0" : request.TransactionResultType);

        } else if ("R04".equals(rTransType)) {
        } else if ("R06".equals(rTransType)) {
        } else if ("R08".equals(rTransType)) {
        } else if ("R10".equals(rTransType)) {//ToReport
            str.append("\u001c").append(request.SAFIndicator);
        } else if ("R12".equals(rTransType)) {//ToReport
            str.append("\u001c");
            str.append(edcTypeName(request)).append("\u001c");
            str.append(POSLinkCommon.getPayType(request.PaymentType)).append("\u001c");
            str.append(POSLinkCommon.getCardType(request.CardType)).append("\u001c");
            str.append(request.AuthCode).append("\u001c");
            str.append(request.ECRTransID).append("\u001c");
            str.append(buildExtInfo(request));
        }

        return str.toString();
    }

    private static String edcTypeName(ReportRequest request) {
        int iEDCType = request.EDCType;
        if (iEDCType < 0 || iEDCType >= POSLinkCommon.i.length) {
            return "";
        }
        return POSLinkCommon.i[iEDCType];
    }

}
