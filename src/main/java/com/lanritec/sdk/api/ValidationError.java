/*
 * One failed validation rule from a server error, holding a rule key, a rule location key, a rule
 * message and a transaction id. Gson fills these from the named JSON keys, and they are readable
 * only through getters. ApiResponse.getErrorMessage falls back to the first entry's rule message
 * when there are no plain messages. The class is Parcelable so a list of these can travel inside
 * ApiError.
 */
package com.lanritec.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ValidationError implements Parcelable {

    @SerializedName("RuleKey")
    private String mRuleKey;
    @SerializedName("RuleLocationKey")
    private String mRuleLocationKey;
    @SerializedName("RuleMessage")
    private String mRuleMessage;
    @SerializedName("TransactionId")
    private String mTransactionId;

    public ValidationError() {
        // noop
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them; nulls survive the round
     * trip.
     */
    protected ValidationError(Parcel parcel) {
        mRuleKey = parcel.readString();
        mRuleLocationKey = parcel.readString();
        mRuleMessage = parcel.readString();
        mTransactionId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mRuleKey);
        parcel.writeString(mRuleLocationKey);
        parcel.writeString(mRuleMessage);
        parcel.writeString(mTransactionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by ApiError's createTypedArrayList to rebuild each element of its validation error
     * list.
     */
    public static final Creator<ValidationError> CREATOR = new Creator<ValidationError>() {
        @Override
        public ValidationError createFromParcel(Parcel in) {
            return new ValidationError(in);
        }

        @Override
        public ValidationError[] newArray(int size) {
            return new ValidationError[size];
        }
    };

    public String getRuleKey() {
        return mRuleKey;
    }

    public String getRuleLocationKey() {
        return mRuleLocationKey;
    }

    public String getRuleMessage() {
        return mRuleMessage;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

}
