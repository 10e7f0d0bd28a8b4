package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.transaction.CaptureState;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.api.transaction.TransactionStatus;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

/**
 * This class contains all the information on a transaction.
 *
 */

public class TransactionInformation implements Parcelable
{

    /*********************************************************************
     * ***** Member Variables *****
     *********************************************************************/

    @SerializedName("MerchantProfileId")
    private String mMerchantProfileId = LanriTecApi.getMerchantProfileId();

    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("CapturedAmount")
    private BigDecimal mCapturedAmount;

    @SerializedName("ReconciliationBalance")
    private BigDecimal mReconciliationBalance;

    @SerializedName("ApprovalCode")
    private String mApprovalCode;

    @SerializedName("BatchId")
    private String mBatchId;

    @SerializedName("CustomerId")
    private String mCustomerId;

    @SerializedName("MaskedPAN")
    private String mMaskedPan;

    @SerializedName("OriginatorTransactionId")
    private String mOriginatorTransactionId;

    @SerializedName("ServiceId")
    private String mServiceId;

    @SerializedName("ServiceKey")
    private String mServiceKey;

    @SerializedName("ServiceTransactionId")
    private String mServiceTransactionId;

    @SerializedName("TransactionId")
    private String mTransactionId;

    @SerializedName("TransactionStatusCode")
    private String mTransactionStatusCode;

    @SerializedName("CaptureStatusMessage")
    private String mCaptureStatusMessage;

    @SerializedName("Reference")
    private String mReference;

    @SerializedName("OrderNumber")
    private String mOrderNumber;

    @SerializedName("ReconciliationState")
    private String mReconciliationState;

    @SerializedName("TransactionTimestamp")
    private Date mTransactionTimeStamp;

    @SerializedName("CaptureDateTime")
    private Date mCaptureDateTime;

    @SerializedName("CaptureState")
    private CaptureState mCaptureState;

    @SerializedName("Status")
    private TransactionStatus mStatus;

    @SerializedName("TransactionState")
    private TransactionState mTransactionState;

    @SerializedName("IsAcknowledged")
    private boolean mIsAcknowledge;

    @SerializedName("TransactionClassTypePair")
    private TransactionClassTypePair mTransactionClassTypePair;

    @SerializedName("BankcardData")
    private BankCardData mBankCardData;

    @SerializedName("StoredValueData")
    private StoredValueData mStoredValueData;

    @SerializedName("ElectronicCheckingData")
    private Object mElectronicCheckingData;

    /**
     * This is the original amount Object
     *
     * @return the original amount Object
     */
    public BigDecimal getAmount()
    {
        return mAmount;
    }

    /**
     * This is the original amount Object
     *
     * @param txAmount
     *            represents the original Transaction amount for the specific
     *            transaction requested
     */

    public void setAmount(BigDecimal txAmount)
    {
        this.mAmount = txAmount;
    }

    /**
     * This is the Captured amount Object that specifies the Captured amount
     *
     * @return the Captured amount
     */
    public BigDecimal getCapturedAmount()
    {
        return mCapturedAmount;
    }

    /**
     * This is the Captured amount Object that specifies the Captured amount
     *
     * @param capturedAmount
     *            the Captured amount
     */
    public void setCapturedAmount(BigDecimal capturedAmount)
    {
        this.mCapturedAmount = capturedAmount;
    }

    /**
     * Provides the reconciliation balance Object.
     *
     * @return the reconciliation balance
     */
    public BigDecimal getReconciliationBalance()
    {
        return mReconciliationBalance;
    }

    /**
     * Provides the reconciliation balance Object.
     *
     * @param reconciliationBalance
     *            the reconciliation balance
     */
    public void setReconciliationBalance(BigDecimal reconciliationBalance)
    {
        this.mReconciliationBalance = reconciliationBalance;
    }

    /**
     * Gets the unique string identifying processing transaction as a String.
     *
     * @return the processing transaction approval code string
     */
    public String getApprovalCode()
    {
        return mApprovalCode;
    }

