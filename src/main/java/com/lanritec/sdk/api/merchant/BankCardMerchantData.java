package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.IndustryType;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Merchant data.
 */
public class BankCardMerchantData implements Parcelable {

    @SerializedName("ABANumber")
    private String mAbaNumber;

    @SerializedName("AcquirerBIN")
    private String mAcquirerBin;

    @SerializedName("AgentBank")
    private String mAgentBank;

    @SerializedName("AgentChain")
    private String mAgentChain;

    @SerializedName("ClientNumber")
    private String mClientNumber;

    @SerializedName("Location")
    private String mLocation;

    @SerializedName("MerchantType")
    private String mMerchantType;

    @SerializedName("QualificationCodes")
    private String mQualificationCodes;

    @SerializedName("ReimbursementAttribute")
    private String mReimbursementAttribute;

    @SerializedName("SIC")
    private String mSic;

    @SerializedName("SecondaryTerminalId")
    private String mSecondaryTerminalId;

    @SerializedName("SettlementAgent")
    private String mSettlementAgent;

    @SerializedName("SharingGroup")
    private String mSharingGroup;

    @SerializedName("StoreId")
    private String mStoreId;

    @SerializedName("TerminalId")
    private String mTerminalId;

    @SerializedName("TimeZoneDifferential")
    private String mTimeZoneDifferential;

    @SerializedName("IndustryType")
    private IndustryType mIndustryType;

    @SerializedName("Aggregator")
    private boolean mAggregator;

    @SerializedName("PrintCustomerServicePhone")
    private boolean mPrintCustomerServicePhone;

    /**
     * Rebuilds instances from parcels written by writeToParcel below.
     */
    public static final Creator<BankCardMerchantData> CREATOR = new Creator<BankCardMerchantData>() {
        @Override
        public BankCardMerchantData createFromParcel(Parcel source) {
            return new BankCardMerchantData(source);
        }

        @Override
        public BankCardMerchantData[] newArray(int size) {
            return new BankCardMerchantData[size];
        }
    };

    /**
     * All fields start unset: strings and the enum null, both booleans false.
     */
    public BankCardMerchantData() {
        // Empty Constructor.
    }

    /**
     * Constructor.
     *
     * @param source Source parcel.
     */
    private BankCardMerchantData(Parcel source) {
        // Reads run in the same order writeToParcel writes, since fields are positional in the
        // parcel; sixteen strings, then the enum, then the two booleans.
        mAbaNumber = source.readString();

        mAcquirerBin = source.readString();

        mAgentBank = source.readString();

        mAgentChain = source.readString();

        mClientNumber = source.readString();

        mLocation = source.readString();

        mMerchantType = source.readString();

        mQualificationCodes = source.readString();

        mReimbursementAttribute = source.readString();

        mSic = source.readString();

        mSecondaryTerminalId = source.readString();

        mSettlementAgent = source.readString();

        mSharingGroup = source.readString();

        mStoreId = source.readString();

        mTerminalId = source.readString();

        mTimeZoneDifferential = source.readString();

        // Written and read through iM3ParcelHelper, so the enum encoding is defined there and both
        // sides must use the helper.
        mIndustryType = iM3ParcelHelper.readEnum(source, IndustryType.class);

        // The boolean is read as a boxed value and unboxed; a parcel holding null here would throw
        // NullPointerException on unboxing.
        mAggregator = (Boolean) source.readValue(Boolean.class.getClassLoader());

        mPrintCustomerServicePhone = (Boolean) source.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the parcel constructor exactly, or values land in the wrong
     * fields on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mAbaNumber);

        dest.writeString(mAcquirerBin);

        dest.writeString(mAgentBank);

        dest.writeString(mAgentChain);

        dest.writeString(mClientNumber);

        dest.writeString(mLocation);

        dest.writeString(mMerchantType);

        dest.writeString(mQualificationCodes);

        dest.writeString(mReimbursementAttribute);

        dest.writeString(mSic);

        dest.writeString(mSecondaryTerminalId);

        dest.writeString(mSettlementAgent);

        dest.writeString(mSharingGroup);

        dest.writeString(mStoreId);

        dest.writeString(mTerminalId);

        dest.writeString(mTimeZoneDifferential);

        iM3ParcelHelper.writeEnum(dest, mIndustryType);

        // The primitive boolean is autoboxed and written with a type tag so readValue can decode
        // it; the reader must use readValue too, not readInt.
        dest.writeValue(mAggregator);

