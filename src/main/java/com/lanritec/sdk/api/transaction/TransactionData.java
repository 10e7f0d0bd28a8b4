/*
 * Gathers amounts, a date, enum settings, identifiers, level-two data and line items for the
 * transaction part of a request. Gson serializes the fields under their annotated keys, with a
 * fixed "$type" marker, and the class also travels between Android components as a Parcelable. The
 * Parcel constructor mirrors writeToParcel slot by slot: four amounts, a date, five enums, seven
 * strings, a boolean, a nested Parcelable, a list, two strings and a final enum. Any new field
 * must go into both methods at the same position, or every later value is read from the wrong
 * slot.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Represents the transaction information required to perform a
 * Pro transaction.
 */
public class TransactionData extends BaseRequestComponent implements Parcelable {

    /**
     * Constant type marker written to JSON as "$type". Being final with an initializer, it is left
     * out of the parcel, and getType is its only accessor.
     */
    @SerializedName("$type")
    private final String mType = "BankcardTransactionDataPro,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard/Pro";

    /**
     * Money values are BigDecimal so that amounts such as 10.10 keep their exact decimal digits;
     * Gson writes them as JSON numbers.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("CashBackAmount")
    private BigDecimal mCashBackAmount;

    @SerializedName("FeeAmount")
    private BigDecimal mFeeAmount;

    @SerializedName("TipAmount")
    private BigDecimal mTipAmount;

    /**
     * Sent as "TransactionDateTime"; its text form is whatever the Gson instance that serializes
     * this class uses for java.util.Date.
     */
    @SerializedName("TransactionDateTime")
    private Date mDate;

    @SerializedName("CustomerPresent")
    private CustomerPresence mCustomerPresence;

    @SerializedName("EntryMode")
    private PaymentEntryMode mPaymentEntryMode;

    @SerializedName("TransactionCode")
    private TransactionCode mTransactionCode;

    @SerializedName("IndustryType")
    private IndustryType mIndustryType;

    @SerializedName("AccountType")
    private AccountType mAccountType;

    @SerializedName("CurrencyCode")
    private String mCurrencyCode;

    @SerializedName("EmployeeId")
    private String mEmployeeId;

    @SerializedName("LaneId")
    private String mLaneId;

    @SerializedName("CampaignId")
    private String mCampaignId;

    @SerializedName("Reference")
    private String mReference;

    @SerializedName("OrderNumber")
    private String mOrderNumber;

    @SerializedName("InvoiceNumber")
    private String mInvoiceNumber;

    /**
     * Unlike most keys here, this one starts lowercase, as "signatureCaptured". Because it is a
     * primitive, Gson always includes it in the JSON, false by default.
     */
    @SerializedName("signatureCaptured")
    private boolean mWasSignatureCaptured;

    @SerializedName("Level2Data")
    private Level2Data mLevel2Data;

    /**
     * Line items are parceled as a typed list and rebuilt with LineItem.CREATOR, so LineItem must
     * keep a public CREATOR of its own.
     */
    @SerializedName("LineItemDetails")
    private List<LineItem> mLineItemDetails;

    @SerializedName("ScoreThreshold")
    private String mScoreThreshold;

    /**
     * Key is lowercase "tlv"; this class keeps the value as an opaque string and never parses it.
     */
    @SerializedName("tlv")
    private String mTlv;

    @SerializedName("CardholderAuthenticationEntity")
    private CardholderAuthenticationEntity mCardholderAuthenticationEntity;


    public TransactionData() {
    }

    /**
     * Reads each value in the exact order writeToParcel wrote it. The helper's typed readers
     * handle the amounts, date, enums and boolean, and plain Parcel calls handle the strings, the
     * nested Level2Data and the list.
     */
    protected TransactionData(Parcel in) {
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mCashBackAmount = iM3ParcelHelper.readBigDecimal(in);
        mFeeAmount = iM3ParcelHelper.readBigDecimal(in);
        mTipAmount = iM3ParcelHelper.readBigDecimal(in);
        mDate = iM3ParcelHelper.readDate(in);
        mCustomerPresence = iM3ParcelHelper.readEnum(in, CustomerPresence.class);
        mPaymentEntryMode = iM3ParcelHelper.readEnum(in, PaymentEntryMode.class);
        mTransactionCode = iM3ParcelHelper.readEnum(in, TransactionCode.class);
        mIndustryType = iM3ParcelHelper.readEnum(in, IndustryType.class);
        mAccountType = iM3ParcelHelper.readEnum(in, AccountType.class);
        mCurrencyCode = in.readString();
        mEmployeeId = in.readString();
        mLaneId = in.readString();
        mCampaignId = in.readString();
        mReference = in.readString();
        mOrderNumber = in.readString();
        mInvoiceNumber = in.readString();
        // The boolean goes through the helper rather than a plain Parcel call, so its reader and
        // writer must stay paired.
        mWasSignatureCaptured = iM3ParcelHelper.readBoolean(in);
        // Uses Level2Data's class loader so Android can locate its CREATOR; the generic
        // readParcelable needs no cast here.
        mLevel2Data = in.readParcelable(Level2Data.class.getClassLoader());
        // A null list written with writeTypedList comes back as null here, while an empty list
        // comes back as an empty ArrayList.
        mLineItemDetails = in.createTypedArrayList(LineItem.CREATOR);
        mScoreThreshold = in.readString();
        mTlv = in.readString();
        mCardholderAuthenticationEntity = iM3ParcelHelper.readEnum(in, CardholderAuthenticationEntity.class);
    }

