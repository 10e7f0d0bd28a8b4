package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.config.ApplicationConfigurationData;
import com.lanritec.sdk.api.transaction.TenderData;
import com.lanritec.sdk.api.transaction.TransactionData;
import com.google.gson.annotations.SerializedName;

/**
 * Transaction request body. Gson writes the fixed $type string, which names the server-side
 * contract type, ahead of the nested data objects.
 */
public class Transaction extends BaseRequestComponent implements Parcelable {

    /**
     * This value is final and is never written to the parcel. Each instance, including one rebuilt
     * from a parcel, gets the same constant. Changing the string changes the type the server is
     * told to expect.
     */
    @SerializedName("$type")
    private final String mType = "BankcardTransactionPro,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard/Pro";

    @SerializedName("TenderData")
    private TenderData mTenderData;

    @SerializedName("TransactionData")
    private TransactionData mTransactionData;

    @SerializedName("CustomerData")
    private CustomerData mCustomerData;

    @SerializedName("ReportingData")
    private ReportingData mReportingData;

    @SerializedName("ApplicationConfigurationData")
    private ApplicationConfigurationData mApplicationConfigurationData;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The five nested objects are read in the same order writeToParcel writes them. Each read uses
     * its own class loader so the nested Parcelable types can be resolved. Fields inherited from
     * BaseRequestComponent are not written or restored here, so they are lost on a parcel round
     * trip.
     */
    protected Transaction(Parcel in) {
        this.mTenderData = in.readParcelable(TenderData.class.getClassLoader());
        this.mTransactionData = in.readParcelable(TransactionData.class.getClassLoader());
        this.mCustomerData = in.readParcelable(CustomerData.class.getClassLoader());
        this.mReportingData = in.readParcelable(ReportingData.class.getClassLoader());
        this.mApplicationConfigurationData = in.readParcelable(ApplicationConfigurationData.class.getClassLoader());
    }

    /**
     * Starts a new Transaction.
     */
    public Transaction() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout and must stay in step with the Parcel
        // constructor.
        dest.writeParcelable(this.mTenderData, flags);
        dest.writeParcelable(this.mTransactionData, flags);
        dest.writeParcelable(this.mCustomerData, flags);
        dest.writeParcelable(this.mReportingData, flags);
        dest.writeParcelable(this.mApplicationConfigurationData, flags);
    }

    public static final Parcelable.Creator<Transaction> CREATOR =
        new Parcelable.Creator<Transaction>() {
            @Override
            public Transaction createFromParcel(Parcel source) {
                return new Transaction(source);
            }

            @Override
            public Transaction[] newArray(int size) {
                return new Transaction[size];
            }
        };

    /**
     * Gets the Tender Data object of this Transaction.
     *
     * @see TenderData
     * @return Tender Data of the Transaction
     */
    public TenderData getTenderData() {
        return this.mTenderData;
    }

    /**
     * Sets the Tender Data object of this Transaction.
     *
     * @param tenderData TenderData object to be associated with the transaction
     * @see TenderData
     */
    public void setTenderData(TenderData tenderData) {
        this.mTenderData = tenderData;
    }

    /**
     * Gets the Transaction Data object of this Transaction.
     *
     * @see TransactionData
     * @return TransactionData of the Transaction
     */
    public TransactionData getTransactionData() {
        return this.mTransactionData;
    }

    /**
     * Sets the TransactionData object of this Transaction.
     *
     * @param transactionData TransactionData to be associated with the transaction
     * @see TransactionData
     */
    public void setTransactionData(TransactionData transactionData) {
        this.mTransactionData = transactionData;
    }

    /**
     * Gets the CustomerData object of this Transaction.
     *
     * @see CustomerData
     * @return CustomerData of the Transaction
     */
    public CustomerData getCustomerData() {
        return this.mCustomerData;
    }

    /**
     * Sets the CustomerData object of this Transaction.
     *
     * @param customerData CustomerData to be associated with the transaction
     * @see CustomerData
     */
    public void setCustomerData(CustomerData customerData) {
        this.mCustomerData = customerData;
    }

    /**
     * Gets the ReportingData object of this Transaction.
     *
     * @see ReportingData
     * @return ReportingData of the Transaction
     */
    public ReportingData getReportingData() {
        return this.mReportingData;
    }

    /**
     * Sets the ReportingData object of this Transaction.
     *
     * @param reportingData ReportingData to be associated with the transaction
     * @see ReportingData
     */
    public void setReportingData(ReportingData reportingData) {
        this.mReportingData = reportingData;
    }

    /**
     * Gets the ApplicationConfigurationData object of this Transaction.
     *
     * @see ApplicationConfigurationData
     * @return ApplicationConfigurationData of the Transaction
     */
    public ApplicationConfigurationData getApplicationConfigurationData() {
        return this.mApplicationConfigurationData;
    }

    /**
     * Sets the ApplicationConfigurationData object of this Transaction.
     *
     * @param applicationConfigurationData ApplicationConfigurationData to be associated with
     *                                     the transaction
     * @see ApplicationConfigurationData
     */
    public void setApplicationConfigurationData(ApplicationConfigurationData applicationConfigurationData) {
        this.mApplicationConfigurationData = applicationConfigurationData;
    }
}
