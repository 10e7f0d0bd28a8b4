package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Electronic checking merchant data.
 */
public class ElectronicCheckingData implements Parcelable {

    @SerializedName("OriginatorId")
    private String mOriginatorId;

    @SerializedName("ProductId")
    private String mProductId;

    @SerializedName("SiteId")
    private String mSiteId;

    public static final Creator<ElectronicCheckingData> CREATOR = new Creator<ElectronicCheckingData>() {
        @Override
        public ElectronicCheckingData createFromParcel(Parcel source) {
            return new ElectronicCheckingData(source);
        }

        @Override
        public ElectronicCheckingData[] newArray(int size) {
            return new ElectronicCheckingData[size];
        }
    };

    /**
     * All three IDs start null and may be parcelled as null strings.
     */
    public ElectronicCheckingData() {
        // Empty Constructor.
    }

    /**
     * Constructor.
     *
     * @param source Source parcel.
     */
    private ElectronicCheckingData(Parcel source) {
        // Read order matches writeToParcel: originator, product, then site.
        mOriginatorId = source.readString();

        mProductId = source.readString();

        mSiteId = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Any new field must be added at the same position here and in the parcel constructor.
        dest.writeString(mOriginatorId);

        dest.writeString(mProductId);

        dest.writeString(mSiteId);

    }

    /**
     * @return The originator ID.
     */
    public String getOriginatorId() {
        return mOriginatorId;
    }

    /**
     * Sets the originator ID.
     *
     * @param originatorId The originator ID.
     */
    public void setOriginatorId(String originatorId) {
        this.mOriginatorId = originatorId;
    }

    /**
     * @return The product ID.
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * Sets the product ID.
     *
     * @param productId The product ID.
     */
    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    /**
     * @return The site ID.
     */
    public String getSiteId() {
        return mSiteId;
    }

    /**
     * Sets the site ID.
     *
     * @param siteId The site ID.
     */
    public void setSiteId(String siteId) {
        this.mSiteId = siteId;
    }
}