    /**
     * Writes in the same order the Parcel constructor reads. Flags are passed on to the nested
     * Level2Data so it sees the same write flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mCashBackAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mFeeAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mTipAmount);
        iM3ParcelHelper.writeDate(dest, mDate);
        iM3ParcelHelper.writeEnum(dest, mCustomerPresence);
        iM3ParcelHelper.writeEnum(dest, mPaymentEntryMode);
        iM3ParcelHelper.writeEnum(dest, mTransactionCode);
        iM3ParcelHelper.writeEnum(dest, mIndustryType);
        iM3ParcelHelper.writeEnum(dest, mAccountType);
        dest.writeString(mCurrencyCode);
        dest.writeString(mEmployeeId);
        dest.writeString(mLaneId);
        dest.writeString(mCampaignId);
        dest.writeString(mReference);
        dest.writeString(mOrderNumber);
        dest.writeString(mInvoiceNumber);
        iM3ParcelHelper.writeBoolean(dest, mWasSignatureCaptured);
        dest.writeParcelable(mLevel2Data, flags);
        // Writes the element count and then each LineItem, or a marker for a null list, matching
        // createTypedArrayList on the read side.
        dest.writeTypedList(mLineItemDetails);
        dest.writeString(mScoreThreshold);
        dest.writeString(mTlv);
        iM3ParcelHelper.writeEnum(dest, mCardholderAuthenticationEntity);
    }

    /**
     * Returns 0 because no file descriptor is written, the only case Android's content flags
     * describe.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name during unmarshalling, so it must stay public, static and
     * called CREATOR.
     */
    public static final Creator<TransactionData> CREATOR = new Creator<TransactionData>() {
        @Override
        public TransactionData createFromParcel(Parcel in) {
            return new TransactionData(in);
        }

        @Override
        public TransactionData[] newArray(int size) {
            return new TransactionData[size];
        }
    };

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        this.mAmount = amount;
    }

    public BigDecimal getCashBackAmount() {
        return mCashBackAmount;
    }

    public void setCashBackAmount(BigDecimal cashBackAmount) {
        this.mCashBackAmount = cashBackAmount;
    }

    public BigDecimal getFeeAmount() {
        return mFeeAmount;
    }

    public void setFeeAmount(BigDecimal feeAmount) {
        this.mFeeAmount = feeAmount;
    }

    public BigDecimal getTipAmount() {
        return mTipAmount;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.mTipAmount = tipAmount;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        this.mDate = date;
    }

    public CustomerPresence getCustomerPresence() {
        return mCustomerPresence;
    }

    public void setCustomerPresence(CustomerPresence customerPresence) {
        this.mCustomerPresence = customerPresence;
    }

    public PaymentEntryMode getPaymentEntryMode() {
        return mPaymentEntryMode;
    }

    public void setPaymentEntryMode(PaymentEntryMode paymentEntryMode) {
        this.mPaymentEntryMode = paymentEntryMode;
    }

    public TransactionCode getTransactionCode() {
        return mTransactionCode;
    }

    public void setTransactionCode(TransactionCode transactionCode) {
        this.mTransactionCode = transactionCode;
    }

    public IndustryType getIndustryType() {
        return mIndustryType;
    }

    public void setIndustryType(IndustryType industryType) {
        this.mIndustryType = industryType;
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

    public void setAccountType(AccountType accountType) {
        this.mAccountType = accountType;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.mCurrencyCode = currencyCode;
    }

    public String getEmployeeId() {
        return mEmployeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.mEmployeeId = employeeId;
    }

    public String getLaneId() {
        return mLaneId;
    }

    public void setLaneId(String laneId) {
        this.mLaneId = laneId;
    }

    public String getCampaignId() {
        return mCampaignId;
    }

    public void setCampaignId(String campaignId) {
        this.mCampaignId = campaignId;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String reference) {
        this.mReference = reference;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.mOrderNumber = orderNumber;
    }

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.mInvoiceNumber = invoiceNumber;
    }

    public boolean getWasSignatureCaptured() {
        return mWasSignatureCaptured;
    }

    public void setWasSignatureCaptured(boolean wasSignatureCaptured) {
        this.mWasSignatureCaptured = wasSignatureCaptured;
    }

    public Level2Data getLevel2Data() {
        return mLevel2Data;
    }

    public void setLevel2Data(Level2Data level2Data) {
        this.mLevel2Data = level2Data;
    }

    public List<LineItem> getLineItemDetails() {
        return mLineItemDetails;
    }

    /**
     * Keeps the caller's list itself, not a copy, so items added to it afterwards are also sent
     * and parceled.
     */
    public void setLineItemDetails(List<LineItem> lineItemDetails) {
        this.mLineItemDetails = lineItemDetails;
    }

    public String getScoreThreshold() {
        return mScoreThreshold;
    }

    public void setScoreThreshold(String scoreThreshold) {
        this.mScoreThreshold = scoreThreshold;
    }

    public String getTlv() {
        return mTlv;
    }

    public void setTlv(String tlv) {
        this.mTlv = tlv;
    }

    public CardholderAuthenticationEntity getCardholderAuthenticationEntity() {
        return mCardholderAuthenticationEntity;
    }

    public void setCardholderAuthenticationEntity(CardholderAuthenticationEntity cardholderAuthenticationEntity) {
        this.mCardholderAuthenticationEntity = cardholderAuthenticationEntity;
    }

    /**
     * Exposes the fixed type marker so callers can read the "$type" value that Gson emits for this
     * class.
     */
    public String getType() {
        return mType;
    }
}