    /**
     * Denotes the unique string identifying processing transaction as a String.
     *
     * @param approvalCode
     *            the processing transaction approval code string
     */
    public void setApprovalCode(String approvalCode)
    {
        this.mApprovalCode = approvalCode;
    }

    /**
     * Returns the batch. . Contains the unique Identifier of each batch for
     * which the transaction occurred. There can be only one batch open at a
     * time that is valid for authorizations.
     *
     * @return the batch id
     */
    public String getBatchId()
    {
        return mBatchId;
    }

    /**
     * Contains the unique Identifier of each batch for which the transaction
     * occurred. There can be only one batch open at a time that is valid for
     * authorizations.
     *
     * @param batchId
     *            the batch id
     */

    public void setBatchId(String batchId)
    {
        this.mBatchId = batchId;
    }

    /**
     * Contains the unique customer ID digits used by the transaction. Character
     * string that identifies shopper to the merchant.
     *
     * @return the customer ID
     */
    public String getCustomerId()
    {
        return mCustomerId;
    }

    /**
     * Unique customer ID digits used by the transaction. Character string that
     * identifies shopper to the merchant.
     *
     * @param customerId
     *            the customer ID
     */
    public void setCustomerId(String customerId)
    {
        this.mCustomerId = customerId;
    }

    /**
     * This denotes the Masked account number.
     *
     * @return the masked account number
     */
    public String getMaskedPan()
    {
        return mMaskedPan;
    }

    /**
     * This represents the masked account number. Truncated account number (for
     * card present transactions Track 2 Data(for card not present
     * transactions).
     *
     * @param maskedPan
     *            the masked account number
     */
    public void setMaskedPan(String maskedPan)
    {
        this.mMaskedPan = maskedPan;
    }

    /**
     * Represents the identifier assigned to a merchant from acquiring bank.
     * D.00000015.
     *
     * @return As read-only. MerchantProfileId
     */
    public String getMerchantProfileId()
    {
        return mMerchantProfileId;

    }

    /**
     * Unique identifier assigned to a merchant from acquiring bank. D.00000015.
     *
     * @param merchantProfileId
     *            the merchant profile id
     */

    public void setMerchantProfileId(String merchantProfileId)
    {
        this.mMerchantProfileId = merchantProfileId;

    }

    /**
     * This denotes a value that identifies an authorization transaction.
     *
     * @return the original transaction id.
     */
    public String getOriginatorTransactionId()
    {
        return mOriginatorTransactionId;
    }

    /**
     * This denotes a value that identifies an authorization transaction.
     *
     * @param originatorTransactionId
     *            the original transaction id.
     */
    public void setOriginatorTransactionId(String originatorTransactionId)
    {
        this.mOriginatorTransactionId = originatorTransactionId;
    }

    /**
     * This represents the Identifier of the services business unit assigned
     * number in the Device Controller.
     *
     * @return the Identifier of the services line. BUID Business unit id
     */
    public String getServiceId()
    {
        return mServiceId;
    }

    /**
     * This denotes the Identifier of the service. buid number BUID Business
     * unit id
     *
     * @param serviceId
     *            The Identifier of the services line. BUID Business unit id
     */
    public void setServiceId(String serviceId)
    {
        this.mServiceId = serviceId;
    }

    /**
     * Denotes the Security keys are managed according to a key maintenance
     * scheme provided by the gateway service (American Express, Discover). To
     * retrieve a token, provide the service key name with the Get Token call.
     *
     * @return the token provider specific service key
     */
    public String getServiceKey()
    {
        return mServiceKey;
    }

    /**
     * This represents the Security keys are managed according to a key
     * maintenance scheme provided by the gateway service (American Express,
     * Discover). To retrieve a token, provide the service key name with the Get
     * Token call.
     *
     * @param serviceKey
     *            the token provider specific service key
     */
    public void setServiceKey(String serviceKey)
    {
        this.mServiceKey = serviceKey;
    }

