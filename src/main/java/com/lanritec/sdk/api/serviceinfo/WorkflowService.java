/*
 * One step of a workflow: its position, id, name and type as read from JSON by Gson, with Parcel
 * support so lists of these can be rebuilt through CREATOR. The four fields go into the parcel as
 * an int then three strings, and the constructor reads them back in that same order. It declares
 * no no-argument constructor, only the protected Parcel one.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WorkflowService implements Parcelable {

    public static final Creator<WorkflowService> CREATOR = new Creator<WorkflowService>() {
        @Override
        public WorkflowService createFromParcel(Parcel in) {
            return new WorkflowService(in);
        }

        @Override
        public WorkflowService[] newArray(int size) {
            return new WorkflowService[size];
        }
    };

    /**
     *
     * Order of the service within the workflow
     */
    @SerializedName("Ordinal")
    private int mOrdinal;

    /**
     *
     * Identifier of the service
     */
    @SerializedName("ServiceId")
    private String mServiceId;

    /**
     *
     * Service's name
     */
    @SerializedName("Name")
    private String mServiceName;

    @SerializedName("ServiceType")
    private String mServiceType;

    /**
     * Protected rather than private, so subclasses can chain to it; a subclass adding fields must
     * read them after these four and write them after the super call.
     */
    protected WorkflowService(Parcel in) {
        // The ordinal is a plain int, so a JSON entry without Ordinal yields 0, which cannot be
        // told apart from an explicit zero.
        mOrdinal = in.readInt();
        mServiceId = in.readString();
        mServiceName = in.readString();
        mServiceType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal goes first as a fixed-width int; writeString accepts null for the three
        // strings, which readString returns as null.
        dest.writeInt(mOrdinal);
        dest.writeString(mServiceId);
        dest.writeString(mServiceName);
        dest.writeString(mServiceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     *
     * @return
     * The mOrdinal
     */
    public int getOrdinal() {
        return mOrdinal;
    }

    /**
     *
     * @param mOrdinal
     * The mOrdinal
     */
    public void setOrdinal(int mOrdinal) {
        this.mOrdinal = mOrdinal;
    }

    /**
     *
     * @return
     * The mServiceId
     */
    public String getServiceId() {
        return mServiceId;
    }

    /**
     *
     * @param mServiceId
     * The mServiceId
     */
    public void setServiceId(String mServiceId) {
        this.mServiceId = mServiceId;
    }

    /**
     *
     * @return
     * The mServiceName
     */
    public String getServiceName() {
        return mServiceName;
    }

    /**
     *
     * @param mServiceName
     * The mServiceName
     */
    public void setServiceName(String mServiceName) {
        this.mServiceName = mServiceName;
    }

    /**
     *
     * @return
     * The mServiceType
     */
    public String getServiceType() {
        return mServiceType;
    }

    /**
     *
     * @param mServiceType
     * The mServiceType
     */
    public void setServiceType(String mServiceType) {
        this.mServiceType = mServiceType;
    }
}
