/*
 * Wraps one optional string under the JSON key "Any" and moves it through a Parcel. The Parcel
 * constructor and writeToParcel handle that single string the same way.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Unmanaged implements Parcelable {
    @SerializedName("Any")
    private String mAny;

    public Unmanaged() {
    }

    protected Unmanaged(Parcel in) {
        // A null written by writeString comes back here as null.
        mAny = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAny);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Unmanaged> CREATOR = new Creator<Unmanaged>() {
        @Override
        public Unmanaged createFromParcel(Parcel in) {
            return new Unmanaged(in);
        }

        @Override
        public Unmanaged[] newArray(int size) {
            return new Unmanaged[size];
        }
    };

    public String getAny() {
        return mAny;
    }

    public void setAny(String any) {
        mAny = any;
    }
}