    /**
     * This denotes a value that identifies an authorization transaction.
     *
     * @return return as read-only. ServiceTransactionId
     */
    public String getServiceTransactionId()
    {
        return mServiceTransactionId;
    }

    /**
     * This denotes the Value that identifies an authorization transaction.
     *
     * @param serviceTransactionId
     *            read-only. ServiceTransactionId
     */
    public void setServiceTransactionId(String serviceTransactionId)
    {
        this.mServiceTransactionId = serviceTransactionId;
    }

    /**
     * Gets the transaction id string.
     *
     * @return the transaction id string
     */
    public String getTransactionId()
    {
        return mTransactionId;
    }

    /**
     * Denotes the transaction id string. MSTxid.0000000040. Transaction Id
     * Pattern : [A-Z]{1,3}\.[0-9]{8}.
     *
     * @param transactionId
     *            the transaction id string
     */
    public void setTransactionId(String transactionId)
    {
        this.mTransactionId = transactionId;
    }

    /**
     * This represents the Transaction Status Code.
     *
     * @return the Transaction Status Code
     */
    public String getTransactionStatusCode()
    {
        return mTransactionStatusCode;
    }

    /**
     * This represents the Transaction Status Code.
     *
     * @param transactionStatusCode
     *            the Transaction Status Code
     */
    public void setTransactionStatusCode(String transactionStatusCode)
    {
        this.mTransactionStatusCode = transactionStatusCode;
    }

    /**
     * Represents the capture status message.
     *
     * @return get CaptureStatusMessage.
     */
    public String getCaptureStatusMessage()
    {
        return mCaptureStatusMessage;
    }

    /**
     * This represents the capture status message.
     *
     * @param captureStatusMessage
     *            CaptureStatusMessage.
     */
    public void setCaptureStatusMessage(String captureStatusMessage)
    {
        this.mCaptureStatusMessage = captureStatusMessage;
    }

    /**
     * This denotes a value that identifies the specific transaction. It may be
     * input by the user and echoed back. VSC will pass it to Composer for the
     * non-card transactions. For larger purchase(s) or returns it is highly
     * recommended that a reference number be placed in the transaction. It will
     * be used to search for orders and other types of data. (For example,
     * orders possibly placed for several days and weeks over the telephone are
     * then keyed into an online terminal.)
     *
     * @return reference
     */
    public String getReference()
    {
        return mReference;
    }

    /**
     * This denotes a value that identifies the specific transaction. It may be
     * input by the user and echoed back. VSC will pass it to Composer for the
     * non-card transactions. For larger purchase(s) or returns it is highly
     * recommended that a reference number be placed in the transaction. It will
     * be used to search for orders and other types of data. (For example,
     * orders possibly placed for several days and weeks over the telephone are
     * then keyed into an online terminal.)
     *
     * @param reference
     *            reference
     */
    public void setReference(String reference)
    {
        this.mReference = reference;
    }

    /**
     * Returns the order number. This is generated from a counter.
     *
     * @return orderNumber.
     */
    public String getOrderNumber()
    {
        return mOrderNumber;
    }

    /**
     * This denotes the order number. This is generated from a counter.
     *
     * @param orderNumber
     *            the order number
     */
    public void setOrderNumber(String orderNumber)
    {
        this.mOrderNumber = orderNumber;
    }

    /**
     * Gets the reconciliation state. ex."Error_draw_state_changed".
     *
     * @return reconciliationState
     */
    public String getReconciliationState()
    {
        return mReconciliationState;
    }

    /**
     * Denotes the Reconciliation state. ex."Error_draw_state_changed".
     *
     * @param reconciliationState
     *            The reconciliation state
     */
    public void setReconciliationState(String reconciliationState)
    {
        this.mReconciliationState = reconciliationState;
    }

    /**
     * Returns the transaction time stamp. 06:38:02 03/17
     *
     * @return the transaction time stamp date
     */
    public Date getTransactionTimeStamp()
    {
        return mTransactionTimeStamp;
    }

