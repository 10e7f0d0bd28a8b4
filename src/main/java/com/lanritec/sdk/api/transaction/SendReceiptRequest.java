/*
 * Holds a transaction id and an email address and renders them as a JSON request body. getBody
 * reads whatever the fields hold when it is called, so changes made through the setters after
 * construction are included.
 */
package com.lanritec.sdk.api.transaction;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a request to send a receipt for an existing transaction
 * to a customer's email address.
 */
public class SendReceiptRequest extends BaseRequestComponent {

    @SerializedName("TransactionId")
    private String mTransactionId;
    @SerializedName("Email")
    private String mCustomerEmailAddress;

    public SendReceiptRequest(String transactionId, String customerEmailAddress) {
        this.mTransactionId = transactionId;
        this.mCustomerEmailAddress = customerEmailAddress;

    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
    }

    public String getCustomerEmailAddress() {
        return mCustomerEmailAddress;
    }

    public void setCustomerEmailAddress(String customerEmailAddress) {
        this.mCustomerEmailAddress = customerEmailAddress;
    }


    public String getBody() {
        return new Gson().toJson(this);
    }
}
