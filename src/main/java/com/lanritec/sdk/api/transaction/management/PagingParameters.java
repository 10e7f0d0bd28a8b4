/*
 * Holds the page number and page size for a paged query, mapped by Gson to Page and PageSize. Both
 * the constructor and writeToParcel parcel them as two ints, page first. Neither value is checked
 * here, so unset fields stay at the int default of 0 and negative values pass through unchanged.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.google.gson.annotations.SerializedName;

public class PagingParameters extends BaseRequestComponent implements Parcelable {

    @SerializedName("Page")
    private int mPage;

    @SerializedName("PageSize")
    private int mPageSize;

    public PagingParameters() { }

    protected PagingParameters(Parcel in) {
        // Order must match writeToParcel: page, then page size.
        mPage = in.readInt();
        mPageSize = in.readInt();
    }

    public static final Creator<PagingParameters> CREATOR = new Creator<PagingParameters>() {
        @Override
        public PagingParameters createFromParcel(Parcel in) {
            return new PagingParameters(in);
        }

        @Override
        public PagingParameters[] newArray(int size) {
            return new PagingParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPage);
        dest.writeInt(mPageSize);
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }
}