    /**
     * This represents the transaction time stamp. 06:38:02 03/17.
     *
     * @param transactionTimeStamp
     *            the transaction time stamp
     */
    public void setTransactionTimeStamp(Date transactionTimeStamp)
    {
        this.mTransactionTimeStamp = transactionTimeStamp;
    }

    /**
     * This represents Date/Time when the transaction was captured.
     *
     * @return the capture date time
     */
    public Date getCaptureDateTime()
    {
        return mCaptureDateTime;
    }

    /**
     * This represents the Date/Time when the transaction was captured.
     *
     * @param captureDateTime
     *            The capture date time
     */
    public void setCaptureDateTime(Date captureDateTime)
    {
        this.mCaptureDateTime = captureDateTime;
    }

    /**
     * This represents the capture state. Authorized = "Authorized" Captured =
     * "Captured" Settled = "Settled" Refunded = "Refunded" Nocapjournal =
     * "NoCapJournal" Markedforcapture = "MarkedForCapture" Invalid = "Invalid".
     *
     * @return the capture state
     */
    public CaptureState getCaptureState()
    {
        return mCaptureState;
    }

    /**
     * Denotes the capture state. Authorized = "Authorized" Captured =
     * "Captured" Settled = "Settled" Refunded = "Refunded" Nocapjournal =
     * "NoCapJournal" Markedforcapture = "MarkedForCapture" Invalid = "Invalid".
     *
     * @param captureState
     *            The capture state
     */
    public void setCaptureState(CaptureState captureState)
    {
        this.mCaptureState = captureState;
    }

    /**
     * Denotes the transaction status. Success = "Success" Failed = "Failed"
     * Declined = "Declined" Timeout = "Timeout" Voided = "voided" Requested =
     * "requested" Received = "received" Pending = "pending" Manualadjusted =
     * "manualAdjusted" + "Manageradjusted" = "managerAdjusted" Timeoutreversal
     * = "timeOutReversal" "externally adjusted" = "externallyAdjusted"
     *
     * @return the transaction status
     */
    public TransactionStatus getStatus()
    {
        return mStatus;
    }

    /**
     * Denotes the transaction status. Success = "Success" Failed = "Failed"
     * Declined "Declined" Timeout = "Timeout" Voided = "voided" Requested =
     * "requested" Received = "received" Pending = "pending" Manualadjusted =
     * "manualAdjusted" + "Manageradjusted" = "managerAdjusted" Timeoutreversal
     * = "timeOutReversal" "externally adjusted" = "externallyAdjusted".
     *
     * @param status
     *            the transaction status
     */
    public void setStatus(TransactionStatus status)
    {
        this.mStatus = status;
    }

    /**
     * Gets the transaction state. Snapshot = "Snapshot"
     * Authorizestarted="AuthorizeStarted"
     * Authorizefailed="AuthorizeStartFailed" Authorizetimeout="AuthorizeTimeout"
     * Authorizesuccess="AuthorizeSuccess" Authorizedeclined="AuthorizeDeclined"
     * Capturestarted="CaptureStarted" Capturefailed="CaptureStartFailed"
     * Capturecompleted="CaptureCompleted" Refundstarted="RefundStarted"
     * Refundfailed="RefundStartFailed" Refundcompleted="RefundCompleted"
     * Voidstarted="VoidStarted" Voidcompleted="VoidCompleted".
     *
     * @return the current transaction state
     */
    public TransactionState getTransactionState()
    {
        return mTransactionState;
    }

