package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Summary of a family of related transactions. It carries the family state, the captured, last
 * authorized and net amounts, the last capture time, metadata and member transaction ids.
 */
public class TransactionFamilyDetail implements Parcelable {

    @SerializedName("BatchId")
    private String mBatchId;
    
    @SerializedName("CustomerId")
    private String mCustomerId;
    
    @SerializedName("FamilyId")
    private String mFamilyId;

    /**
     * A new instance starts with the SDK's configured merchant profile id. The Parcel constructor
     * then overwrites it with the parcelled value.
     */
    @SerializedName("MerchantProfileId")
    private String mMerchantProfileId = LanriTecApi.getMerchantProfileId();
    
    @SerializedName("ServiceKey")
    private String mServiceKey;
    
    @SerializedName("FamilyState")
    private TransactionState mTransactionState;
    
    @SerializedName("CapturedAmount")
    private BigDecimal mCapturedAmount;

    @SerializedName("LastAuthorizedAmount")
    private BigDecimal mLastAuthorizedAmount;
    
    @SerializedName("NetAmount")
    private BigDecimal mNetAmount;
    
    @SerializedName("CaptureDateTime")
    private Date mCaptureDateTime;

    @SerializedName("TransactionMetaData")
    private List<TransactionMetaData> mTransactionMetaData;

    /**
     * mTransactionIds is parcelled after the metadata list. A null array comes back as null.
     */
    @SerializedName("TransactionIds")
    private String[] mTransactionIds;

    public TransactionFamilyDetail() {}

    /**
     * The read order must match writeToParcel field for field. The ten values before the metadata
     * list are read in a fixed sequence, and any shift corrupts everything after it.
     */
    private TransactionFamilyDetail(Parcel parcel) {
        mBatchId = parcel.readString();
        mCustomerId = parcel.readString();
        mFamilyId = parcel.readString();
        mMerchantProfileId = parcel.readString();
        mServiceKey = parcel.readString();
        mTransactionState = iM3ParcelHelper.readEnum(parcel, TransactionState.class);
        // The three amounts are never null after unparcelling, because writeToParcel replaces a
        // null amount with "0". For example, a null net amount comes back as BigDecimal 0.
        mCapturedAmount = new BigDecimal(parcel.readString());
        mLastAuthorizedAmount = new BigDecimal(parcel.readString());
        mNetAmount = new BigDecimal(parcel.readString());
        // A null capture time is written as 0, so it comes back as the epoch date and not null.
        mCaptureDateTime = new Date(parcel.readLong());
        // createTypedArrayList gives null when a null list was written.
        mTransactionMetaData = parcel.createTypedArrayList(TransactionMetaData.CREATOR);
        mTransactionIds = parcel.createStringArray();
    }

    /**
     * Gets the Batch Id associated with the Family.
     *
     * @return Batch Id
     */
    public String getBatchId() {
        return mBatchId;
    }

    /**
     * Sets the Batch Id associated with the Family.
     *
     * @param batchId Batch Id
     */
    public void setBatchId(String batchId) {
        mBatchId = batchId;
    }

    /**
     * Gets the customer id associated with the Family.
     *
     * @return Customer Id
     */
    public String getCustomerId() {
        return mCustomerId;
    }

    /**
     * Sets the customer id associated with the Family.
     *
     * @param customerId Customer Id
     */
    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    /**
     * Gets the Family Id.
     *
     * @return Family Id
     */
    public String getFamilyId() {
        return mFamilyId;
    }

    /**
     * Sets the Family Id.
     *
     * @param familyId Family Id
     */
    public void setFamilyId(String familyId) {
        mFamilyId = familyId;
    }

    /**
     * Gets the Merchant Profile Id.
     *
     * @return Merchant Profile Id
     */
    public String getMerchantProfileId() {
        return mMerchantProfileId;
    }

    /**
     * Sets the Merchant Profile Id.
     *
     * @param merchantProfileId Merchant Profile Id
     */
    public void setMerchantProfileId(String merchantProfileId) {
        mMerchantProfileId = merchantProfileId;
    }

    /**
     * Gets the Service Key.
     *
     * @return Service Key
     */
    public String getServiceKey() {
        return mServiceKey;
    }

    /**
     * Sets the Service Key.
     *
     * @param serviceKey Service Key
     */
    public void setServiceKey(String serviceKey) {
        mServiceKey = serviceKey;
    }

