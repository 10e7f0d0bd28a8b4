/*
 * Holds a merchant's contact, tax, address and language details plus three nested payment-type
 * data objects. Gson fills it from JSON through the SerializedName keys, and it moves between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the fields in exactly the same order with matching read and write calls, since a Parcel carries
 * no field names. Android rebuilds an instance from that stream through CREATOR. Setters and
 * getters only store and return references, without copying or checks.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.management.AddressInfo;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class MerchantData implements Parcelable
{
    /**
     * The JSON key comes from the annotation, not the field name, so a Java field can be renamed
     * freely but changing an annotation string changes which key is read and written; for example,
     * the key ElectronicCheckingMerchantData feeds mElectronicMerchantData.
     */
    @SerializedName("CustomerServiceInternet")
    private String mCustomerServiceInternet;
    @SerializedName("CustomerServicePhone")
    private String mCustomerServicePhone;
    @SerializedName("MerchantId")
    private String mMerchantId;
    @SerializedName("Name")
    private String mName;
    @SerializedName("Phone")
    private String mPhone;
    @SerializedName("TaxId")
    private String mTaxId;
    @SerializedName("BankcardMerchantData")
    private BankCardMerchantData mBankCardMerchantData;
    @SerializedName("ElectronicCheckingMerchantData")
    private ElectronicCheckingData mElectronicMerchantData;
    @SerializedName("StoredValueMerchantData")
    private StoredValueMerchantData mStoredValueMerchantData;
    @SerializedName("Language")
    private IsoLanguageCodeA3 mLanguageCode;
    @SerializedName("Address")
    private AddressInfo mAddressInfo;

    /**
     * Leaves every field null for Gson or the setters to fill in.
     */
    public MerchantData()
    {
    }

    @Override
    public int describeContents()
    {
        // Zero means the flattened contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Six strings go first, in this order, then the three nested parcelables, the language and
        // the address; the constructor below reads them back in this same sequence.
        dest.writeString(mCustomerServiceInternet);
        dest.writeString(mCustomerServicePhone);
        dest.writeString(mMerchantId);
        dest.writeString(mName);
        dest.writeString(mPhone);
        dest.writeString(mTaxId);
        // writeParcelable records the object's class together with its data and writes a null
        // reference as a null marker, so any nested object may be absent.
        dest.writeParcelable(mBankCardMerchantData, 0);
        dest.writeParcelable(mElectronicMerchantData, 0);
        dest.writeParcelable(mStoredValueMerchantData, 0);
        // The enum goes through the shared helper so the constructor can read it back with the
        // matching readEnum call at the same position.
        iM3ParcelHelper.writeEnum(dest, mLanguageCode);
        dest.writeParcelable(mAddressInfo, 0);
    }

    private MerchantData(Parcel in)
    {
        mCustomerServiceInternet = in.readString();
        mCustomerServicePhone = in.readString();
        mMerchantId = in.readString();
        mName = in.readString();
        mPhone = in.readString();
        mTaxId = in.readString();
        // Each nested read passes that type's class loader so the Parcel can locate the class and
        // its CREATOR; a null written earlier comes back as null.
        mBankCardMerchantData = in.readParcelable(BankCardMerchantData.class.getClassLoader());
        mElectronicMerchantData = in.readParcelable(ElectronicCheckingData.class.getClassLoader());
        mStoredValueMerchantData = in.readParcelable(StoredValueMerchantData.class.getClassLoader());
        mLanguageCode = iM3ParcelHelper.readEnum(in, IsoLanguageCodeA3.class);
        mAddressInfo = in.readParcelable(AddressInfo.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild one instance and newArray to allocate an array of
     * the given size with null entries.
     */
    public static final Parcelable.Creator<MerchantData> CREATOR = new Parcelable.Creator<MerchantData>() {
        public MerchantData createFromParcel(Parcel source) { return new MerchantData(source); }
        public MerchantData[] newArray(int size) { return new MerchantData[size]; }
    };

    public String getCustomerServiceInternet()
    {
        return mCustomerServiceInternet;
    }

    public void setCustomerServiceInternet(String customerServiceInternet)
    {
        this.mCustomerServiceInternet = customerServiceInternet;
    }

    public String getCustomerServicePhone()
    {
        return mCustomerServicePhone;
    }

    public void setCustomerServicePhone(String customerServicePhone)
    {
        this.mCustomerServicePhone = customerServicePhone;
    }

    public String getMerchantId()
    {
        return mMerchantId;
    }

    public void setMerchantId(String merchantId)
    {
        this.mMerchantId = merchantId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public void setPhone(String phone)
    {
        this.mPhone = phone;
    }

    public String getTaxId()
    {
        return mTaxId;
    }

    public void setTaxId(String taxId)
    {
        this.mTaxId = taxId;
    }

    public BankCardMerchantData getBankCardMerchantData()
    {
        return mBankCardMerchantData;
    }

    public void setBankCardMerchantData(BankCardMerchantData bankCardMerchantData)
    {
        this.mBankCardMerchantData = bankCardMerchantData;
    }

    public ElectronicCheckingData getElectronicMerchantData()
    {
        return mElectronicMerchantData;
    }

    public void setElectronicMerchantData(ElectronicCheckingData electronicMerchantData)
    {
        this.mElectronicMerchantData = electronicMerchantData;
    }

    public IsoLanguageCodeA3 getLanguageCode()
    {
        return mLanguageCode;
    }

    public void setLanguageCode(IsoLanguageCodeA3 languageCode)
    {
        this.mLanguageCode = languageCode;
    }

    public StoredValueMerchantData getStoredValueMerchantData()
    {
        return mStoredValueMerchantData;
    }

    public void setStoredValueMerchantData(StoredValueMerchantData storedValueMerchantData)
    {
        this.mStoredValueMerchantData = storedValueMerchantData;
    }

    public AddressInfo getAddressInfo()
    {
        return mAddressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo)
    {
        this.mAddressInfo = addressInfo;
    }
}