    /**
     * Sets the transaction state. Snapshot = "Snapshot"
     * Authorizestarted="AuthorizeStarted"
     * Authorizefailed="AuthorizeStartFailed" Authorizetimeout="AuthorizeTimeout"
     * Authorizesuccess="AuthorizeSuccess" Authorizedeclined="AuthorizeDeclined"
     * Capturestarted="CaptureStarted" Capturefailed="CaptureStartFailed"
     * Capturecompleted="CaptureCompleted" Refundstarted="RefundStarted"
     * Refundfailed="RefundStartFailed" Refundcompleted="RefundCompleted"
     * Voidstarted="VoidStarted" Voidcompleted="VoidCompleted".
     *
     * @param transactionState
     *            the current transaction state
     */
    public void setTransactionState(TransactionState transactionState)
    {
        this.mTransactionState = transactionState;
    }

    /**
     * Should the transaction be acknowledged later... Description: Used for
     * Purchase and Return workflow to indicate if the data vault token should
     * be acknowledged. So true would automatically acknowledge.
     *
     * @return boolean
     */
    public boolean isAcknowledge()
    {
        return mIsAcknowledge;
    }

    /**
     * Denotes that this transaction should be acknowledged later. Description:
     * Used for Purchase and Return workflow to indicate if the data vault token
     * should be acknowledged. So true would mean to automatically acknowledge.
     *
     * @param acknowledge
     *            the acknowledge
     */
    public void setAcknowledge(boolean acknowledge)
    {
        this.mIsAcknowledge = acknowledge;
    }

    /**
     * Gets the bankcard data.
     * 
     * @return the bankcard data
     */
    public BankCardData getBankCardData()
    {
        return mBankCardData;
    }

    /**
     * Sets the bankcard data
     * 
     * @param bankCardData
     *            the bankcard data
     */
    public void setBankCardData(BankCardData bankCardData)
    {
        this.mBankCardData = bankCardData;
    }

    /**
     * Gets the transaction class type pair.
     *
     * @return the transaction class type pair
     */
    public TransactionClassTypePair getTransactionClassTypePair()
    {
        return mTransactionClassTypePair;
    }

    /**
     * Sets the transaction class type pair. This pertains specifically to
     * BankcardData. Represents the type of bankcard transaction. Purchase,
     * Return, Edit, etc. Please reference the enum values in
     * BankcardTransactionType
     *
     * @param transactionClassTypePair
     *            the transaction class type pair
     */
    public void setTransactionClassTypePair(TransactionClassTypePair transactionClassTypePair)
    {
        this.mTransactionClassTypePair = transactionClassTypePair;
    }

    /**
     * Gets the stored value data blob
     * 
     * @return the stored value data
     */
    public StoredValueData getStoredValueData()
    {
        return mStoredValueData;
    }

    /**
     * Sets the stored value data
     * 
     * @param storedValueData
     */
    public void setStoredValueData(StoredValueData storedValueData)
    {
        this.mStoredValueData = storedValueData;
    }

    /**
     * Gets the electronic checking data
     * 
     * @return the electronic checking data
     */
    public Object getElectronicCheckingData()
    {
        return mElectronicCheckingData;
    }

    /**
     * Sets the electronic checking data
     * 
     * @param electronicCheckingData
     *            the electronic checking data
     */
    public void setElectronicCheckingData(Object electronicCheckingData)
    {
        this.mElectronicCheckingData = electronicCheckingData;
    }

    /*********************************************************************
     * ***** Constructors *****
     ********************************************************************/
    /**
     * Instantiates a new transaction information object.
     */
    public TransactionInformation()
    {
        super();
    }

