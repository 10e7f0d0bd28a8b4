/*
 * Describes a bank card capture request: a type tag, the transaction it refers to, amount and tip
 * as BigDecimal, plus addendum and tender data. Gson maps the fields to JSON keys such as $type
 * and TransactionId. The Parcelable methods carry the same six values across Android components in
 * a fixed order that the Parcel constructor and writeToParcel share.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class BankCardCapture extends BaseRequestComponent implements Parcelable {

    /**
     * Written under the JSON key $type. Set it through setType, because no constructor here fills
     * it.
     */
    @SerializedName("$type")
    private String mType;
    @SerializedName("TransactionId")
    private String mTransactionId;
    /**
     * BigDecimal keeps decimal amounts such as 12.30 with their exact digits and scale instead of
     * a binary floating approximation.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount;
    @SerializedName("TipAmount")
    private BigDecimal mTipAmount;
    @SerializedName("Addendum")
    private Addendum mAddendum;
    @SerializedName("TenderData")
    private TenderData mTenderData;

    public static final Creator<BankCardCapture> CREATOR = new Creator<BankCardCapture>() {
        @Override
        public BankCardCapture createFromParcel(Parcel in) {
            return new BankCardCapture(in);
        }

        @Override
        public BankCardCapture[] newArray(int size) {
            return new BankCardCapture[size];
        }
    };

    public BankCardCapture() { }

    protected BankCardCapture(Parcel in) {
        mType = in.readString();
        mTransactionId = in.readString();
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mTipAmount = iM3ParcelHelper.readBigDecimal(in);
        // Nested parcelables are read with their own class loader so that the Parcel can
        // instantiate Addendum and TenderData. The order string, string, decimal, decimal,
        // addendum, tender must match writeToParcel.
        mAddendum = in.readParcelable(Addendum.class.getClassLoader());
        mTenderData = in.readParcelable(TenderData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mTransactionId);
        // BigDecimal has no Parcel method of its own, so the helper writes it, and readBigDecimal
        // must sit at the same position.
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mTipAmount);
        dest.writeParcelable(mAddendum, flags);
        dest.writeParcelable(mTenderData, flags);
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String mTransactionId) {
        this.mTransactionId = mTransactionId;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal mAmount) {
        this.mAmount = mAmount;
    }

    public BigDecimal getTipAmount() {
        return mTipAmount;
    }

    public void setTipAmount(BigDecimal mTipAmount) {
        this.mTipAmount = mTipAmount;
    }

    public Addendum getAddendum() {
        return mAddendum;
    }

    public void setAddendum(Addendum mAddendum) {
        this.mAddendum = mAddendum;
    }

    public TenderData getTenderData() {
        return mTenderData;
    }

    public void setTenderData(TenderData mTenderData) {
        this.mTenderData = mTenderData;
    }
}
