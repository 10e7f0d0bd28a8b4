/*
 * Carries a net amount and a count, filled from the JSON keys "NetAmount" and "Count" by Gson and
 * passed between Android components as a Parcelable. The Parcel constructor must read fields in
 * the same order writeToParcel writes them: first the amount through iM3ParcelHelper, then the
 * count as an int.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class TransactionReturnTotal implements Parcelable {
    @SerializedName("NetAmount")
    private BigDecimal         mNetAmount;
    @SerializedName("Count")
    private int                mCount;

    public TransactionReturnTotal() {
    }

    protected TransactionReturnTotal(Parcel in) {
        // Must stay first, because writeToParcel writes the amount before the count.
        mNetAmount = iM3ParcelHelper.readBigDecimal(in);
        mCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBigDecimal(dest, mNetAmount);
        dest.writeInt(mCount);
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<TransactionReturnTotal> CREATOR = new Creator<TransactionReturnTotal>() {
        @Override
        public TransactionReturnTotal createFromParcel(Parcel in) {
            return new TransactionReturnTotal(in);
        }

        @Override
        public TransactionReturnTotal[] newArray(int size) {
            return new TransactionReturnTotal[size];
        }
    };

    public BigDecimal getNetAmount() {
        return mNetAmount;
    }

    public void setNetAmount(BigDecimal netAmount) {
        mNetAmount = netAmount;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