    /*
     * Read the object from Parcel
     */
    private TransactionInformation(Parcel in)
    {
        // Fields are read in exactly the order writeToParcel writes them. mElectronicCheckingData
        // is never written or read, so it is null after unparcelling.
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mCapturedAmount = iM3ParcelHelper.readBigDecimal(in);
        mReconciliationBalance = iM3ParcelHelper.readBigDecimal(in);
        mApprovalCode = in.readString();
        mBatchId = in.readString();
        mCustomerId = in.readString();
        mMaskedPan = in.readString();
        // This overwrites the merchant profile id that the field initializer took from LanriTecApi
        // with the value that was written to the parcel.
        mMerchantProfileId = in.readString();
        mOriginatorTransactionId = in.readString();
        mServiceId = in.readString();
        mServiceKey = in.readString();
        mServiceTransactionId = in.readString();
        mTransactionId = in.readString();
        mTransactionStatusCode = in.readString();
        mCaptureStatusMessage = in.readString();
        mReference = in.readString();
        mOrderNumber = in.readString();
        mReconciliationState = in.readString();

        // writeToParcel stores a null Date as 0, so only a positive value becomes a Date. A
        // timestamp at or before the epoch comes back as null.
        long tmpTransactionTimeStamp = in.readLong();
        if (tmpTransactionTimeStamp > 0)
        {
            mTransactionTimeStamp = new Date(tmpTransactionTimeStamp);
        }

        long tmpCaptureDateTime = in.readLong();
        if (tmpCaptureDateTime > 0)
        {
            mCaptureDateTime = new Date(tmpCaptureDateTime);
        }
        mCaptureState = iM3ParcelHelper.readEnum(in, CaptureState.class);
        mStatus = iM3ParcelHelper.readEnum(in, TransactionStatus.class);
        mTransactionState = iM3ParcelHelper.readEnum(in, TransactionState.class);
        // This is read with readValue because writeToParcel boxes the boolean with writeValue. The
        // two calls must stay paired.
        mIsAcknowledge = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Each nested Parcelable is loaded with its own class loader. The three must be read in
        // the same order they are written below.
        mTransactionClassTypePair = in.readParcelable(TransactionClassTypePair.class.getClassLoader());
        mBankCardData = in.readParcelable(BankCardData.class.getClassLoader());
        mStoredValueData = in.readParcelable(StoredValueData.class.getClassLoader());
    }

    public static final Parcelable.Creator<TransactionInformation> CREATOR = new Parcelable.Creator<TransactionInformation>()
    {

        public TransactionInformation createFromParcel(Parcel source)
        {
            return new TransactionInformation(source);
        }

        public TransactionInformation[] newArray(int size)
        {
            return new TransactionInformation[size];
        }
    };

    /*********************************************************************
     * ***** Utility Methods *****
     ********************************************************************/
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Order here matters!!
        iM3ParcelHelper.writeBigDecimal(out, mAmount);
        iM3ParcelHelper.writeBigDecimal(out, mCapturedAmount);
        iM3ParcelHelper.writeBigDecimal(out, mReconciliationBalance);
        out.writeString(mApprovalCode);
        out.writeString(mBatchId);
        out.writeString(mCustomerId);
        out.writeString(mMaskedPan);
        out.writeString(mMerchantProfileId);
        out.writeString(mOriginatorTransactionId);
        out.writeString(mServiceId);
        out.writeString(mServiceKey);
        out.writeString(mServiceTransactionId);
        out.writeString(mTransactionId);
        out.writeString(mTransactionStatusCode);
        out.writeString(mCaptureStatusMessage);
        out.writeString(mReference);
        out.writeString(mOrderNumber);
        out.writeString(mReconciliationState);
        // Null is written as 0 so the stream always holds a long here. The reader then turns 0 or
        // any negative value back into null.
        out.writeLong(mTransactionTimeStamp == null ? 0 : mTransactionTimeStamp.getTime());
        out.writeLong(mCaptureDateTime == null ? 0 : mCaptureDateTime.getTime());
        iM3ParcelHelper.writeEnum(out, mCaptureState);
        iM3ParcelHelper.writeEnum(out, mStatus);
        iM3ParcelHelper.writeEnum(out, mTransactionState);
        // The primitive is boxed to a Boolean by writeValue. The matching read must use readValue
        // and not readInt.
        out.writeValue(mIsAcknowledge);
        // Flags of 0 are passed to the nested writeParcelable calls. Null objects are allowed and
        // come back as null.
        out.writeParcelable(mTransactionClassTypePair, 0);
        out.writeParcelable(mBankCardData, 0);
        out.writeParcelable(mStoredValueData, 0);
    }

}
