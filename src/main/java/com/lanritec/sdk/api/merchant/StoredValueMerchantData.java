/*
 * Holds stored-value merchant identifiers (client number, SIC, store, terminal and agent chain),
 * an industry type and extension data. Gson fills it from JSON, and it is carried between Android
 * components as a Parcelable. Five strings are written first, then the enum through the shared
 * parcel helper, then the extension data. The private constructor reads them back in exactly that
 * order because a Parcel stores no field names.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.IndustryType;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class StoredValueMerchantData implements Parcelable
{
    @SerializedName("ClientNumber")
    private String mClientNumber;
    /**
     * The JSON key is SIC even though the Java field is mSic; the annotation, not the field name,
     * decides the key.
     */
    @SerializedName("SIC")
    private String mSic;
    @SerializedName("StoreId")
    private String mStoreId;
    @SerializedName("TerminalId")
    private String mTerminalId;
    @SerializedName("AgentChain")
    private String mAgentChain;
    @SerializedName("IndustryType")
    private IndustryType mIndustryType;
    @SerializedName("ExtensionData")
    private ExtensionData mExtensionData;

    /**
     * Every field starts null until Gson or the setters fill it.
     */
    public StoredValueMerchantData()
    {
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mClientNumber);
        dest.writeString(mSic);
        dest.writeString(mStoreId);
        dest.writeString(mTerminalId);
        dest.writeString(mAgentChain);

        // Written with the helper so the matching readEnum call in the constructor can restore it
        // at the same position.
        iM3ParcelHelper.writeEnum(dest, mIndustryType);

        dest.writeParcelable(mExtensionData, 0);
    }

    private StoredValueMerchantData(Parcel in)
    {
        mClientNumber = in.readString();
        mSic = in.readString();
        mStoreId = in.readString();
        mTerminalId = in.readString();
        mAgentChain = in.readString();

        // The class argument tells the helper which enum type to return.
        mIndustryType = iM3ParcelHelper.readEnum(in, IndustryType.class);

        // The class loader lets the Parcel find the ExtensionData class; a null written earlier
        // reads back as null.
        mExtensionData = in.readParcelable(ExtensionData.class.getClassLoader());
    }

    public static final Parcelable.Creator<StoredValueMerchantData> CREATOR = new Parcelable.Creator<StoredValueMerchantData>() {
        public StoredValueMerchantData createFromParcel(Parcel source) { return new StoredValueMerchantData(source); }
        public StoredValueMerchantData[] newArray(int size) { return new StoredValueMerchantData[size]; }
    };

    public ExtensionData getExtensionData()
    {
        return mExtensionData;
    }

    public void setExtensionData(ExtensionData extensionData)
    {
        this.mExtensionData = extensionData;
    }

    public String getClientNumber()
    {
        return mClientNumber;
    }

    public void setClientNumber(String clientNumber)
    {
        this.mClientNumber = clientNumber;
    }

    public String getSic()
    {
        return mSic;
    }

    public void setSic(String sic)
    {
        this.mSic = sic;
    }

    public String getStoreId()
    {
        return mStoreId;
    }

    public void setStoreId(String storeId)
    {
        this.mStoreId = storeId;
    }

    public String getTerminalId()
    {
        return mTerminalId;
    }

    public void setTerminalId(String terminalId)
    {
        this.mTerminalId = terminalId;
    }

    public String getAgentChain()
    {
        return mAgentChain;
    }

    public void setAgentChain(String agentChain)
    {
        this.mAgentChain = agentChain;
    }

    public IndustryType getIndustryType()
    {
        return mIndustryType;
    }

    public void setIndustryType(IndustryType industryType)
    {
        this.mIndustryType = industryType;
    }
}
