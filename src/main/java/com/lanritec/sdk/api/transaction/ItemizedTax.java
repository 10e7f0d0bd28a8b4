/*
 * Describes one tax entry by amount, rate and a free-form type string. It is serialised to JSON
 * through @SerializedName and passed between Android components as a Parcelable whose fields
 * travel in declaration order: amount, rate, then type.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ItemizedTax extends BaseRequestComponent implements Parcelable
{
    /**
     * Both amounts start at BigDecimal.ZERO, so an entry built by the no-arg constructor, or by
     * Gson from JSON that omits them, holds zero rather than null. The Parcel constructor
     * overwrites these defaults with whatever iM3ParcelHelper reads.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount = BigDecimal.ZERO;

    @SerializedName("Rate")
    private BigDecimal mRate = BigDecimal.ZERO;

    @SerializedName("Type")
    private String mType;

    public ItemizedTax() {
    }

    /**
     * Reads two decimals and then a string, mirroring writeToParcel. Reordering either side breaks
     * the round trip.
     */
    protected ItemizedTax( final Parcel parcel )
    {
        mAmount = iM3ParcelHelper.readBigDecimal( parcel );
        mRate = iM3ParcelHelper.readBigDecimal( parcel );
        mType = parcel.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        iM3ParcelHelper.writeBigDecimal( dest, mAmount );
        iM3ParcelHelper.writeBigDecimal( dest, mRate );
        dest.writeString( mType );
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal mAmount) {
        this.mAmount = mAmount;
    }

    public BigDecimal getRate() {
        return mRate;
    }

    public void setRate(BigDecimal mRate) {
        this.mRate = mRate;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public static final Creator<ItemizedTax> CREATOR = new Creator<ItemizedTax>() {
        @Override
        public ItemizedTax createFromParcel(final Parcel parcel) {
            return new ItemizedTax(parcel);
        }

        @Override
        public ItemizedTax[] newArray(final int size) {
            return new ItemizedTax[size];
        }
    };
}
