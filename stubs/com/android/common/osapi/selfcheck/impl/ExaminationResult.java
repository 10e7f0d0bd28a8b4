// Stand-in for the Telpo OS API self-check (com.android.common.osapi, partly present here): only the members the code calls.
package com.android.common.osapi.selfcheck.impl;

import android.os.Parcel;
import android.os.Parcelable;

/** The result of one hardware self-check: the part checked (an ExaminationType), an error code and a message. */
public class ExaminationResult implements Parcelable {
    private final String type;
    private final int errorCode;
    private final String message;

    public ExaminationResult(String type, int errorCode, String message) {
        this.type = type;
        this.errorCode = errorCode;
        this.message = message;
    }

    protected ExaminationResult(Parcel in) {
        this(in.readString(), in.readInt(), in.readString());
    }

    public String getType() {
        return type;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(errorCode);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExaminationResult> CREATOR = new Creator<ExaminationResult>() {
        @Override
        public ExaminationResult createFromParcel(Parcel in) {
            return new ExaminationResult(in);
        }

        @Override
        public ExaminationResult[] newArray(int size) {
            return new ExaminationResult[size];
        }
    };
}
