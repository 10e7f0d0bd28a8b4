/*
 * Carries the descriptive fields of one transaction: amount, masked card number, card type,
 * identifiers, timestamp, class/type pair and state. Gson maps the object, and it also travels
 * between Android components as a Parcelable. The private parcel constructor and writeToParcel
 * walk the same ten fields in the same order. Amount, the date, the nested pair and the state have
 * their own encodings, while the strings use Parcel's own string methods. The public no-argument
 * constructor leaves every field null, for Gson or callers to fill in through the setters.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

public class MetaData implements Parcelable {
    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("MaskedPAN")
    private String mMaskedPan;

    @SerializedName("CardType")
    private String mCardType;

    @SerializedName("SequenceNumber")
    private String mSequenceNumber;

    @SerializedName("ServiceId")
    private String mServiceId;

    @SerializedName("TransactionId")
    private String mTransactionId;

    @SerializedName("WorkflowId")
    private String mWorkflowId;

    @SerializedName("TransactionDateTime")
    private Date mTransactionDateTime;

    @SerializedName("TransactionClassTypePair")
    private TransactionClassTypePair mTransactionClassTypePair;

    @SerializedName("TransactionState")
    private TransactionState mTransactionState;



    /**
     * Each read must sit at the same position as its write in writeToParcel. Inserting or
     * reordering a field on only one side shifts every later value, so the fields after it are
     * read from the wrong bytes.
     */
    private MetaData(Parcel in) {
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mMaskedPan = in.readString();
        mCardType = in.readString();
        mSequenceNumber = in.readString();
        mServiceId = in.readString();
        mTransactionId = in.readString();
        mWorkflowId = in.readString();
        // The date travels as milliseconds since the epoch. Because writeToParcel stores 0 for a
        // null date, a null timestamp comes back here as new Date(0), not null.
        mTransactionDateTime = new Date(in.readLong());
        // Uses TransactionClassTypePair's class loader so the nested Parcelable can be resolved; a
        // null pair written by writeParcelable reads back as null.
        mTransactionClassTypePair = in.readParcelable(TransactionClassTypePair.class.getClassLoader());
        mTransactionState = iM3ParcelHelper.readEnum(in, TransactionState.class);
    }

    public static final Creator<MetaData> CREATOR = new Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(Parcel in) {
            return new MetaData(in);
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        dest.writeString(mMaskedPan);
        dest.writeString(mCardType);
        dest.writeString(mSequenceNumber);
        dest.writeString(mServiceId);
        dest.writeString(mTransactionId);
        dest.writeString(mWorkflowId);
        // Null-guarded so an unset timestamp does not throw; for example, a Date of 1000 ms is
        // written as 1000L and rebuilt by the constructor as the same instant.
        dest.writeLong(mTransactionDateTime == null ? 0 : mTransactionDateTime.getTime());
        dest.writeParcelable(mTransactionClassTypePair, 0);
        iM3ParcelHelper.writeEnum(dest, mTransactionState);
    }

    public MetaData() { }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal mAmount) {
        this.mAmount = mAmount;
    }

    public String getMaskedPan() {
        return mMaskedPan;
    }

    public void setMaskedPan(String mMaskedPan) {
        this.mMaskedPan = mMaskedPan;
    }

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String mCardType) {
        this.mCardType = mCardType;
    }

    public String getSequenceNumber() {
        return mSequenceNumber;
    }

    public void setSequenceNumber(String mSequenceNumber) {
        this.mSequenceNumber = mSequenceNumber;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String mServiceId) {
        this.mServiceId = mServiceId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String mTransactionId) {
        this.mTransactionId = mTransactionId;
    }

    public String getWorkflowId() {
        return mWorkflowId;
    }

    public void setWorkflowId(String mWorkflowId) {
        this.mWorkflowId = mWorkflowId;
    }

    public Date getTransactionDateTime() {
        return mTransactionDateTime;
    }

    public void setTransactionDateTime(Date mTransactionDateTime) {
        this.mTransactionDateTime = mTransactionDateTime;
    }

    public TransactionClassTypePair getTransactionClassTypePair() {
        return mTransactionClassTypePair;
    }

    public void setTransactionClassTypePair(TransactionClassTypePair mTransactionClassTypePair) {
        this.mTransactionClassTypePair = mTransactionClassTypePair;
    }

    public TransactionState getTransactionState() {
        return mTransactionState;
    }

    public void setTransactionState(TransactionState mTransactionState) {
        this.mTransactionState = mTransactionState;
    }
}
