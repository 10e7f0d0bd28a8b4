/*
 * Describes one bank card service as delivered in JSON and carries that description across an
 * Android Parcel. It covers capability flags, address-verification needs, tenders, supported
 * operations, batch cutoff, identity, item limits and purchase card level. With no public
 * constructor, objects come from JSON deserialization or from CREATOR reading a Parcel, and the
 * setters can then adjust them. writeToParcel and the private Parcel constructor walk the fields
 * in one shared order. The encryption key is left out of that walk, and a null cutoff time comes
 * back as the epoch date.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Defines the service information for a specific bank card service ID.
 */
public class BankCardService implements Parcelable {
    @SerializedName("AlternativeMerchantData")
    private boolean mSupportsAlternativeMerchantData;

    @SerializedName("AutoBatch")
    private boolean mSupportsAutoBatch;

    @SerializedName("ManagedBilling")
    private boolean mSupportsManagedBilling;

    @SerializedName("MultiplePartialCapture")
    private boolean mSupportsMultiplePartialCapture;

    /**
     * Nested Parcelable objects: writeParcelable records a null marker for a missing one, and
     * readParcelable returns null for it.
     */
    @SerializedName("AVSData")
    private AvsData mAvsData;

    @SerializedName("Tenders")
    private Tenders mTenders;

    @SerializedName("Operations")
    private Operations mOperations;

    /**
     * Survives parcelling only as a millisecond count; writeToParcel shows how null is stored.
     */
    @SerializedName("CutoffTime")
    private Date mCutoffTime;

    /**
     * Never written to or read from a Parcel, so it exists only on an instance built from JSON or
     * set directly.
     */
    @SerializedName("EncryptionKey")
    private String mEncryptionKey;

    @SerializedName("ServiceId")
    private String mServiceId;

    @SerializedName("ServiceName")
    private String mServiceName;

    /**
     * Limits are kept as long and carried with writeLong and readLong, so no narrowing occurs.
     */
    @SerializedName("MaximumBatchItems")
    private long mMaxBatchItems;

    @SerializedName("MaximumLineItems")
    private long mMaxLineItems;

    @SerializedName("PurchaseCardLevel")
    private PurchaseCardLevel mPurchaseCardLevel;

    /**
     * Reads fields in the order writeToParcel writes them. Each nested object is loaded with its
     * own class loader so its class and CREATOR can be found.
     */
    private BankCardService(Parcel in) {
        mSupportsAlternativeMerchantData = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mSupportsAutoBatch = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mSupportsManagedBilling = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mSupportsMultiplePartialCapture = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mAvsData = in.readParcelable(AvsData.class.getClassLoader());
        mTenders = in.readParcelable(Tenders.class.getClassLoader());
        mOperations = in.readParcelable(Operations.class.getClassLoader());
        // A stored 0 yields new Date(0), the epoch, rather than null. For example, a service
        // parsed without CutoffTime comes back as the epoch date after one round trip.
        mCutoffTime = new Date(in.readLong());
        mServiceId = in.readString();
        mServiceName = in.readString();
        mMaxBatchItems = in.readLong();
        mMaxLineItems = in.readLong();
        // Read last, matching its place as the last value written.
        mPurchaseCardLevel = iM3ParcelHelper.readEnum(in, PurchaseCardLevel.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the format the Parcel constructor expects, so any change must be
     * made in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mSupportsAlternativeMerchantData);
        dest.writeValue(mSupportsAutoBatch);
        dest.writeValue(mSupportsManagedBilling);
        dest.writeValue(mSupportsMultiplePartialCapture);
        dest.writeParcelable(mAvsData, 0);
        dest.writeParcelable(mTenders, 0);
        dest.writeParcelable(mOperations, 0);
        // A null cutoff is written as 0 because writeLong cannot carry null; the reader turns that
        // 0 into the epoch date.
        dest.writeLong(mCutoffTime == null ? 0 : mCutoffTime.getTime());
        dest.writeString(mServiceId);
        dest.writeString(mServiceName);
        dest.writeLong(mMaxBatchItems);
        dest.writeLong(mMaxLineItems);
        iM3ParcelHelper.writeEnum(dest, mPurchaseCardLevel);
    }

    public static final Creator<BankCardService> CREATOR = new Creator<BankCardService>() {
        @Override
        public BankCardService createFromParcel(Parcel in) {
            return new BankCardService(in);
        }

        @Override
        public BankCardService[] newArray(int size) {
            return new BankCardService[size];
        }
    };

    public boolean supportsAlternativeMerchantData() {
        return mSupportsAlternativeMerchantData;
    }

    public void setSupportsAlternativeMerchantData(boolean supportsAlternativeMerchantData) {
        mSupportsAlternativeMerchantData = supportsAlternativeMerchantData;
    }

    public boolean supportsAutoBatch() {
        return mSupportsAutoBatch;
    }

    public void setSupportsAutoBatch(boolean supportsAutoBatch) {
        mSupportsAutoBatch = supportsAutoBatch;
    }

    public boolean supportsManagedBilling() {
        return mSupportsManagedBilling;
    }

    public void setSupportsManagedBilling(boolean supportsManagedBilling) {
        mSupportsManagedBilling = supportsManagedBilling;
    }

    public boolean supportsMultiplePartialCapture() {
        return mSupportsMultiplePartialCapture;
    }

    public void setSupportsMultiplePartialCapture(boolean supportsMultiplePartialCapture) {
        mSupportsMultiplePartialCapture = supportsMultiplePartialCapture;
    }

    public AvsData getAvsData() {
        return mAvsData;
    }

    public void setAvsData(AvsData avsData) {
        mAvsData = avsData;
    }

    public Tenders getTenders() {
        return mTenders;
    }

    public void setTenders(Tenders tenders) {
        mTenders = tenders;
    }

    /**
     * After a Parcel round trip this never returns null; an absent cutoff shows as the epoch date.
     */
    public Date getCutoffTime() {
        return mCutoffTime;
    }

    public void setCutoffTime(Date cutoffTime) {
        mCutoffTime = cutoffTime;
    }

    /**
     * Returns null on any copy made through CREATOR, since the key is not parcelled.
     */
    public String getEncryptionKey() {
        return mEncryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        mEncryptionKey = encryptionKey;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String serviceId) {
        mServiceId = serviceId;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public long getMaxBatchItems() {
        return mMaxBatchItems;
    }

    public void setMaxBatchItems(long maxBatchItems) {
        mMaxBatchItems = maxBatchItems;
    }

    public long getMaxLineItems() {
        return mMaxLineItems;
    }

    public void setMaxLineItems(long maxLineItems) {
        mMaxLineItems = maxLineItems;
    }

    public Operations getOperations() {
        return mOperations;
    }

    public void setOperations(Operations operations) {
        mOperations = operations;
    }

    public PurchaseCardLevel getPurchaseCardLevel() {
        return mPurchaseCardLevel;
    }

    public void setPurchaseCardLevel(PurchaseCardLevel purchaseCardLevel) {
        mPurchaseCardLevel = purchaseCardLevel;
    }
}
