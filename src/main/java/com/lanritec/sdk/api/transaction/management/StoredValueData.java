package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.CvResult;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Stored value card result fields, read from JSON through Gson and passed between Android
 * components as a Parcelable.
 */
public class StoredValueData implements Parcelable {

    @SerializedName("CardRestrictionValue")
    private String mCardRestrictionValue;

    @SerializedName("OrderId")
    private String mOrderId;

    @SerializedName("CardStatus")
    private String mCardStatus;

    @SerializedName("CVResult")
    private CvResult mCvResult;

    @SerializedName("NewBalance")
    private BigDecimal mNewBalance;

    @SerializedName("PreviousBalance")
    private BigDecimal mPreviousBalance;

    public StoredValueData() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Any reordering or added
     * field must change both methods together.
     */
    private StoredValueData(Parcel parcel) {
        mCardRestrictionValue = parcel.readString();
        mOrderId = parcel.readString();
        mCardStatus = parcel.readString();
        mCvResult = iM3ParcelHelper.readEnum(parcel, CvResult.class);
        // writeToParcel never writes a null balance, so this parse does not fail on a parcel this
        // class wrote. The cost is that a balance that was null comes back as zero, so null and
        // zero cannot be told apart after a round trip.
        mNewBalance = new BigDecimal(parcel.readString());
        mPreviousBalance = new BigDecimal(parcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mCardRestrictionValue);
        parcel.writeString(mOrderId);
        parcel.writeString(mCardStatus);
        iM3ParcelHelper.writeEnum(parcel, mCvResult);
        // Null is written as "0" because the reading constructor builds a BigDecimal from the
        // string.
        parcel.writeString(mNewBalance == null ? BigDecimal.ZERO.toString() : mNewBalance.toString());
        parcel.writeString(mPreviousBalance == null ? BigDecimal.ZERO.toString() : mPreviousBalance.toString());
    }

    public static final Parcelable.Creator<StoredValueData> CREATOR = new Parcelable.Creator<StoredValueData>() {

        @Override
        public StoredValueData createFromParcel(Parcel parcel) {
            return new StoredValueData(parcel);
        }

        @Override
        public StoredValueData[] newArray(int i) {
            return new StoredValueData[i];
        }
    };

    /**
     * Gets Card Restriction Value
     *
     * @return string - cardRestricitonValue
     */
    public String getCardRestrictionValue() {
        return mCardRestrictionValue;
    }

    /**
     * sets Card Restriction Value
     *
     * @param cardRestrictionValue - card restriction value
     */
    public void setCardRestrictionValue(String cardRestrictionValue) {
        mCardRestrictionValue = cardRestrictionValue;
    }

    /**
     * gets Order ID
     *
     * @return OrderID - String
     */
    public String getOrderId() {
        return mOrderId;
    }

    /**
     * sets order id as string
     *
     * @param orderId - order id
     */
    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    /**
     * gets card status
     *
     * @return cardStatus
     */
    public String getCardStatus() {
        return mCardStatus;
    }

    /**
     * sets card status
     *
     * @param cardStatus - card status
     */
    public void setCardStatus(String cardStatus) {
        mCardStatus = cardStatus;
    }

    /**
     * gets cvResult
     *
     * @return cvResult as {@link CvResult}
     * @see CvResult
     */
    public CvResult getCvResult() {
        return mCvResult;
    }

    /**
     * sets CV Result as {@link CvResult}
     *
     * @param cvResult - cvResult
     * @see CvResult
     */
    public void setCvResult(CvResult cvResult) {
        mCvResult = cvResult;
    }

    /**
     * gets new balance.
     *
     * @return {@link BigDecimal}
     * @see #getPreviousBalance()
     */
    public BigDecimal getNewBalance() {
        return mNewBalance;
    }

    /**
     * sets new balance
     *
     * @param newBalance - {@link BigDecimal}
     */
    public void setNewBalance(BigDecimal newBalance) {
        mNewBalance = newBalance;
    }

    /**
     * gets previous balance
     *
     * @return {@link BigDecimal}
     */
    public BigDecimal getPreviousBalance() {
        return mPreviousBalance;
    }

    /**
     * sets previous balance
     */
    public void setPreviousBalance(BigDecimal previousBalance) {
        mPreviousBalance = previousBalance;
    }
}
