// Stand-in for the Ingenico payment service interface (com.alnolix.emea.iberia.ingenicopaymentservice, partly present here): only the members the POS calls.
package com.alnolix.emea.iberia.ingenicopaymentservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The payment service's answer: result (100 accepted, 101 not accepted), status (-1001 accepted online, -1010
 * denied online ...), amount in cents, the transaction number and additional data (JSON).
 */
public class PaymentResponse implements Parcelable {
    private final String transactionType;
    private final long amount;
    private final String currencyCode;
    private final String transactionNumber;
    private final int result;
    private final int status;
    private final String paymentApp;
    private final String additionalData;

    public PaymentResponse(String transactionType, long amount, String currencyCode, String transactionNumber, int result,
                           int status, String paymentApp, String additionalData) {
        this.transactionType = transactionType;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.transactionNumber = transactionNumber;
        this.result = result;
        this.status = status;
        this.paymentApp = paymentApp;
        this.additionalData = additionalData;
    }

    protected PaymentResponse(Parcel in) {
        this(in.readString(), in.readLong(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString());
    }

    public String getTransactionType() {
        return transactionType;
    }

    public long getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getPaymentApp() {
        return paymentApp;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionType);
        dest.writeLong(amount);
        dest.writeString(currencyCode);
        dest.writeString(transactionNumber);
        dest.writeInt(result);
        dest.writeInt(status);
        dest.writeString(paymentApp);
        dest.writeString(additionalData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentResponse> CREATOR = new Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel in) {
            return new PaymentResponse(in);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };
}
