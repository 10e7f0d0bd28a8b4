/*
 * Holds a transaction class and type as a pair of strings, under the JSON keys "TransactionClass"
 * and "TransactionType". It can also be passed between Android components as a Parcelable, which
 * writes and reads the two strings in a fixed order.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TransactionClassTypePair implements Parcelable {

    @SerializedName("TransactionClass")
    private String mTransactionClass;

    @SerializedName("TransactionType")
    private String mTransactionType;

    public TransactionClassTypePair() {}

    /**
     * Reads class then type, the same order writeToParcel writes them; swapping either side would
     * silently exchange the two values.
     */
    protected TransactionClassTypePair(Parcel in) {
        mTransactionClass = in.readString();
        mTransactionType = in.readString();
    }

    /**
     * Gets the Transaction Class.
     *
     * @return Transaction Class
     */
    public String getTransactionClass() {
        return mTransactionClass;
    }

    /**
     * Sets the Transaction Class
     *
     * @param transactionClass Transaction Class
     */
    public void setTransactionClass(String transactionClass) {
        mTransactionClass = transactionClass;
    }

    /**
     * Gets the Transaction Type.
     *
     * @return Transaction Type
     */
    public String getTransactionType() {
        return mTransactionType;
    }

    /**
     * Sets the Transaction Type.
     *
     * @param transactionType Transaction Type
     */
    public void setTransactionType(String transactionType) {
        mTransactionType = transactionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here and come back as null on read.
        dest.writeString(mTransactionClass);
        dest.writeString(mTransactionType);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<TransactionClassTypePair> CREATOR = new Creator<TransactionClassTypePair>() {
        @Override
        public TransactionClassTypePair createFromParcel(Parcel source) {
            return new TransactionClassTypePair(source);
        }

        @Override
        public TransactionClassTypePair[] newArray(int size) {
            return new TransactionClassTypePair[size];
        }
    };
}
