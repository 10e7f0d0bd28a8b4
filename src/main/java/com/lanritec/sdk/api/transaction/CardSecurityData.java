/*
 * Groups card verification inputs for a request: whether CV data was provided, the CV data itself,
 * a key serial number and a PIN value. Gson writes them under the annotated keys. The Parcelable
 * pair sends the four values through an Android Parcel in one shared order.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class CardSecurityData extends BaseRequestComponent implements Parcelable {

    @SerializedName("CVDataProvided")
    private CvDataProvided mCvDataProvided;
    @SerializedName("CVData")
    private String mCvData;
    @SerializedName("KeySerialNumber")
    private String mKeySerialNumber;
    @SerializedName("PIN")
    private String mPin;

    public static final Parcelable.Creator<CardSecurityData> CREATOR = new Parcelable.Creator<CardSecurityData>() {
        @Override
        public CardSecurityData createFromParcel(Parcel in) {
            return new CardSecurityData(in);
        }

        @Override
        public CardSecurityData[] newArray(int size) {
            return new CardSecurityData[size];
        }
    };

    public CardSecurityData() { }

    /**
     * Reads in writeToParcel order: the enum first, then CV data, key serial number and PIN.
     * Moving one of them changes which field each string lands in.
     */
    protected CardSecurityData(Parcel in) {
        mCvDataProvided = iM3ParcelHelper.readEnum(in, CvDataProvided.class);
        mCvData = in.readString();
        mKeySerialNumber = in.readString();
        mPin = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeEnum(dest, mCvDataProvided);
        dest.writeString(mCvData);
        dest.writeString(mKeySerialNumber);
        dest.writeString(mPin);
    }

    public CvDataProvided getCvDataProvided() {
        return mCvDataProvided;
    }

    public void setCvDataProvided(CvDataProvided mCvDataProvided) {
        this.mCvDataProvided = mCvDataProvided;
    }

    public String getCvData() {
        return mCvData;
    }

    public void setCvData(String mCvData) {
        this.mCvData = mCvData;
    }

    public String getKeySerialNumber() {
        return mKeySerialNumber;
    }

    public void setKeySerialNumber(String mKeySerialNumber) {
        this.mKeySerialNumber = mKeySerialNumber;
    }

    public String getPin() {
        return mPin;
    }

    public void setPin(String mPin) {
        this.mPin = mPin;
    }
}
