/*
 * Wraps a single bankcard transaction-defaults object so it can be read from JSON under the
 * BankcardTransactionDataDefaults key and passed through Parcels.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MerchantTransactionData implements Parcelable
{
    @SerializedName("BankcardTransactionDataDefaults")
    private BankcardTransactionDataDefaults mBankcardTransactionDataDefaults;

    /**
     * Leaves the defaults null until Gson or the setter fills them.
     */
    public MerchantTransactionData()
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
        // The parcel holds just this one nested parcelable; a null reference is written as a null
        // marker and the constructor reads it back as null.
        dest.writeParcelable(mBankcardTransactionDataDefaults, 0);
    }

    private MerchantTransactionData(Parcel in)
    {
        // The nested type's class loader lets the Parcel find its CREATOR.
        mBankcardTransactionDataDefaults = in.readParcelable(BankcardTransactionDataDefaults.class.getClassLoader());
    }

    public static final Parcelable.Creator<MerchantTransactionData> CREATOR = new Parcelable.Creator<MerchantTransactionData>() {
        public MerchantTransactionData createFromParcel(Parcel source) { return new MerchantTransactionData(source); }
        public MerchantTransactionData[] newArray(int size) { return new MerchantTransactionData[size]; }
    };

    public BankcardTransactionDataDefaults getBankcardTransactionDataDefaults()
    {
        return mBankcardTransactionDataDefaults;
    }

    public void setBankcardTransactionDataDefaults(BankcardTransactionDataDefaults bankcardTransactionDataDefaults)
    {
        this.mBankcardTransactionDataDefaults = bankcardTransactionDataDefaults;
    }
}
