/*
 * Wraps one tax exemption status that Gson writes under the key "IsTaxExempt" and that also
 * travels as a Parcelable. The Parcel constructor and writeToParcel both go through the same
 * helper's enum read and write, so they must stay a matched pair.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the tax exemption status of the requested transaction.
 */
public class TaxExempt extends BaseRequestComponent implements Parcelable {
    @SerializedName("IsTaxExempt")
    private TaxExemptionStatus mTaxExemptionStatus;

    public TaxExempt() {
    }

    /**
     * Rebuilds the status with the helper's readEnum, which is given the enum class so it can turn
     * the stored form back into a TaxExemptionStatus constant.
     */
    protected TaxExempt(Parcel in) {
        mTaxExemptionStatus = iM3ParcelHelper.readEnum(in, TaxExemptionStatus.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        iM3ParcelHelper.writeEnum(dest, mTaxExemptionStatus);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaxExempt> CREATOR = new Creator<TaxExempt>() {
        @Override
        public TaxExempt createFromParcel(Parcel in) {
            return new TaxExempt(in);
        }

        @Override
        public TaxExempt[] newArray(int size) {
            return new TaxExempt[size];
        }
    };


    public TaxExemptionStatus getTaxExemptionStatus() {
        return mTaxExemptionStatus;
    }

    public void setTaxExemptionStatus(TaxExemptionStatus taxExemptionStatus) {
        this.mTaxExemptionStatus = taxExemptionStatus;
    }
}
