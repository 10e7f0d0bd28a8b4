// Stand-in for the Ingenico payment service interface (com.alnolix.emea.iberia.ingenicopaymentservice, partly present here): only the members the POS calls.
package com.alnolix.emea.iberia.ingenicopaymentservice;

import android.os.Parcel;
import android.os.Parcelable;

/** A payment for the payment service: amount in cents, currency, payment app and extra data (JSON). */
public class PaymentRequest implements Parcelable {
    private String deviceId = "";
    private String paymentApp = "";
    private long amount;
    private String currencyCode = "EUR";
    private String otherData = "";

    public PaymentRequest() {
    }

    protected PaymentRequest(Parcel in) {
        deviceId = in.readString();
        paymentApp = in.readString();
        amount = in.readLong();
        currencyCode = in.readString();
        otherData = in.readString();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPaymentApp() {
        return paymentApp;
    }

    public void setPaymentApp(String paymentApp) {
        this.paymentApp = paymentApp;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getOtherData() {
        return otherData;
    }

    public void setOtherData(String otherData) {
        this.otherData = otherData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(paymentApp);
        dest.writeLong(amount);
        dest.writeString(currencyCode);
        dest.writeString(otherData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentRequest> CREATOR = new Creator<PaymentRequest>() {
        @Override
        public PaymentRequest createFromParcel(Parcel in) {
            return new PaymentRequest(in);
        }

        @Override
        public PaymentRequest[] newArray(int size) {
            return new PaymentRequest[size];
        }
    };
}
