/*
 * Gathers the card, security and device values sent as the tender part of a transaction request.
 * Gson serializes them under the annotated keys, and the class is also passed between Android
 * components as a Parcelable. The Parcel constructor reads fields strictly in the order
 * writeToParcel writes them: two nested Parcelables, eight strings, then one enum through the
 * helper. Adding a field means inserting it at the same position in both methods, or every later
 * field would be read from the wrong slot.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the tender information required to perform a
 * Pro transaction.
 */

public class TenderData extends BaseRequestComponent implements Parcelable {

    @SerializedName("VendorId")
    private String mVendorId;

    /**
     * Fixed type marker emitted as "$type" in every serialized body. It is final with a constant
     * value, so it is not parceled and has no setter.
     */
    @SerializedName("$type")
    private final String mType = "BankcardTenderDataPro,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard/Pro";

    @SerializedName("CardData")
    private CardData mCardData;

    @SerializedName("CardSecurityData")
    private CardSecurityData mCardSecurityData;

    @SerializedName("SwipeStatus")
    private String mSwipeStatus;

    @SerializedName("SecurePaymentAccountData")
    private String mSecurePaymentAccountData;

    @SerializedName("PaymentAccountDataToken")
    private String mPaymentAccountDataToken;

    @SerializedName("DeviceSerialNumber")
    private String mDeviceSerialNumber;

    @SerializedName("EncryptionKeyId")
    private String mEncryptionKeyId;

    @SerializedName("SecureEMVData")
    private String mSecureEmvData;

    @SerializedName("TenderType")
    private String mTenderType;

    @SerializedName("CardholderIdType")
    private String mCardholderIdType;

    /**
     * Gson writes this enum value as its annotated name, and it is parceled through the helper's
     * writeEnum as the last item.
     */
    @SerializedName("ChipConditionCode")
    private ChipConditionCode mChipConditionCode;


    public TenderData() {
    }

    /**
     * Reads back in writeToParcel's order. Each nested object is read with its own class's loader
     * so Android can find that class's CREATOR, and the result is cast to the field type.
     */
    protected TenderData(Parcel in) {
        mCardData = (CardData) in.readParcelable(CardData.class.getClassLoader());
        mCardSecurityData = (CardSecurityData) in.readParcelable(CardSecurityData.class.getClassLoader());
        mSwipeStatus = in.readString();
        mSecurePaymentAccountData = in.readString();
        mPaymentAccountDataToken = in.readString();
        mDeviceSerialNumber = in.readString();
        mEncryptionKeyId = in.readString();
        mSecureEmvData = in.readString();
        mTenderType = in.readString();
        mCardholderIdType = in.readString();
        // This is the last slot in the parcel, so it must stay last in writeToParcel as well.
        mChipConditionCode = iM3ParcelHelper.readEnum(in, ChipConditionCode.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passing flags on lets the nested objects see the same write flags as this one.
        dest.writeParcelable(mCardData, flags);
        dest.writeParcelable(mCardSecurityData, flags);
        dest.writeString(mSwipeStatus);
        dest.writeString(mSecurePaymentAccountData);
        dest.writeString(mPaymentAccountDataToken);
        dest.writeString(mDeviceSerialNumber);
        dest.writeString(mEncryptionKeyId);
        dest.writeString(mSecureEmvData);
        dest.writeString(mTenderType);
        dest.writeString(mCardholderIdType);
        iM3ParcelHelper.writeEnum(dest, mChipConditionCode);
    }

    /**
     * Returns 0 because nothing written here is a file descriptor, the only content flag Android
     * defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its exact name when unmarshalling, so it must remain public,
     * static and called CREATOR.
     */
    public static final Creator<TenderData> CREATOR = new Creator<TenderData>() {
        @Override
        public TenderData createFromParcel(Parcel in) {
            return new TenderData(in);
        }

        @Override
        public TenderData[] newArray(int size) {
            return new TenderData[size];
        }
    };

    public CardData getCardData() {
        return mCardData;
    }

    /**
     * Stores the caller's object itself, not a copy, so later changes to it show up in this tender
     * data and in its next serialization.
     */
    public void setCardData(CardData cardData) {
        this.mCardData = cardData;
    }

    public CardSecurityData getCardSecurityData() {
        return mCardSecurityData;
    }

    public void setCardSecurityData(CardSecurityData cardSecurityData) {
        this.mCardSecurityData = cardSecurityData;
    }

    public String getSwipeStatus() {
        return mSwipeStatus;
    }

    public void setSwipeStatus(String swipeStatus) {
        this.mSwipeStatus = swipeStatus;
    }

    public String getSecurePaymentAccountData() {
        return mSecurePaymentAccountData;
    }

    public void setSecurePaymentAccountData(String securePaymentAccountData) {
        this.mSecurePaymentAccountData = securePaymentAccountData;
    }

    public String getPaymentAccountDataToken() {
        return mPaymentAccountDataToken;
    }

    public void setPaymentAccountDataToken(String paymentAccountDataToken) {
        this.mPaymentAccountDataToken = paymentAccountDataToken;
    }

    public String getDeviceSerialNumber() {
        return mDeviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.mDeviceSerialNumber = deviceSerialNumber;
    }

    public String getEncryptionKeyId() {
        return mEncryptionKeyId;
    }

    public void setEncryptionKeyId(String encryptionKeyId) {
        this.mEncryptionKeyId = encryptionKeyId;
    }

    public String getVendorId() {
        return mVendorId;
    }

    public void setVendorId(String vendorId) {
        this.mVendorId = vendorId;
    }

    public String getSecureEmvData() {
        return mSecureEmvData;
    }

    public void setSecureEmvData(String secureEmvData) {
        this.mSecureEmvData = secureEmvData;
    }

    public String getTenderType() {
        return mTenderType;
    }

    public void setTenderType(String tenderType) {
        this.mTenderType = tenderType;
    }

    public String getCardholderIdType() {
        return mCardholderIdType;
    }

    public void setCardholderIdType(String cardholderIdType) {
        this.mCardholderIdType = cardholderIdType;
    }

    public ChipConditionCode getChipConditionCode() {
        return mChipConditionCode;
    }

    public void setChipConditionCode(ChipConditionCode chipConditionCode) {
        this.mChipConditionCode = chipConditionCode;
    }
}
