/*
 * Makes a transaction request Parcelable by writing its one status as the enum constant's name and
 * rebuilding the request from that name on read.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"ALL"})
final class AutoValue_TransactionRequest extends $AutoValue_TransactionRequest {
    public static final Creator<AutoValue_TransactionRequest> CREATOR = new Creator<AutoValue_TransactionRequest>() {
        @Override
        public AutoValue_TransactionRequest createFromParcel(Parcel in) {
            // Reads back the single string writeToParcel wrote; a name with no matching constant
            // makes valueOf throw.
            return new AutoValue_TransactionRequest(TransactionStatus.valueOf(in.readString()));
        }

        @Override
        public AutoValue_TransactionRequest[] newArray(int size) {
            return new AutoValue_TransactionRequest[size];
        }
    };

    AutoValue_TransactionRequest(TransactionStatus transactionStatus) {
        super(transactionStatus);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTransactionStatus().name());
    }

    @Override
    public int describeContents() {
        // Returns 0, as the parcel holds no file descriptors.
        return 0;
    }
}
