/*
 * Holds the settings for API access: a production flag and four strings for service id, service
 * key, workflow id and application profile id. All are mutable through plain getters and setters,
 * and the strings stay null until set. The class is Parcelable so Android can pass it between
 * components. The Parcel constructor rebuilds an instance by reading the fields in the same order
 * writeToParcel writes them.
 */
package com.lanritec.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;

public class ApiConfiguration implements Parcelable {

    /**
     * Both constructors assign this, so the true initializer is overwritten every time.
     */
    private boolean mIsProductionEnabled = true;

    private String mServiceId;
    private String mServiceKey;
    private String mWorkflowId;
    private String mApplicationProfileId;

    public ApiConfiguration(final boolean isProductionEnabled) {
        this.mIsProductionEnabled = isProductionEnabled;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other would shift every later field into the wrong slot.
     */
    protected ApiConfiguration(Parcel parcel) {
        // The boolean goes through iM3ParcelHelper on both sides, so reader and writer must stay
        // paired.
        mIsProductionEnabled = iM3ParcelHelper.readBoolean(parcel);
        mServiceId = parcel.readString();
        mServiceKey = parcel.readString();
        mWorkflowId = parcel.readString();
        mApplicationProfileId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        iM3ParcelHelper.writeBoolean(parcel, mIsProductionEnabled);
        parcel.writeString(mServiceId);
        parcel.writeString(mServiceKey);
        parcel.writeString(mWorkflowId);
        parcel.writeString(mApplicationProfileId);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android's Parcel looks up this static CREATOR field by name to rebuild instances; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<ApiConfiguration> CREATOR = new Creator<ApiConfiguration>() {
        @Override
        public ApiConfiguration createFromParcel(Parcel in) {
            return new ApiConfiguration(in);
        }

        @Override
        public ApiConfiguration[] newArray(int size) {
            return new ApiConfiguration[size];
        }
    };

    public boolean isProductionEnabled() {
        return mIsProductionEnabled;
    }

    public void setProductionEnabled(boolean productionEnabled) {
        mIsProductionEnabled = productionEnabled;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String serviceId) {
        this.mServiceId = serviceId;
    }

    public String getServiceKey() {
        return mServiceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.mServiceKey = serviceKey;
    }

    public String getWorkflowId() {
        return mWorkflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.mWorkflowId = workflowId;
    }

    public String getApplicationProfileId() {
        return mApplicationProfileId;
    }

    public void setApplicationProfileId(String applicationProfileId) {
        this.mApplicationProfileId = applicationProfileId;
    }
}
