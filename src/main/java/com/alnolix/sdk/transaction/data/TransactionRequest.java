/*
 * Carries the status the SDK returned for a transaction request and lets callers check whether it
 * was accepted. Instances come from create or builder, both backed by the generated
 * AutoValue_TransactionRequest, and CREATOR hands parceling to that class's CREATOR.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@SuppressWarnings({"WeakerAccess", "unused"})
@AutoValue
public abstract class TransactionRequest implements Parcelable {
    public static final Creator<TransactionRequest> CREATOR = new Creator<TransactionRequest>() {
        @Override
        public TransactionRequest createFromParcel(Parcel parcel) {
            return AutoValue_TransactionRequest.CREATOR.createFromParcel(parcel);
        }

        @Override
        public TransactionRequest[] newArray(int size) {
            return AutoValue_TransactionRequest.CREATOR.newArray(size);
        }
    };

    /**
     * Return the transaction status after calling the api
     */
    public abstract TransactionStatus getTransactionStatus();

    /**
     * Return true if the transaction request was accepted and can be handled by the SDK
     */
    public boolean isRequestAccepted() {
        // Only TXN_STATUS_OK counts as accepted; every other status gives false.
        return getTransactionStatus() == TransactionStatus.TXN_STATUS_OK;
    }

    public static TransactionRequest create(TransactionStatus transactionStatus) {
        // Shorthand for builder with its one property set; status is not marked nullable, so it
        // must be given.
        return builder().setTransactionStatus(transactionStatus).build();
    }

    public static Builder builder() {
        return new AutoValue_TransactionRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setTransactionStatus(TransactionStatus transactionStatus);

        public abstract TransactionRequest build();
    }
}
