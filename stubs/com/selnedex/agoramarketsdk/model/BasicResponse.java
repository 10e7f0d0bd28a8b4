// Stand-in for the marketplace SDK's BasicResponse (absent from the SDK sources here): the
// store's answer to a request, whether it succeeded and its message (read as results.success and
// results.message by AgoraSessionSDK and AgoraClientSDK; parcelled by IClientAidlInterface).
package com.selnedex.agoramarketsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicResponse implements Parcelable {
    public boolean success;
    public String message;

    public BasicResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    protected BasicResponse(Parcel in) {
        success = in.readInt() != 0;
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success ? 1 : 0);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BasicResponse> CREATOR = new Creator<BasicResponse>() {
        @Override
        public BasicResponse createFromParcel(Parcel in) {
            return new BasicResponse(in);
        }

        @Override
        public BasicResponse[] newArray(int size) {
            return new BasicResponse[size];
        }
    };
}
