/*
 * Holds the result of an address check: a raw result string plus one AvsInfoResult per field, from
 * cardholder name to state. Gson fills and writes the fields by their annotated JSON keys. The
 * Parcelable methods move the same eight values between Android components. The Parcel layout is
 * positional, so the protected constructor reads exactly the sequence that writeToParcel writes,
 * and the getters and setters only expose the fields.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class AvsResult implements Parcelable {

    /**
     * Raw result text from the JSON key ActualResult. The per-field enums below sit beside it and
     * are not derived from it here.
     */
    @SerializedName("ActualResult")
    private String mActualResult;
    @SerializedName("AddressResult")
    private AvsInfoResult mAddressResult;
    @SerializedName("CardholderNameResult")
    private AvsInfoResult mCardholderNameResult;
    @SerializedName("CityResult")
    private AvsInfoResult mCityResult;
    @SerializedName("CountryResult")
    private AvsInfoResult mCountryResult;
    @SerializedName("PhoneResult")
    private AvsInfoResult mPhoneResult;
    @SerializedName("PostalCodeResult")
    private AvsInfoResult mPostalCodeResult;
    @SerializedName("StateResult")
    private AvsInfoResult mStateResult;

    public static final Parcelable.Creator<AvsResult> CREATOR = new Parcelable.Creator<AvsResult>() {
        @Override
        public AvsResult createFromParcel(Parcel in) {
            return new AvsResult(in);
        }

        @Override
        public AvsResult[] newArray(int size) {
            return new AvsResult[size];
        }
    };

    public AvsResult() { }

    /**
     * Reads fields in the exact order writeToParcel wrote them: the string first, then the seven
     * enums from address to state. The Parcel carries no names, so swapping two lines here without
     * the same swap there would give each field another field's value.
     */
    protected AvsResult(Parcel in) {
        mActualResult = in.readString();
        // Enums go through iM3ParcelHelper rather than Parcel directly. Its read and write calls
        // must stay paired with each other.
        mAddressResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mCardholderNameResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mCityResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mCountryResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mPhoneResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mPostalCodeResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mStateResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
    }

    /**
     * Zero reports that no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the Parcel layout. Any field added here needs a matching read at the
        // same position in the Parcel constructor.
        dest.writeString(mActualResult);
        iM3ParcelHelper.writeEnum(dest, mAddressResult);
        iM3ParcelHelper.writeEnum(dest, mCardholderNameResult);
        iM3ParcelHelper.writeEnum(dest, mCityResult);
        iM3ParcelHelper.writeEnum(dest, mCountryResult);
        iM3ParcelHelper.writeEnum(dest, mPhoneResult);
        iM3ParcelHelper.writeEnum(dest, mPostalCodeResult);
        iM3ParcelHelper.writeEnum(dest, mStateResult);
    }

    public String getActualResult() {
        return mActualResult;
    }

    public void setActualResult(String mActualResult) {
        this.mActualResult = mActualResult;
    }

    public AvsInfoResult getAddressResult() {
        return mAddressResult;
    }

    public void setAddressResult(AvsInfoResult mAddressResult) {
        this.mAddressResult = mAddressResult;
    }

    public AvsInfoResult getCardholderNameResult() {
        return mCardholderNameResult;
    }

    public void setCardholderNameResult(AvsInfoResult mCardholderNameResult) {
        this.mCardholderNameResult = mCardholderNameResult;
    }

    public AvsInfoResult getCityResult() {
        return mCityResult;
    }

    public void setCityResult(AvsInfoResult mCityResult) {
        this.mCityResult = mCityResult;
    }

    public AvsInfoResult getCountryResult() {
        return mCountryResult;
    }

    public void setCountryResult(AvsInfoResult mCountryResult) {
        this.mCountryResult = mCountryResult;
    }

    public AvsInfoResult getPhoneResult() {
        return mPhoneResult;
    }

    public void setPhoneResult(AvsInfoResult mPhoneResult) {
        this.mPhoneResult = mPhoneResult;
    }

    public AvsInfoResult getPostalCodeResult() {
        return mPostalCodeResult;
    }

    public void setPostalCodeResult(AvsInfoResult mPostalCodeResult) {
        this.mPostalCodeResult = mPostalCodeResult;
    }

    public AvsInfoResult getStateResult() {
        return mStateResult;
    }

    public void setStateResult(AvsInfoResult mStateResult) {
        this.mStateResult = mStateResult;
    }
}