        dest.writeValue(mPrintCustomerServicePhone);
    }

    /**
     * @return ABA number.
     */
    public String getAbaNumber() {
        return mAbaNumber;
    }

    /**
     * Sets ABA number.
     *
     * @param abaNumber ABA number.
     */
    public void setAbaNumber(String abaNumber) {
        this.mAbaNumber = abaNumber;
    }

    /**
     * @return Acquirer BIN.
     */
    public String getAcquirerBin() {
        return mAcquirerBin;
    }

    /**
     * Sets Acquirer BIN.
     *
     * @param acquirerBin Acquirer BIN.
     */
    public void setAcquirerBin(String acquirerBin) {
        this.mAcquirerBin = acquirerBin;
    }

    /**
     * @return Agent bank.
     */
    public String getAgentBank() {
        return mAgentBank;
    }

    /**
     * Sets Agent bank.
     *
     * @param agentBank Agent bank.
     */
    public void setAgentBank(String agentBank) {
        this.mAgentBank = agentBank;
    }

    /**
     * @return Agent chain.
     */
    public String getAgentChain() {
        return mAgentChain;
    }

    /**
     * Sets Agent chain.
     *
     * @param agentChain Agent chain.
     */
    public void setAgentChain(String agentChain) {
        this.mAgentChain = agentChain;
    }

    /**
     * @return Client number.
     */
    public String getClientNumber() {
        return mClientNumber;
    }

    /**
     * Sets Client number.
     *
     * @param clientNumber Client number.
     */
    public void setClientNumber(String clientNumber) {
        this.mClientNumber = clientNumber;
    }

    /**
     * @return Location.
     */
    public String getLocation() {
        return mLocation;
    }

    /**
     * Sets Location.
     *
     * @param location Location.
     */
    public void setLocation(String location) {
        this.mLocation = location;
    }

    /**
     * @return Merchant type.
     */
    public String getMerchantType() {
        return mMerchantType;
    }

    /**
     * Sets Merchant type.
     *
     * @param merchantType Merchant type.
     */
    public void setMerchantType(String merchantType) {
        this.mMerchantType = merchantType;
    }

    /**
     * @return Qualification codes.
     */
    public String getQualificationCodes() {
        return mQualificationCodes;
    }

    /**
     * Sets Qualification codes.
     *
     * @param qualificationCodes Qualification codes.
     */
    public void setQualificationCodes(String qualificationCodes) {
        this.mQualificationCodes = qualificationCodes;
    }

    /**
     * @return Reimbursement attributes.
     */
    public String getReimbursementAttribute() {
        return mReimbursementAttribute;
    }

    /**
     * Sets Reimbursement attributes.
     *
     * @param reimbursementAttribute Reimbursement attributes.
     */
    public void setReimbursementAttribute(String reimbursementAttribute) {
        this.mReimbursementAttribute = reimbursementAttribute;
    }

    /**
     * @return SIC.
     */
    public String getSic() {
        return mSic;
    }

    /**
     * Sets SIC.
     *
     * @param sic SIC.
     */
    public void setSic(String sic) {
        this.mSic = sic;
    }

    /**
     * @return Secondary terminal ID.
     */
    public String getSecondaryTerminalId() {
        return mSecondaryTerminalId;
    }

    /**
     * Sets Secondary terminal ID.
     *
     * @param secondaryTerminalId Secondary terminal ID.
     */
    public void setSecondaryTerminalId(String secondaryTerminalId) {
        this.mSecondaryTerminalId = secondaryTerminalId;
    }

    /**
     * @return Settlement agent.
     */
    public String getSettlementAgent() {
        return mSettlementAgent;
    }

    /**
     * Sets Settlement agent.
     *
     * @param settlementAgent Settlement agent.
     */
    public void setSettlementAgent(String settlementAgent) {
        this.mSettlementAgent = settlementAgent;
    }

    /**
     * @return Sharing group.
     */
    public String getSharingGroup() {
        return mSharingGroup;
    }

    /**
     * Sets Sharing group.
     *
     * @param sharingGroup Sharing group.
     */
    public void setSharingGroup(String sharingGroup) {
        this.mSharingGroup = sharingGroup;
    }

    /**
     * @return Store ID.
     */
    public String getStoreId() {
        return mStoreId;
    }

    /**
     * Sets Store ID.
     *
     * @param storeId Store ID.
     */
    public void setStoreId(String storeId) {
        this.mStoreId = storeId;
    }

    /**
     * @return Terminal ID.
     */
    public String getTerminalId() {
        return mTerminalId;
    }

    /**
     * Sets Terminal ID.
     *
     * @param terminalId Terminal ID.
     */
    public void setTerminalId(String terminalId) {
        this.mTerminalId = terminalId;
    }

    /**
     * @return Time zone differential.
     */
    public String getTimeZoneDifferential() {
        return mTimeZoneDifferential;
    }

    /**
     * Sets Time zone differential.
     *
     * @param timeZoneDifferential Time zone differential.
     */
    public void setTimeZoneDifferential(String timeZoneDifferential) {
        this.mTimeZoneDifferential = timeZoneDifferential;
    }

    /**
     * @return Industry type.
     */
    public IndustryType getIndustryType() {
        return mIndustryType;
    }

    /**
     * Sets Industry type.
     *
     * @param industryType Industry type.
     */
    public void setIndustryType(IndustryType industryType) {
        this.mIndustryType = industryType;
    }

    /**
     * @return if is Aggregator.
     */
    public boolean isAggregator() {
        return mAggregator;
    }

    /**
     * Sets whether merchant is an Aggregator.
     *
     * @param aggregator Whether merchant is an aggregator.
     */
    public void setAggregator(boolean aggregator) {
        this.mAggregator = aggregator;
    }

    /**
     * @return if is customer service phone number should be printed.
     */
    public boolean printCustomerServicePhone() {
        return mPrintCustomerServicePhone;
    }

    /**
     * Sets whether customer service phone number should be printed.
     *
     * @param printCustomerServicePhone Whether customer service phone number should be printed.
     */
    public void setPrintCustomerServicePhone(boolean printCustomerServicePhone) {
        this.mPrintCustomerServicePhone = printCustomerServicePhone;
    }
}
