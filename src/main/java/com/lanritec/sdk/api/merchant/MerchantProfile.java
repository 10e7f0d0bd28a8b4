/*
 * Pairs a profile and service identity with a last-updated time, the merchant's data and its
 * transaction defaults. Gson reads it from JSON, and it moves across Android components as a
 * Parcelable. The parcel layout is three strings, a long for the time, then the two nested
 * parcelables, and the private constructor must read them in that same order.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MerchantProfile implements Parcelable
{
    @SerializedName("ProfileId")
    private String mProfileId;
    @SerializedName("ServiceId")
    private String mServiceId;
    @SerializedName("ServiceName")
    private String mServiceName;
    @SerializedName("LastUpdated")
    private Date mLastUpdatedTime;
    @SerializedName("MerchantData")
    private MerchantData mMerchantData;
    @SerializedName("TransactionData")
    private MerchantTransactionData mTransactionData;

    /**
     * Leaves every field null for Gson or the setters to fill.
     */
    public MerchantProfile()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mProfileId);
        dest.writeString(mServiceId);
        dest.writeString(mServiceName);
        // The time travels as epoch milliseconds with null written as 0, so a null time and a time
        // exactly at the epoch both read back as new Date(0).
        dest.writeLong(mLastUpdatedTime == null ? 0 : mLastUpdatedTime.getTime());
        dest.writeParcelable(mMerchantData, 0);
        dest.writeParcelable(mTransactionData, 0);
    }

    private MerchantProfile(Parcel in)
    {
        mProfileId = in.readString();
        mServiceId = in.readString();
        mServiceName = in.readString();
        // A Date is always built here, so after unparceling getLastUpdatedTime never returns null.
        mLastUpdatedTime = new Date(in.readLong());
        // Nested reads use their own types' class loaders so the Parcel can find each CREATOR; a
        // null written before reads back as null.
        mMerchantData = in.readParcelable(MerchantData.class.getClassLoader());
        mTransactionData = in.readParcelable(MerchantTransactionData.class.getClassLoader());
    }

    public static final Parcelable.Creator<MerchantProfile> CREATOR = new Parcelable.Creator<MerchantProfile>() {
        public MerchantProfile createFromParcel(Parcel source) { return new MerchantProfile(source); }
        public MerchantProfile[] newArray(int size) { return new MerchantProfile[size]; }
    };

    public String getProfileId()
    {
        return mProfileId;
    }

    public void setProfileId(String profileId)
    {
        this.mProfileId = profileId;
    }

    public String getServiceId()
    {
        return mServiceId;
    }

    public void setServiceId(String serviceId)
    {
        this.mServiceId = serviceId;
    }

    public String getServiceName()
    {
        return mServiceName;
    }

    public void setServiceName(String serviceName)
    {
        this.mServiceName = serviceName;
    }

    public Date getLastUpdatedTime()
    {
        return mLastUpdatedTime;
    }

    public void setLastUpdatedTime(Date lastUpdatedTime)
    {
        this.mLastUpdatedTime = lastUpdatedTime;
    }

    public MerchantData getMerchantData()
    {
        return mMerchantData;
    }

    public void setMerchantData(MerchantData merchantData)
    {
        this.mMerchantData = merchantData;
    }

    public MerchantTransactionData getTransactionData()
    {
        return mTransactionData;
    }

    public void setTransactionData(MerchantTransactionData transactionData)
    {
        this.mTransactionData = transactionData;
    }
}
