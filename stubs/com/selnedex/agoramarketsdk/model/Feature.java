// Stand-in for the marketplace SDK's Feature (absent from the SDK sources here): a feature of the
// store subscription, as listed by StatusResponse.availableFeatures and passed to activation
// (cAgora.kt). Identified by its id, with its description.
package com.selnedex.agoramarketsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Feature implements Parcelable {
    public int id;
    public String description;

    public Feature(int id, String description) {
        this.id = id;
        this.description = description;
    }

    protected Feature(Parcel in) {
        id = in.readInt();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            return new Feature(in);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };
}
