/*
 * A Parcelable with no state: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so every instance built through CREATOR is equivalent to one from the public
 * constructor.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extension data.
 */
public class ExtensionData implements Parcelable {

    public ExtensionData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Reads no bytes, which matches the empty writeToParcel.
     */
    protected ExtensionData(Parcel in) {
    }

    public static final Parcelable.Creator<ExtensionData> CREATOR = new Parcelable.Creator<ExtensionData>() {
        @Override
        public ExtensionData createFromParcel(Parcel source) {
            return new ExtensionData(source);
        }

        @Override
        public ExtensionData[] newArray(int size) {
            return new ExtensionData[size];
        }
    };
}
