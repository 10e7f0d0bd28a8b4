/*
 * Carries a card's details for a request: cardholder name, expiry, PAN, card type, both track data
 * strings and the card sequence number. Gson uses the annotated keys for JSON, so the Java field
 * mExpirationDate appears as Expire. The Parcel constructor and writeToParcel move the same seven
 * values in one fixed order, and both must keep it.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class CardData extends BaseRequestComponent implements Parcelable {

    @SerializedName("CardholderName")
    private String mCardholderName;
    @SerializedName("Expire")
    private String mExpirationDate;
    @SerializedName("PAN")
    private String mPan;
    /**
     * Card brand as a CardType enum, serialized by its annotated name, such as Visa or MasterCard.
     */
    @SerializedName("CardType")
    private CardType mCardType;
    @SerializedName("Track1Data")
    private String mTrack1Data;
    @SerializedName("Track2Data")
    private String mTrack2Data;
    @SerializedName("CardSequenceNumber")
    private String mCardSequenceNumber;

    public static final Parcelable.Creator<CardData> CREATOR = new Parcelable.Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel in) {
            return new CardData(in);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };

    public CardData() { }

    /**
     * Field order here mirrors writeToParcel exactly: name, expiry, PAN, type, track 1, track 2,
     * sequence number. A Parcel holds no field names, so any mismatch shifts values into the wrong
     * fields.
     */
    protected CardData(Parcel in) {
        mCardholderName = in.readString();
        mExpirationDate = in.readString();
        mPan = in.readString();
        // The enum is the only value read through iM3ParcelHelper here, while the strings use
        // Parcel directly. The helper's read must sit in the same slot as its write.
        mCardType = iM3ParcelHelper.readEnum(in, CardType.class);
        mTrack1Data = in.readString();
        mTrack2Data = in.readString();
        mCardSequenceNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each added field needs a write here and a read in the constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCardholderName);
        dest.writeString(mExpirationDate);
        dest.writeString(mPan);
        iM3ParcelHelper.writeEnum(dest, mCardType);
        dest.writeString(mTrack1Data);
        dest.writeString(mTrack2Data);
        dest.writeString(mCardSequenceNumber);
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public void setCardholderName(String mCardholderName) {
        this.mCardholderName = mCardholderName;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String mExpirationDate) {
        this.mExpirationDate = mExpirationDate;
    }

    public String getPan() {
        return mPan;
    }

    public void setPan(String mPan) {
        this.mPan = mPan;
    }

    public CardType getCardType() {
        return mCardType;
    }

    public void setCardType(CardType mCardType) {
        this.mCardType = mCardType;
    }

    public String getTrack1Data() {
        return mTrack1Data;
    }

    public void setTrack1Data(String mTrack1Data) {
        this.mTrack1Data = mTrack1Data;
    }

    public String getTrack2Data() {
        return mTrack2Data;
    }

    public void setTrack2Data(String mTrack2Data) {
        this.mTrack2Data = mTrack2Data;
    }

    public String getCardSequenceNumber() {
        return mCardSequenceNumber;
    }

    public void setCardSequenceNumber(String mCardSequenceNumber) {
        this.mCardSequenceNumber = mCardSequenceNumber;
    }
}
