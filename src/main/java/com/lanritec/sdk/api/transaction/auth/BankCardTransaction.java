/*
 * Describes one bank card transaction as a request component. Gson turns it into JSON with a fixed
 * "$type" marker and four nested objects, and it also travels through a Parcel. The Parcel
 * constructor and writeToParcel exchange the four nested objects and the transient transaction id
 * in one fixed order, and any added field must go into both at the same position. mType is not
 * parcelled; it comes back from its declaration instead. BankCardTransactionRequest holds an
 * instance of this class as its "Transaction" member.
 */
package com.lanritec.sdk.api.transaction.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.config.ApplicationConfigurationData;
import com.lanritec.sdk.api.transaction.TenderData;
import com.lanritec.sdk.api.transaction.TransactionData;
import com.google.gson.annotations.SerializedName;

public class BankCardTransaction extends BaseRequestComponent implements Parcelable {
    /**
     * Final and set where it is declared, so every instance, including one rebuilt from a Parcel,
     * carries this value even though writeToParcel never writes it. Gson emits it under the
     * "$type" key.
     */
    @SerializedName("$type")
    private final String               mType = "BankcardTransactionPro,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard/Pro";

    @SerializedName("ApplicationConfigurationData")
    private ApplicationConfigurationData mApplicationConfigurationData;
    @SerializedName("TenderData")
    private TenderData                 mTenderData;
    @SerializedName("TransactionData")
    private TransactionData            mTransactionData;
    /**
     * This field is serialized into JSON and is also written to and read from the Parcel, so it
     * survives a Parcel round trip.
     */
    @SerializedName("ApplicationAttended")
    private TransactionData            mApplicationAttended;
    /** Kept locally only; not serialized into the request JSON. **/
    private transient String           mTransactionId;

    public BankCardTransaction() {
    }

    /**
     * Field order here must match writeToParcel exactly: configuration data, tender data,
     * transaction data, application attended data, then the id.
     */
    protected BankCardTransaction(Parcel in) {
        // Each nested object is read with its own class's loader, and a null that was written
        // comes back as null.
        mApplicationConfigurationData = in.readParcelable(ApplicationConfigurationData.class.getClassLoader());
        mTenderData = in.readParcelable(TenderData.class.getClassLoader());
        mTransactionData = in.readParcelable(TransactionData.class.getClassLoader());
        // Uses the TransactionData loader because this field is declared as TransactionData.
        mApplicationAttended = in.readParcelable(TransactionData.class.getClassLoader());
        mTransactionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed unchanged to each nested Parcelable.
        dest.writeParcelable(mApplicationConfigurationData, flags);
        dest.writeParcelable(mTenderData, flags);
        dest.writeParcelable(mTransactionData, flags);
        dest.writeParcelable(mApplicationAttended, flags);
        dest.writeString(mTransactionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BankCardTransaction> CREATOR = new Creator<BankCardTransaction>() {
        @Override
        public BankCardTransaction createFromParcel(Parcel in) {
            return new BankCardTransaction(in);
        }

        @Override
        public BankCardTransaction[] newArray(int size) {
            return new BankCardTransaction[size];
        }
    };

    public ApplicationConfigurationData getApplicationConfigurationData() {
        return mApplicationConfigurationData;
    }

    public void setApplicationConfigurationData(ApplicationConfigurationData applicationConfigurationData) {
        mApplicationConfigurationData = applicationConfigurationData;
    }

    public TenderData getTenderData() {
        return mTenderData;
    }

    public void setTenderData(TenderData tenderData) {
        mTenderData = tenderData;
    }

    public TransactionData getTransactionData() {
        return mTransactionData;
    }

    public void setTransactionData(TransactionData transactionData) {
        mTransactionData = transactionData;
    }

    public TransactionData getApplicationAttended() {
        return mApplicationAttended;
    }

    public void setApplicationAttended(TransactionData applicationAttended) {
        mApplicationAttended = applicationAttended;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    /**
     * Has no setter, because the field is final.
     */
    public String getType() {
        return mType;
    }
}
