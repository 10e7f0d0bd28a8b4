// Stand-in for the marketplace SDK's DateRange (absent from the SDK sources here): one period of an
// operations statistics query (OperationQueryStatistics.dateRanges), from and to as the store's
// date strings.
package com.selnedex.agoramarketsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DateRange implements Parcelable {
    public String from;
    public String to;

    public DateRange(String from, String to) {
        this.from = from;
        this.to = to;
    }

    protected DateRange(Parcel in) {
        from = in.readString();
        to = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(to);
    }

    @Override
    public int describeContents() {
        return 0;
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
}
