/*
 * Assembles the JSON body of a bank card transaction request. The constructor fills in both
 * profile ids. The caller attaches a BankCardTransaction and may change the "$type" string, and
 * getBody then serializes the whole object with an ordered Gson serializer.
 */
package com.lanritec.sdk.api.transaction.auth;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.annotations.SerializedName;

public class BankCardTransactionRequest extends BaseRequestComponent {
    @SerializedName("$type")
    private String      mType = "AuthorizeTransaction,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest";

    @SerializedName("ApplicationProfileId")
    private String      mApplicationProfileId;
    @SerializedName("MerchantProfileId")
    private String      mMerchantProfileId;
    @SerializedName("Transaction")
    private BankCardTransaction       mTransaction;

    /**
     * Profile ids are copied from LanriTecApi once, at construction time; later changes there do
     * not reach an existing request.
     */
    public BankCardTransactionRequest() {
        mApplicationProfileId = LanriTecApi.getApplicationProfileId();
        mMerchantProfileId = LanriTecApi.getMerchantProfileId();
    }

    public String getType() {
        return mType;
    }

    /**
     * Takes the raw string, so callers pass a Type constant's getTypeString() value to switch
     * between authorize, authorize-and-capture and return.
     */
    public void setType(String mType) {
        this.mType = mType;
    }

    public String getApplicationProfileId() {
        return mApplicationProfileId;
    }

    public void setApplicationProfileId(String applicationProfileId) {
        mApplicationProfileId = applicationProfileId;
    }

    public String getMerchantProfileId() {
        return mMerchantProfileId;
    }

    public void setMerchantProfileId(String merchantProfileId) {
        mMerchantProfileId = merchantProfileId;
    }

    public BankCardTransaction getTransaction() {
        return mTransaction;
    }

    public void setTransaction(BankCardTransaction transaction) {
        mTransaction = transaction;
    }

    /**
     * Returns true only when a transaction, its tender data and card security data are all
     * present. A missing link at any level returns false instead of throwing.
     */
    public boolean isSwiped() {
        return (getTransaction() != null && getTransaction().getTenderData() != null
                && getTransaction().getTenderData().getCardSecurityData() != null);
    }

    /**
     * Serializes this object, including the nested transaction, with the custom type settings
     * JsonOrderHelper gives for TRANSACTION_AUTHORIZATION. The same settings are used whatever
     * string mType holds. The transient transaction id of the nested object is left out by Gson.
     */
    public String getBody() {
        String bodyDetails = JsonOrderHelper.getOrderedGsonSerializer(JsonOrderHelper
                .getCustomTypesForSerialization(JsonOrderHelper.RequestType.TRANSACTION_AUTHORIZATION)).toJson(this);
        return bodyDetails;
    }

    /**
     * Lists the accepted "$type" strings, which are applied through setType.
     */
    public enum Type {
        AUTHORIZE("AuthorizeTransaction,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest"),
        AUTHORIZE_AND_CAPTURE("AuthorizeAndCaptureTransaction,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest"),
        RETURN_UNLINKED("ReturnTransaction,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest");

        private String mTypeString;

        Type(String typeString) {
            mTypeString = typeString;
        }

        public String getTypeString() {
            return mTypeString;
        }
    }
}
