package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

public class TransactionMetaData extends BaseRequestComponent implements Parcelable
{

    /*********************************************************************
     *****                 Member Variables                          *****
     *********************************************************************/
    @SerializedName("Amount")
    private BigDecimal mAmount;
    
    @SerializedName("CardType")
    private String mCardType;
    
    @SerializedName("MaskedPAN")
    private String mMaskedPan;
    
    @SerializedName("TransactionDateTime")
    private Date mTransactionDateTime;
    
    @SerializedName("SequenceNumber")
    private String mSequenceNumber;
    
    @SerializedName("ServiceId")
    private String mServiceId;
    
    @SerializedName("TransactionId")
    private String mTransactionId;
    
    @SerializedName("TransactionClassTypePair")
    private Object mTransactionClassTypePair;
    
    @SerializedName("WorkflowId")
    private String mWorkflowId;
    
    @SerializedName("TransactionState")
    private TransactionState mTransactionState;

    /*********************************************************************
     *****          Accessors and Mutators By Field                  *****
     ********************************************************************/
    
    /**
     * Denote the decimal amount of the transaction. Max value up to 12 digits including 2 decimal place. i.e., 10.99
     * 
     * @return the transaction's amount
     */
    public BigDecimal getAmount()
    {
        return mAmount;
    }

    /**
     * Denote the decimal amount of the transaction. Max value up to 12 digits including 2 decimal place. i.e., 10.99
     * 
     * @param amount
     *            the amount
     */
    public void setAmount(BigDecimal amount)
    {
        this.mAmount = amount;
    }

    /**
     * Represents the type of card information. Values defined by ISO Spec for card type indicator. Limit 6 characters in length.
     * 
     * @return the card type
     */
    public String getCardType()
    {
        return mCardType;
    }

    /**
     * Represents the type of card information. Values defined by ISO Spec for card type indicator. Limit 6 characters in length.
     * 
     * @param cardType
     *            the card type
     */
    public void setCardType(String cardType)
    {
        this.mCardType = cardType;
    }

    /**
     * Represents the truncated account number
     * 
     * @return the masked pan
     */
    public String getMaskedPan()
    {
        return mMaskedPan;
    }

    /**
     * Truncated account number . This may be either the PAN or Track 2 data.
     * 
     * @param maskedPan
     *            the masked pan
     */
    public void setMaskedPan(String maskedPan)
    {
        this.mMaskedPan = maskedPan;
    }

    /**
     * Represents the unique digits used by the processing center. D. Sequence Number Pattern : [A-Z]{1,3}\.[0-9]{8}
     * 
     * @return the sequence number
     */
    public String getSequenceNumber()
    {
        return mSequenceNumber;
    }

    /**
     * Denotes the unique digits used by the processing center. ex: S.00000003
     * 
     * @param sequenceNumber
     *            the sequence number
     */
    public void setSequenceNumber(String sequenceNumber)
    {
        this.mSequenceNumber = sequenceNumber;
    }

    /**
     * Represents the Identifier of the services business unit assigned number in the Device Controller.
     * 
     * @return the service id string
     */
    public String getServiceId()
    {
        return mServiceId;
    }

    /**
     * Identifier of the service line. Season Pass.
     * 
     * @param serviceId
     *            the service id string
     */
    public void setServiceId(String serviceId)
    {
        this.mServiceId = serviceId;
    }

    /**
     * the unique digits used by the transaction.MSTxid.0000000040. Transaction Id Pattern : [A-Z]{1,3}\.[0-9]{8}
     * 
     * @return the transaction id
     */
    public String getTransactionId()
    {
        return mTransactionId;
    }

    /**
     * Represents the unique digits used by the transaction.MSTxid.0000000040. Transaction Id Pattern : [A-Z]{1,3}\.[0-9]{8}
     * 
     * @param transactionId
     *            the transaction id
     */

    public void setTransactionId(String transactionId)
    {
        this.mTransactionId = transactionId;
    }

    /**
     * Returns the workflow id
     * 
     * @return the workflow id
     */
    public String getWorkflowId()
    {
        return mWorkflowId;
    }

    /**
     * Sets the workflow id
     * 
     * @param workflowId
     *            the workflow id
     */
    public void setWorkflowId(String workflowId)
    {
        this.mWorkflowId = workflowId;
    }

    /**
     * Returns the transaction state
     * 
     * @return the transaction state
     */
    public TransactionState getTransactionState()
    {
        return mTransactionState;
    }

    /**
     * Represents the transaction state
     * 
     * @param transactionState
     *            the transaction state
     */
    public void setTransactionState(TransactionState transactionState)
    {
        this.mTransactionState = transactionState;
    }

    /**
     * the transaction class type pair
     * 
     * @return the transaction class type pair
     */
    public Object getTransactionClassTypePair()
    {
        return mTransactionClassTypePair;
    }

    /**
     * the transaction class type pair
     * 
     * @param transactionClassTypePair
     */
    public void setTransactionClassTypePair(Object transactionClassTypePair)
    {
        this.mTransactionClassTypePair = transactionClassTypePair;
    }

    /**
     * Gets the transaction date time.
     *
     * @return the transaction date time
     */
    public Date getTransactionDateTime()
    {
        return mTransactionDateTime;
    }

    /**
     * Sets the transaction date time.
     *
     * @param transactionDateTime
     *            the transaction date time
     */
    public void setTransactionDateTime(Date transactionDateTime)
    {
        this.mTransactionDateTime = transactionDateTime;
    }

    /*********************************************************************
     *****                       Constructors                        *****
     ********************************************************************/

    public TransactionMetaData()
    {
        super();
    }

    /*
     * Read the object from Parcel
     */
    private TransactionMetaData(Parcel source)
    {
        // Only seven fields go through the parcel. mTransactionDateTime and
        // mTransactionClassTypePair are not written, so they are null after unparcelling. The
        // order must match writeToParcel.
        mCardType = source.readString();
        mMaskedPan = source.readString();
        mSequenceNumber = source.readString();
        mServiceId = source.readString();
        mTransactionId = source.readString();
        mWorkflowId = source.readString();
        // The amount is stored as a string. writeToParcel writes "0" for a null amount, so after a
        // round trip a null amount comes back as BigDecimal.ZERO and not null.
        mAmount = new BigDecimal(source.readString());
        mTransactionState  = iM3ParcelHelper.readEnum(source, TransactionState.class);
    }

    public static final Parcelable.Creator<TransactionMetaData> CREATOR = new Parcelable.Creator<TransactionMetaData>()
    {

        public TransactionMetaData createFromParcel(Parcel source)
        {
            return new TransactionMetaData(source);
        }

        public TransactionMetaData[] newArray(int size)
        {
            return new TransactionMetaData[size];
        }
    };

    /*********************************************************************
     *****                     Utility Methods                       *****
     ********************************************************************/
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mCardType);
        dest.writeString(mMaskedPan);
        dest.writeString(mSequenceNumber);
        dest.writeString(mServiceId);
        dest.writeString(mTransactionId);
        dest.writeString(mWorkflowId);
        // A BigDecimal round-trips through toString without loss of scale, for example 10.99 comes
        // back as 10.99. A null amount is written as "0" so the reader can always parse it.
        dest.writeString(mAmount == null ? BigDecimal.ZERO.toString() : mAmount.toString());
        iM3ParcelHelper.writeEnum(dest, mTransactionState);
    }

}
