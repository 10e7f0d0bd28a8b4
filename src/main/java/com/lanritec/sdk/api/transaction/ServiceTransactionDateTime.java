/*
 * Holds a date, a time and a time zone as plain strings, filled by Gson from the annotated keys or
 * by the setters. It is sent between Android components as a Parcelable whose three strings are
 * read back by position.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An SDK Representation of service transaction date and time information.
 */
public class ServiceTransactionDateTime implements Parcelable{
    @SerializedName("Date")
    private  String mDate;
    @SerializedName("Time")
    private  String mTime;
    @SerializedName("TimeZone")
    private  String mTimeZone;

    public ServiceTransactionDateTime() {
    }

    /**
     * Reads date, time and zone in the order writeToParcel wrote them; swapping two reads would
     * silently put the time into the date field.
     */
    protected ServiceTransactionDateTime(Parcel in) {
        mDate = in.readString();
        mTime = in.readString();
        mTimeZone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDate);
        dest.writeString(mTime);
        dest.writeString(mTimeZone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<ServiceTransactionDateTime> CREATOR = new Creator<ServiceTransactionDateTime>() {
        @Override
        public ServiceTransactionDateTime createFromParcel(Parcel in) {
            return new ServiceTransactionDateTime(in);
        }

        @Override
        public ServiceTransactionDateTime[] newArray(int size) {
            return new ServiceTransactionDateTime[size];
        }
    };

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        this.mTimeZone = timeZone;
    }
}
