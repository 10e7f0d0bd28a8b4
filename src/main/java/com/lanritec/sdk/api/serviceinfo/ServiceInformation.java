/*
 * Holds the service catalogue read from JSON: Gson fills the four lists from the keys in their
 * SerializedName annotations, and the Parcel constructor and writeToParcel copy the same lists
 * through an Android Parcel. The bankcard and workflow lists are typed and go through their
 * element classes' CREATOR objects, while the two List<Object> lists hold whatever Gson produced
 * for those keys and go through Parcel's generic value writing. A list is null when its key is
 * absent from the JSON, and the parcel format carries that null through.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceInformation implements Parcelable {
    public static final Creator<ServiceInformation> CREATOR = new Creator<ServiceInformation>() {
        @Override
        public ServiceInformation createFromParcel(Parcel in) {
            return new ServiceInformation(in);
        }

        @Override
        public ServiceInformation[] newArray(int size) {
            return new ServiceInformation[size];
        }
    };

    /**
     * List of the available Bankcard services
     */
    @SerializedName("BankcardServices")
    private List<BankCardService> mBankCardServiceList;

    @SerializedName("ElectronicCheckingServices")
    private List<Object> mElectronicCheckingServicesList;

    @SerializedName("Workflows")
    private List<Workflow> mWorkflowList;

    @SerializedName("StoredValueServices")
    private List<Object> mStoredValueServicesList;

    /**
     * Reads in exactly the order writeToParcel writes: bankcard, electronic checking, stored
     * value, then workflows, which differs from the field declaration order, so reordering either
     * method alone would put later data into the wrong field.
     */
    private ServiceInformation(Parcel in) {
        mBankCardServiceList = in.createTypedArrayList(BankCardService.CREATOR);
        mElectronicCheckingServicesList = in.readArrayList(Object.class.getClassLoader());
        mStoredValueServicesList = in.readArrayList(Object.class.getClassLoader());
        mWorkflowList = in.createTypedArrayList(Workflow.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mBankCardServiceList);
        // writeList sends each element through Parcel.writeValue, so anything stored in these
        // List<Object> fields must be a type Parcel can marshal, such as the strings, numbers,
        // booleans, lists and maps Gson creates for Object.
        dest.writeList(mElectronicCheckingServicesList);
        dest.writeList(mStoredValueServicesList);
        dest.writeTypedList(mWorkflowList);
    }

    /**
     * Public no-argument constructor lets Gson create the object before setting fields from JSON;
     * every list starts null.
     */
    public ServiceInformation() {
    }

    /**
     *
     * @return
     * The mBankCardServiceList
     */
    public List<BankCardService> getBankCardServiceList() {
        return mBankCardServiceList;
    }

    /**
     *
     * @param mBankcardServiceList
     * The mBankCardServiceList
     */
    public void setBankCardServiceList(List<BankCardService> mBankcardServiceList) {
        this.mBankCardServiceList = mBankcardServiceList;
    }

    /**
     *
     * @return
     * The mElectronicCheckingServicesList
     */
    public List<Object> getElectronicCheckingServicesList() {
        return mElectronicCheckingServicesList;
    }

    /**
     *
     * @param mElectronicCheckingServicesList
     * The mElectronicCheckingServicesList
     */
    public void setElectronicCheckingServicesList(List<Object> mElectronicCheckingServicesList) {
        this.mElectronicCheckingServicesList = mElectronicCheckingServicesList;
    }

    /**
     *
     * @return
     * The mWorkflowList
     */
    public List<Workflow> getWorkflowList() {
        return mWorkflowList;
    }

    /**
     *
     * @param mWorkflowList
     * The mWorkflowList
     */
    public void setWorkflowList(List<Workflow> mWorkflowList) {
        this.mWorkflowList = mWorkflowList;
    }

    /**
     *
     * @return
     * The mStoredValueServicesList
     */
    public List<Object> getStoredValueServicesList() {
        return mStoredValueServicesList;
    }

    /**
     *
     * @param mStoredValueServicesList
     * The mStoredValueServicesList
     */
    public void setStoredValueServicesList(List<Object> mStoredValueServicesList) {
        this.mStoredValueServicesList = mStoredValueServicesList;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
