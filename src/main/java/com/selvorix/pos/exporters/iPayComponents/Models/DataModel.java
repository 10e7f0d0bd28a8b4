/*
 * Holds a transaction's fields as public values for callers to set directly; setData copies the
 * session id, amount, currency code and optional reference from an MPOS response.
 */
package com.selvorix.pos.exporters.iPayComponents.Models;

import com.selvorix.pos.exporters.iPayComponents.ByteArray;
import com.selvorix.pos.exporters.iPayComponents.MPOSResponse;

import java.util.UUID;

public class DataModel {
    public String mMethod;
    public int mReason;

    public String mCredentials;
    public String mPrintData;

    public int mFingerprintIndex;
    public  boolean mPrimaryFingerprint;

    public int mCurrCode;
    public String mRefCode;
    public  String mSum;
    public  String mSessionID;

    public int mLang;

    public int mReceiptConfiguration; //UNUSED FOR NOW
    public int mReceiptType;

    public DataModel(){}


    /**
     * SID, AMOUNT and CURRENCY are read without a null check, so each must be present in the
     * response. When REFERENCE is absent, mRefCode keeps its previous value.
     */
    public void setData(MPOSResponse mpos)
    {
        mSessionID=new String(mpos.getResponse("SID"));
        mSum=new String(mpos.getResponse("AMOUNT"));
        mCurrCode= ByteArray.byteArrayToInt(mpos.getResponse("CURRENCY"));
        if(mpos.getResponse("REFERENCE")!=null) {
            mRefCode = new String(mpos.getResponse("REFERENCE"));
        }
        UUID.randomUUID().toString();
        mReason=1;
    }
}
