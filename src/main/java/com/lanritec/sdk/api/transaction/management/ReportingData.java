/*
 * Holds three free-text fields (comment, description and reference), mapped by Gson to Comment,
 * Description and Reference and passed as a Parcelable. The private parcel constructor reads the
 * strings in the same order writeToParcel writes them. Parcel's string methods carry null as null,
 * so unset fields survive a round trip unchanged.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.google.gson.annotations.SerializedName;

public class ReportingData extends BaseRequestComponent implements Parcelable {

    @SerializedName("Comment")
    private String mComment;

    @SerializedName("Description")
    private String mDescription;

    @SerializedName("Reference")
    private String mReference;

    public ReportingData() { }

    private ReportingData(Parcel in) {
        // Order must stay comment, description, reference on both sides; swapping two writes swaps
        // those values on the receiving end without any error.
        mComment = in.readString();
        mDescription = in.readString();
        mReference = in.readString();
    }

    public static final Creator<ReportingData> CREATOR = new Creator<ReportingData>() {
        @Override
        public ReportingData createFromParcel(Parcel in) {
            return new ReportingData(in);
        }

        @Override
        public ReportingData[] newArray(int size) {
            return new ReportingData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mComment);
        dest.writeString(mDescription);
        dest.writeString(mReference);
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String mComment) {
        this.mComment = mComment;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String mReference) {
        this.mReference = mReference;
    }
}
