package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a transaction details response. It holds the summary information, the full
 * transaction and, when present, the family information. The FamilyInformation key maps to
 * mTransactionFamilyInformation.
 */
public class TransactionDetail implements Parcelable {

    @SerializedName("TransactionInformation")
    private TransactionInformation mTransactionInformation;

    @SerializedName("CompleteTransaction")
    private CompleteTransaction mCompleteTransaction;

    @SerializedName("FamilyInformation")
    private TransactionFamilyInformation mTransactionFamilyInformation;

    public TransactionDetail() {}

    /**
     * The read order must mirror writeToParcel. Any of the three nested objects may be null, since
     * writeParcelable and readParcelable both pass null through.
     */
    protected TransactionDetail(Parcel in) {
        mTransactionInformation = in.readParcelable(TransactionInformation.class.getClassLoader());
        mCompleteTransaction = in.readParcelable(CompleteTransaction.class.getClassLoader());
        mTransactionFamilyInformation = in.readParcelable(TransactionFamilyInformation.class.getClassLoader());
    }

    /**
     * Gets the transaction information for a transaction.
     *
     * @return Transaction Information
     */
    public TransactionInformation getTransactionInformation() {
        return mTransactionInformation;
    }

    /**
     * Sets the Transaction Information.
     *
     * @param transactionInformation Transaction Information
     */
    public void setTransactionInformation(TransactionInformation transactionInformation) {
        mTransactionInformation = transactionInformation;
    }

    /**
     * Gets the complete transaction data for a transaction.
     *
     * @return Complete Transaction Data
     */
    public CompleteTransaction getCompleteTransaction() {
        return mCompleteTransaction;
    }

    /**
     * Sets the Complete Transaction data.
     *
     * @param completeTransaction Complete Transaction Data
     */
    public void setCompleteTransaction(CompleteTransaction completeTransaction) {
        mCompleteTransaction = completeTransaction;
    }

    /**
     * Gets the transaction family information, if any, for a transaction.
     *
     * @return Transaction Family Information
     */
    public TransactionFamilyInformation getTransactionFamilyInformation() {
        return mTransactionFamilyInformation;
    }

    /**
     * Sets the transaction family information for a transaction.
     *
     * @param transactionFamilyInformation Transaction Family Information
     */
    public void setTransactionFamilyInformation(TransactionFamilyInformation transactionFamilyInformation) {
        mTransactionFamilyInformation = transactionFamilyInformation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mTransactionInformation, flags);
        dest.writeParcelable(mCompleteTransaction, flags);
        dest.writeParcelable(mTransactionFamilyInformation, flags);
    }

    public static final Parcelable.Creator<TransactionDetail> CREATOR = new Creator<TransactionDetail>() {
        @Override
        public TransactionDetail createFromParcel(Parcel source) {
            return new TransactionDetail(source);
        }

        @Override
        public TransactionDetail[] newArray(int size) {
            return new TransactionDetail[size];
        }
    };
}