    /**
     * Gets the state of the family of transactions.
     *
     * @return Transaction State
     */
    public TransactionState getTransactionState() {
        return mTransactionState;
    }

    /**
     * Sets the state of the family of transactions.
     *
     * @param transactionState Transaction State
     */
    public void setTransactionState(TransactionState transactionState) {
        mTransactionState = transactionState;
    }

    /**
     * Gets the captured amount associated with the Family.
     *
     * @return Captured Amount
     */
    public BigDecimal getCapturedAmount() {
        return mCapturedAmount;
    }

    /**
     * Sets the captured amount associated with the Family.
     *
     * @param capturedAmount Captured Amount
     */
    public void setCapturedAmount(BigDecimal capturedAmount) {
        mCapturedAmount = capturedAmount;
    }

    /**
     * Gets the last authorized amount associated with the Family.
     *
     * @return Last Authorized Amount
     */
    public BigDecimal getLastAuthorizedAmount() {
        return mLastAuthorizedAmount;
    }

    /**
     * Sets the last authorized amount associated with the Family.
     *
     * @param lastAuthorizedAmount Last Authorized Amount
     */
    public void setLastAuthorizedAmount(BigDecimal lastAuthorizedAmount) {
        mLastAuthorizedAmount = lastAuthorizedAmount;
    }

    /**
     * Gets the net amount associated with the Family.
     *
     * @return Net Amount
     */
    public BigDecimal getNetAmount() {
        return mNetAmount;
    }

    /**
     * Sets the net amount associated with the transactions in the Family.
     *
     * @param netAmount Net amount
     */
    public void setNetAmount(BigDecimal netAmount) {
        mNetAmount = netAmount;
    }

    /**
     * Gets the last capture date and time for the family of transactions.
     *
     * @return Capture Date and Time
     */
    public Date getCaptureDateTime() {
        return mCaptureDateTime;
    }

    /**
     * Sets the last capture date and time for the family of transactions.
     *
     * @param captureDateTime Capture Date and Time
     */
    public void setCaptureDateTime(Date captureDateTime) {
        mCaptureDateTime = captureDateTime;
    }

    /**
     * Gets the transaction meta data for the family of transactions.
     *
     * @return Transaction Meta Data
     */
    public List<TransactionMetaData> getTransactionMetaData() {
        return mTransactionMetaData;
    }

    /**
     * Sets the transaction meta data for the family of transactions.
     *
     * @param transactionMetaData Transaction meta data
     */
    public void setTransactionMetaData(List<TransactionMetaData> transactionMetaData) {
        mTransactionMetaData = transactionMetaData;
    }

    /**
     * Gets the list of transaction Ids included in the TransactionFamilyDetail.
     *
     * @return Array of transaction Ids.
     */
    public String[] getTransactionIds() {
        return mTransactionIds;
    }

    /**
     * Sets the list of transaction Ids.
     *
     * @param transactionIds Array of transaction Ids.
     */
    public void setTransactionIds(String[] transactionIds) {
        mTransactionIds = transactionIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBatchId);
        dest.writeString(mCustomerId);
        dest.writeString(mFamilyId);
        dest.writeString(mMerchantProfileId);
        dest.writeString(mServiceKey);
        iM3ParcelHelper.writeEnum(dest, mTransactionState);
        dest.writeString(mCapturedAmount == null ? BigDecimal.ZERO.toString() : mCapturedAmount.toString());
        dest.writeString(mLastAuthorizedAmount == null ? BigDecimal.ZERO.toString() : mLastAuthorizedAmount.toString());
        dest.writeString(mNetAmount == null ? BigDecimal.ZERO.toString() : mNetAmount.toString());
        // Zero stands for a missing date. The Parcel constructor rebuilds it as new Date(0) rather
        // than null.
        dest.writeLong(mCaptureDateTime == null ? 0 : mCaptureDateTime.getTime());
        dest.writeTypedList(mTransactionMetaData);
        dest.writeStringArray(mTransactionIds);
    }

    public static final Parcelable.Creator<TransactionFamilyDetail> CREATOR = new Creator<TransactionFamilyDetail>() {
        @Override
        public TransactionFamilyDetail createFromParcel(Parcel source) {
            return new TransactionFamilyDetail(source);
        }

        @Override
        public TransactionFamilyDetail[] newArray(int size) {
            return new TransactionFamilyDetail[size];
        }
    };
}
