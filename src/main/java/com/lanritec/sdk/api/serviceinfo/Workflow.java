/*
 * Describes a named workflow with its own id, a service id and an ordered list of WorkflowService
 * entries, read from JSON by Gson and copied through a Parcel. The Parcel constructor reads the
 * three strings and then the list in the same order writeToParcel writes them, and the list's
 * elements are rebuilt through WorkflowService.CREATOR.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Workflow implements Parcelable{
    public static final Creator<Workflow> CREATOR = new Creator<Workflow>() {
        @Override
        public Workflow createFromParcel(Parcel in) {
            return new Workflow(in);
        }

        @Override
        public Workflow[] newArray(int size) {
            return new Workflow[size];
        }
    };

    /**
     *
     * Workflow’s name
     */
    @SerializedName("Name")
    private String mName;

    @SerializedName("ServiceId")
    private String mServiceId;

    /**
     *
     * Identifier of the workflow
     */
    @SerializedName("WorkflowId")
    private String mWorkflowId;

    @SerializedName("WorkflowServices")
    private List<WorkflowService> mServices;

    /**
     * readString and createTypedArrayList both return null when null was written, so a workflow
     * parsed without some keys keeps those fields null after the round trip.
     */
    private Workflow(Parcel in) {
        mName = in.readString();
        mServiceId = in.readString();
        mWorkflowId = in.readString();
        mServices = in.createTypedArrayList(WorkflowService.CREATOR);
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mServiceId);
        dest.writeString(mWorkflowId);
        // writeTypedList calls each WorkflowService's writeToParcel in list order, so the list
        // comes back in the same order.
        dest.writeTypedList(mServices);
    }
    /**
     * No-argument constructor used when Gson or callers build a workflow; all fields start null.
     */
    public Workflow() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     *
     * @return
     * The mName
     */
    public String getName() {
        return mName;
    }

    /**
     *
     * @param mName
     * The mName
     */
    public void setName(String mName) {
        this.mName = mName;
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
     * The mWorkflowId
     */
    public String getWorkflowId() {
        return mWorkflowId;
    }

    /**
     *
     * @param mWorkflowId
     * The mWorkflowId
     */
    public void setWorkflowId(String mWorkflowId) {
        this.mWorkflowId = mWorkflowId;
    }

    /**
     *
     * @return
     * The mServices
     */
    public List<WorkflowService> getServices() {
        return mServices;
    }

    /**
     *
     * @param mServices
     * The mServices
     */
    public void setServices(List<WorkflowService> mServices) {
        this.mServices = mServices;
    }
}
