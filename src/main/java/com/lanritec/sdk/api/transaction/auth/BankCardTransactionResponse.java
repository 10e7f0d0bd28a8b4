/*
 * Holds the reply to a bank card transaction, built from a ConnectionResponse through the static
 * create method and the inherited create helper, which receives this class. Gson fills the fields
 * from the JSON keys in their annotations. Almost every field is read-only after parsing. Only the
 * EMV data and the cardholder name have setters. The cardholder name is transient, so it never
 * comes from or goes back into JSON and holds only what the caller sets. Status information
 * arrives in two forms: a free string code and an enum.
 */
package com.lanritec.sdk.api.transaction.auth;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.transaction.Addendum;
import com.lanritec.sdk.api.transaction.AdviceResponse;
import com.lanritec.sdk.api.transaction.AvsResult;
import com.lanritec.sdk.api.transaction.CaptureState;
import com.lanritec.sdk.api.transaction.CardType;
import com.lanritec.sdk.api.transaction.CommercialCardResponse;
import com.lanritec.sdk.api.transaction.CvResult;
import com.lanritec.sdk.api.transaction.EmvDataResponse;
import com.lanritec.sdk.api.transaction.PrepaidCard;
import com.lanritec.sdk.api.transaction.Resubmit;
import com.lanritec.sdk.api.transaction.ReturnedAci;
import com.lanritec.sdk.api.transaction.ServiceTransactionDateTime;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.api.transaction.TransactionStatus;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

public class BankCardTransactionResponse extends ApiResponse {
    @SerializedName("IsAcknowledged")
    private boolean                    mIsAcknowledged;
    @SerializedName("CardType")
    private CardType                   mCardType;
    @SerializedName("CardLevel")
    private String                     mCardLevel;
    @SerializedName("ReturnedACI")
    private ReturnedAci                mReturnedAci;
    @SerializedName("CVResult")
    private CvResult                   mCvResult;
    @SerializedName("AdviceResponse")
    private AdviceResponse             mAdviceResponse;
    @SerializedName("CaptureState")
    private CaptureState               mCaptureState;
    /**
     * Filled from "StatusCode", a free string. It is separate from mStatus, which Gson maps from
     * "Status" into the TransactionStatus enum.
     */
    @SerializedName("StatusCode")
    private String                     mTransactionStatusCode;
    @SerializedName("StatusMessage")
    private String                     mStatusMessage;
    @SerializedName("ApprovalCode")
    private String                     mApprovalCode;
    @SerializedName("TransactionId")
    private String                     mTransactionId;
    @SerializedName("OriginatorTransactionId")
    private String                     mOriginatorTransactionId;
    @SerializedName("BatchId")
    private String                     mBatchId;
    @SerializedName("MerchantId")
    private String                     mMerchantId;
    @SerializedName("TerminalId")
    private String                     mTerminalId;
    /**
     * Starts at zero, not null. When the key is absent, Gson keeps the zero only if the instance
     * was made through the constructor. An explicit JSON null replaces it with null. The other
     * three amounts behave the same way.
     */
    @SerializedName("Amount")
    private BigDecimal                 mAmount               = BigDecimal.ZERO;
    @SerializedName("FeeAmount")
    private BigDecimal                 mFeeAmount            = BigDecimal.ZERO;
    @SerializedName("FinalBalance")
    private BigDecimal                 mFinalBalance         = BigDecimal.ZERO;
    @SerializedName("CashBackAmount")
    private BigDecimal                 mCashBackAmount       = BigDecimal.ZERO;
    @SerializedName("SettlementDate")
    private Date                       mSettlementDate;
    @SerializedName("AVSResult")
    private AvsResult                  mAVSResult;
    @SerializedName("EMVDataResponse")
    private EmvDataResponse            mEmvDataResponse;
    @SerializedName("TransactionState")
    private TransactionState           mTransactionState;
    /**
     * Gson's enum handling gives null for any status string other than the three names in
     * TransactionStatus.
     */
    @SerializedName("Status")
    private TransactionStatus          mStatus;
    @SerializedName("Addendum")
    private Addendum                   mAddendum;
    @SerializedName("Reference")
    private String                     mReference;
    @SerializedName("Expire")
    private String                     mExpire;
    @SerializedName("MaskedPAN")
    private String                     mMaskedPAN;
    @SerializedName("CommercialCardResponse")
    private CommercialCardResponse     mCommercialCardResponse;
    @SerializedName("PrepaidCard")
    private PrepaidCard                mPrepaidCard;
    @SerializedName("ServiceTransactionId")
    private String                     mServiceTransactionId;
    @SerializedName("PaymentAccountDataToken")
    private String                     mPaymentAccountDataToken;
    @SerializedName("OrderId")
    private String                     mOrderId;
    @SerializedName("ServiceTransactionDateTime")
    private ServiceTransactionDateTime mServiceTransactionDateTime;
    @SerializedName("AuthorizationServerUrl")
    private String                     mAuthorizationServerUrl;
    @SerializedName("RetrievalReferenceNumber")
    private String                     mRetrievalReferenceNumber;
    @SerializedName("Resubmit")
    private Resubmit                   mResubmit;
    @SerializedName("DowngradeCode")
    private String                     mDowngradeCode;

