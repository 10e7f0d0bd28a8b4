/*
 * Wraps one Unmanaged value so that it can travel inside an Android Parcel and, through the Gson
 * name, in JSON under the key Unmanaged.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Addendum implements Parcelable {

    @SerializedName("Unmanaged")
    private Unmanaged mUnmanaged;

    public static final Parcelable.Creator<Addendum> CREATOR = new Parcelable.Creator<Addendum>() {
        @Override
        public Addendum createFromParcel(Parcel in) {
            return new Addendum(in);
        }

        @Override
        public Addendum[] newArray(int size) {
            return new Addendum[size];
        }
    };

    public Addendum() { }

    protected Addendum(Parcel in) {
        // Unmanaged's class loader lets the Parcel rebuild the nested object. This read must
        // mirror the single write in writeToParcel.
        mUnmanaged = in.readParcelable(Unmanaged.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUnmanaged, flags);
    }
}
