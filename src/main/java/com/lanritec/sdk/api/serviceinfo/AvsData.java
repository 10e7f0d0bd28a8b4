/*
 * Holds seven yes/no flags, each set from the JSON key named in its @SerializedName, that say
 * which address-verification fields a service asks for, and copies them across an Android Parcel.
 * writeToParcel writes the flags as boxed Boolean values in field order. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two lists must
 * change together.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Defines what AVS data is required for a specific service.
 */
public class AvsData implements Parcelable {
    /**
     * Every flag starts false, so a key missing from the JSON reads as not required.
     */
    @SerializedName("CardholderName")
    private boolean mIsCardholderNameRequired;

    @SerializedName("Street")
    private boolean mIsStreetRequired;

    @SerializedName("City")
    private boolean mIsCityRequired;

    @SerializedName("StateProvince")
    private boolean mIsStateProvinceRequired;

    @SerializedName("PostalCode")
    private boolean mIsPostalCodeRequired;

    @SerializedName("Country")
    private boolean mIsCountryRequired;

    @SerializedName("Phone")
    private boolean mIsPhoneRequired;

    /**
     * Leaves all seven flags false; callers switch fields on with the setters.
     */
    public AvsData(){

    }

    /**
     * Each readValue returns the Boolean that writeValue stored, and the cast unboxes it; it
     * cannot meet null here because the writer boxed a primitive.
     */
    private AvsData(Parcel in) {
        mIsCardholderNameRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsStreetRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsCityRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsStateProvinceRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsPostalCodeRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsCountryRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsPhoneRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Zero, because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the exact order the Parcel constructor reads. Inserting or reordering a flag in
     * only one place would shift every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mIsCardholderNameRequired);
        dest.writeValue(mIsStreetRequired);
        dest.writeValue(mIsCityRequired);
        dest.writeValue(mIsStateProvinceRequired);
        dest.writeValue(mIsPostalCodeRequired);
        dest.writeValue(mIsCountryRequired);
        dest.writeValue(mIsPhoneRequired);
    }

    /**
     * Lets Android rebuild an AvsData from a Parcel; the private constructor cannot be reached
     * from outside any other way.
     */
    public static final Creator<AvsData> CREATOR = new Creator<AvsData>() {
        @Override
        public AvsData createFromParcel(Parcel in) {
            return new AvsData(in);
        }

        @Override
        public AvsData[] newArray(int size) {
            return new AvsData[size];
        }
    };

    public boolean isCardholderNameRequired() {
        return mIsCardholderNameRequired;
    }

    public void setCardholderNameRequired(boolean cardholderNameRequired) {
        mIsCardholderNameRequired = cardholderNameRequired;
    }

    public boolean isStreetRequired() {
        return mIsStreetRequired;
    }

    public void setStreetRequired(boolean streetRequired) {
        mIsStreetRequired = streetRequired;
    }

    public boolean isCityRequired() {
        return mIsCityRequired;
    }

    public void setCityRequired(boolean cityRequired) {
        mIsCityRequired = cityRequired;
    }

    public boolean isStateProvinceRequired() {
        return mIsStateProvinceRequired;
    }

    public void setStateProvinceRequired(boolean stateProvinceRequired) {
        mIsStateProvinceRequired = stateProvinceRequired;
    }

    public boolean isPostalCodeRequired() {
        return mIsPostalCodeRequired;
    }

    public void setPostalCodeRequired(boolean postalCodeRequired) {
        mIsPostalCodeRequired = postalCodeRequired;
    }

    public boolean isCountryRequired() {
        return mIsCountryRequired;
    }

    public void setCountryRequired(boolean countryRequired) {
        mIsCountryRequired = countryRequired;
    }

    public boolean isPhoneRequired() {
        return mIsPhoneRequired;
    }

    public void setPhoneRequired(boolean phoneRequired) {
        mIsPhoneRequired = phoneRequired;
    }
}
