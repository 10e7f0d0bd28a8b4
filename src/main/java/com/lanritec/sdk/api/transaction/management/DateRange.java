/*
 * Holds an optional start and end Date used as a range filter in request bodies. Gson serializes
 * them under the EndDateTime and StartDateTime keys, and the class also passes between Android
 * components as a Parcelable. Both parcel methods go through iM3ParcelHelper and handle the end
 * date first, then the start date.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DateRange extends BaseRequestComponent implements Parcelable {

    @SerializedName("EndDateTime")
    private Date mEndDateTime;

    @SerializedName("StartDateTime")
    private Date mStartDateTime;

    public DateRange() { }

    protected DateRange(Parcel in) {
        // Reads in the same order writeToParcel writes, end then start; changing the order on one
        // side alone would swap the two dates on the receiving end.
        mEndDateTime = iM3ParcelHelper.readDate(in);
        mStartDateTime = iM3ParcelHelper.readDate(in);
    }

    public static final Creator<DateRange> CREATOR = new Creator<DateRange>() {
        @Override
        public DateRange createFromParcel(Parcel in) {
            return new DateRange(in);
        }

        @Override
        public DateRange[] newArray(int size) {
            return new DateRange[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeDate(dest, mEndDateTime);
        iM3ParcelHelper.writeDate(dest, mStartDateTime);

    }

    public Date getEndDateTime() {
        return mEndDateTime;
    }

    public void setEndDateTime(Date mEndDateTime) {
        this.mEndDateTime = mEndDateTime;
    }

    public Date getStartDateTime() {
        return mStartDateTime;
    }

    public void setStartDateTime(Date mStartDateTime) {
        this.mStartDateTime = mStartDateTime;
    }
}