    /**
     * Transient, so Gson neither reads it from the reply nor writes it. setCardholderName is its
     * only source.
     */
    private transient String           mCardholderName;

    /**
     * A missing "IsAcknowledged" key leaves the primitive at false.
     */
    public boolean isAcknowledged() {
        return mIsAcknowledged;
    }

    public AdviceResponse getAdviceResponse() {
        return mAdviceResponse;
    }

    public CommercialCardResponse getCommercialCardResponse() {
        return mCommercialCardResponse;
    }

    public CardType getCardType() {
        return mCardType;
    }

    public ReturnedAci getReturnedAci() {
        return mReturnedAci;
    }

    public CvResult getCvResult() {
        return mCvResult;
    }

    public CaptureState getCaptureState() {
        return mCaptureState;
    }

    public TransactionState getTransactionState() {
        return mTransactionState;
    }

    /**
     * Null means the key was missing or held an unrecognised value. Check the string status code
     * before treating null as a failure.
     */
    public TransactionStatus getStatus() {
        return mStatus;
    }

    public Resubmit getResubmit() {
        return mResubmit;
    }

    public PrepaidCard getPrepaidCard() {
        return mPrepaidCard;
    }

    /**
     * Usually non-null thanks to the zero default, but it can be null when the JSON holds an
     * explicit null for this key.
     */
    public BigDecimal getAmount() {
        return mAmount;
    }

    public BigDecimal getFeeAmount() {
        return mFeeAmount;
    }

    public BigDecimal getFinalBalance() {
        return mFinalBalance;
    }

    public BigDecimal getCashBackAmount() {
        return mCashBackAmount;
    }

    public Date getSettlementDate() {
        return mSettlementDate;
    }

    /**
     * Returns the raw "StatusCode" string exactly as it arrived. It is never derived from
     * getStatus().
     */
    public String getTransactionStatusCode() {
        return mTransactionStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public String getApprovalCode() {
        return mApprovalCode;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getOriginatorTransactionId() {
        return mOriginatorTransactionId;
    }

    public String getBatchId() {
        return mBatchId;
    }

    public String getServiceTransactionId() {
        return mServiceTransactionId;
    }

    public String getMaskedPAN() {
        return mMaskedPAN;
    }

    public String getReference() {
        return mReference;
    }

    public String getExpire() {
        return mExpire;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPaymentAccountDataToken() {
        return mPaymentAccountDataToken;
    }

    public String getRetrievalReferenceNumber() {
        return mRetrievalReferenceNumber;
    }

    public String getCardLevel() {
        return mCardLevel;
    }

    public String getDowngradeCode() {
        return mDowngradeCode;
    }

    public String getAuthorizationServerUrl() {
        return mAuthorizationServerUrl;
    }

    public AvsResult getAVSResult() {
        return mAVSResult;
    }

    public Addendum getAddendum() {
        return mAddendum;
    }

    public ServiceTransactionDateTime getServiceTransactionDateTime() {
        return mServiceTransactionDateTime;
    }

    public EmvDataResponse getEmvDataResponse() {
        return mEmvDataResponse;
    }

    /**
     * One of only two setters, so a caller can replace the parsed EMV data after the reply has
     * been read.
     */
    public void setEmvDataResponse(EmvDataResponse emvDataResponse) {
        this.mEmvDataResponse = emvDataResponse;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    /**
     * Must be called by the caller after parsing if the name is needed, because the JSON never
     * supplies it.
     */
    public void setCardholderName(String mCardholderName) {
        this.mCardholderName = mCardholderName;
    }

    public String getMerchantId() {
        return mMerchantId;
    }

    public String getTerminalId() {
        return mTerminalId;
    }

    /**
     * Passes this class to the inherited create helper, so the reply body is read as a
     * BankCardTransactionResponse rather than as the base ApiResponse type.
     */
    public static BankCardTransactionResponse create(ConnectionResponse connectionResponse) {
        return create(connectionResponse, BankCardTransactionResponse.class);
    }

}
