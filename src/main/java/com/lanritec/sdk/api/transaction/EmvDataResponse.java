/*
 * Carries the EMV result fields of a transaction, mostly as strings plus two int codes and two
 * BigDecimal amounts, bound to JSON keys through Gson's @SerializedName. As a Parcelable,
 * writeToParcel writes strings, ints and Serializable amounts in one fixed sequence, and the
 * Parcel constructor, reached through CREATOR, reads them back in that sequence. Unlike the
 * request components in this package it does not extend BaseRequestComponent. Every setter assigns
 * its argument directly with no validation, so any value, including null, is stored as given.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class EmvDataResponse implements Parcelable
{
    @SerializedName("ApplicationName")
    private String mApplicationName;

    @SerializedName("CryptogramInfoData")
    private String mCryptogramInfoData;

    @SerializedName("IssuerAppData")
    private String mIssuerAppData;

    @SerializedName("ApplicationId")
    private String mApplicationId;

    @SerializedName("ApplicationTransactionCount")
    private String mApplicationTransactionCount;

    @SerializedName("AuthorizationResponseCode")
    private String mAuthorizationResponseCode;

    /**
     * Primitive int, so it reads as 0 when the JSON lacks the key, and that cannot be told apart
     * from an explicit 0.
     */
    @SerializedName("CardAuthenticationResultsCode")
    private int mCardAuthenticationResultsCode;

    @SerializedName("Cryptogram")
    private String mCryptogram;

    @SerializedName("DedicatedFileName")
    private String mDedicatedFileName;

    @SerializedName("IssuerAuthenticationData")
    private String mIssuerAuthenticationData;

    @SerializedName("IssuerScriptTemplate1")
    private String mIssuerScriptTemplate1;

    @SerializedName("IssuerScriptTemplate2")
    private String mIssuerScriptTemplate2;

    /**
     * Also a primitive int that is 0 when absent from JSON.
     */
    @SerializedName("ResponseCode")
    private int mResponseCode;

    @SerializedName("TerminalVerifyResult")
    private String mTerminalVerifyResult;

    @SerializedName("TransactionStatusInformation")
    private String mTransactionStatusInformation;

    @SerializedName("TransactionType")
    private String mTransactionType;

    /**
     * The amounts are BigDecimal, so a value such as 12.30 keeps its exact digits and scale
     * instead of being rounded as a double would be.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("CashBackAmount")
    private BigDecimal mCashBackAmount;

    public EmvDataResponse() {
    }

    /**
     * Each read must match the type and position of the corresponding write in writeToParcel. The
     * Parcel is a positional stream, so reading the Cryptogram string before the
     * CardAuthenticationResultsCode int, for example, would shift every later field.
     */
    protected EmvDataResponse( final Parcel parcel )
    {
        mApplicationId = parcel.readString();
        mApplicationTransactionCount = parcel.readString();
        mAuthorizationResponseCode = parcel.readString();
        mCardAuthenticationResultsCode = parcel.readInt();
        mCryptogram = parcel.readString();
        mDedicatedFileName = parcel.readString();
        mIssuerAuthenticationData = parcel.readString();
        mIssuerScriptTemplate1 = parcel.readString();
        mIssuerScriptTemplate2 = parcel.readString();
        mResponseCode = parcel.readInt();
        mTerminalVerifyResult = parcel.readString();
        mTransactionStatusInformation = parcel.readString();
        mTransactionType = parcel.readString();
        // readSerializable returns a Serializable, so this cast relies on writeToParcel having put
        // a BigDecimal in this slot.
        mAmount = (BigDecimal)parcel.readSerializable();
        mCashBackAmount = (BigDecimal)parcel.readSerializable();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        // The order of writes here defines the layout the Parcel constructor expects. Adding a
        // field means appending a matching write and read at the same position.
        dest.writeString( mApplicationId );
        dest.writeString( mApplicationTransactionCount );
        dest.writeString( mAuthorizationResponseCode );
        dest.writeInt( mCardAuthenticationResultsCode );
        dest.writeString( mCryptogram );
        dest.writeString( mDedicatedFileName );
        dest.writeString( mIssuerAuthenticationData );
        dest.writeString( mIssuerScriptTemplate1 );
        dest.writeString( mIssuerScriptTemplate2 );
        dest.writeInt( mResponseCode );
        dest.writeString( mTerminalVerifyResult );
        dest.writeString( mTransactionStatusInformation );
        dest.writeString( mTransactionType );
        // BigDecimal goes through Java serialization here rather than being written as a string,
        // so the exact unscaled value and scale survive the parcel.
        dest.writeSerializable( mAmount );
        dest.writeSerializable( mCashBackAmount );
    }

    public String getApplicationTransactionCount() {
        return mApplicationTransactionCount;
    }

    public void setApplicationTransactionCount(String mApplicationTransactionCount) {
        this.mApplicationTransactionCount = mApplicationTransactionCount;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public void setApplicationId(String mApplicationId) {
        this.mApplicationId = mApplicationId;
    }

    public String getAuthorizationResponseCode() {
        return mAuthorizationResponseCode;
    }

    public void setAuthorizationResponseCode(String mAuthorizationResponseCode) {
        this.mAuthorizationResponseCode = mAuthorizationResponseCode;
    }

    public String getIssuerAuthenticationData() {
        return mIssuerAuthenticationData;
    }

    public void setIssuerAuthenticationData(String mIssuerAuthenticationData) {
        this.mIssuerAuthenticationData = mIssuerAuthenticationData;
    }

    /**
     * The code is returned exactly as received, because this class attaches no meaning to its
     * values.
     */
    public int getCardAuthenticationResultsCode() {
        return mCardAuthenticationResultsCode;
    }

    public void setCardAuthenticationResultsCode(int mCardAuthenticationResultsCode) {
        this.mCardAuthenticationResultsCode = mCardAuthenticationResultsCode;
    }

    public String getCryptogram() {
        return mCryptogram;
    }

    public void setCryptogram(String mCryptogram) {
        this.mCryptogram = mCryptogram;
    }

    public String getDedicatedFileName() {
        return mDedicatedFileName;
    }

    public void setDedicatedFileName(String mDedicatedFileName) {
        this.mDedicatedFileName = mDedicatedFileName;
    }

    public String getIssuerScriptTemplate1() {
        return mIssuerScriptTemplate1;
    }

    public void setIssuerScriptTemplate1(String mIssuerScriptTemplate1) {
        this.mIssuerScriptTemplate1 = mIssuerScriptTemplate1;
    }

    public String getIssuerScriptTemplate2() {
        return mIssuerScriptTemplate2;
    }

    public void setIssuerScriptTemplate2(String mIssuerScriptTemplate2) {
        this.mIssuerScriptTemplate2 = mIssuerScriptTemplate2;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int mResponseCode) {
        this.mResponseCode = mResponseCode;
    }

    public String getTerminalVerifyResult() {
        return mTerminalVerifyResult;
    }

    public void setTerminalVerifyResult(String mTerminalVerifyResult) {
        this.mTerminalVerifyResult = mTerminalVerifyResult;
    }

    public String getTransactionStatusInformation() {
        return mTransactionStatusInformation;
    }

    public void setTransactionStatusInformation(String mTransactionStatusInformation) {
        this.mTransactionStatusInformation = mTransactionStatusInformation;
    }

    public String getTransactionType() {
        return mTransactionType;
    }

    public void setTransactionType(String mTransactionType) {
        this.mTransactionType = mTransactionType;
    }

    public BigDecimal getAmount() { return mAmount; }

    public void setAmount(BigDecimal mAmount) { this.mAmount = mAmount; }

    public BigDecimal getCashBackAmount() { return mCashBackAmount; }

    public void setCashBackAmount(BigDecimal mCashBackAmount) { this.mCashBackAmount = mCashBackAmount; }

    public String getApplicationName() {
        return mApplicationName;
    }

    public void setApplicationName(String mApplicationName) {
        this.mApplicationName = mApplicationName;
    }

    public String getCryptogramInfoData() {
        return mCryptogramInfoData;
    }

    public void setCryptogramInfoData(String mCryptogramInfoData) {
        this.mCryptogramInfoData = mCryptogramInfoData;
    }

    public String getIssuerAppData() {
        return mIssuerAppData;
    }

    public void setIssuerAppData(String mIssuerAppData) {
        this.mIssuerAppData = mIssuerAppData;
    }

    /**
     * Android looks up this static factory to rebuild the object from a Parcel. createFromParcel
     * delegates to the protected constructor, and newArray only allocates an array.
     */
    public static final Creator<EmvDataResponse> CREATOR = new Creator<EmvDataResponse>() {
        @Override
        public EmvDataResponse createFromParcel(final Parcel parcel) {
            return new EmvDataResponse(parcel);
        }

        @Override
        public EmvDataResponse[] newArray(final int size) {
            return new EmvDataResponse[size];
        }
    };
}
