/*
 * Builds the JSON body for a return request that refers to an earlier transaction by id. The body
 * carries the application and merchant profile ids, optional BankCardCapture difference data and a
 * fixed $type marker. getBody serializes the whole object with an ordered Gson from
 * JsonOrderHelper.
 */
package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.transaction.BankCardCapture;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ReturnByIdRequest extends BaseRequestComponent{
    /**
     * Being static, this constant is skipped by Gson's default field exclusion; the constructor
     * copies it into mType so the value appears in the JSON under $type.
     */
    private static final String TYPE = "ReturnById,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest";

    @SerializedName("ApplicationProfileId")
    private String mApplicationProfileId;

    @SerializedName("MerchantProfileId")
    private String mMerchantProfileId;

    @SerializedName("DifferenceData")
    private BankCardCapture mDifferenceData;

    @SerializedName("$type")
    private String mType;

    /**
     * Profile IDs are taken from the LanriTecApi values current at construction; later changes
     * there do not reach an existing request unless the setters are used.
     */
    public ReturnByIdRequest() {
        mApplicationProfileId = LanriTecApi.getApplicationProfileId();
        mType = TYPE;
        mMerchantProfileId = LanriTecApi.getMerchantProfileId();
    }

    public String getApplicationProfileId() {
        return mApplicationProfileId;
    }

    public void setApplicationProfileId(String mApplicationProfileId) {
        this.mApplicationProfileId = mApplicationProfileId;
    }

    public String getMerchantProfileId() {
        return mMerchantProfileId;
    }

    public void setMerchantProfileId(String mMerchantProfileId) {
        this.mMerchantProfileId = mMerchantProfileId;
    }

    public BankCardCapture getDifferenceData() {
        return mDifferenceData;
    }

    public void setDifferenceData(BankCardCapture mDifferenceData) {
        this.mDifferenceData = mDifferenceData;
    }


    public String getBody() {
        // Builds the serializer from the custom type set registered for
        // RequestType.TRANSACTION_CANCEL, so nested fields such as DifferenceData are written as
        // that set defines.
        Gson customGson = JsonOrderHelper.getOrderedGsonSerializer(JsonOrderHelper.getCustomTypesForSerialization(JsonOrderHelper.RequestType.TRANSACTION_CANCEL));
        return customGson.toJson(this);
    }
}
