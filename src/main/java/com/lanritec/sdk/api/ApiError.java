/*
 * Describes an error returned by the server: a type from a fixed set of numeric codes, a help URL,
 * messages, operation, reason and validation errors. ApiResponse.getError builds one from its own
 * parsed fields and uses setType(int), which maps a numeric id to a Type constant or to null. The
 * class is Parcelable, and the Parcel constructor mirrors the write order of writeToParcel.
 * Validation errors travel through ValidationError's own CREATOR.
 */
package com.lanritec.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiError implements Parcelable {

    /**
     * Each constant carries its server numeric id in value, and codes not listed here have no
     * constant.
     */
    public enum Type {
        TRANSACTION_CAPTURE_FAILURE_TRANSACTION_INACTIVE(326),
        EXPIRED_TOKEN(5000),
        PASSWORD_UPDATE_REQUIRED(5001),
        TOO_MANY_FAILED_LOGINS(5002),
        INVALID_TOKEN(5005),
        INVALID_SESSION_TOKEN(7002);

        public final int value;

        private Type(int value) {
            this.value = value;
        }

        /**
         * Scans the constants one by one and returns null for an unknown id: fromId(5000) gives
         * EXPIRED_TOKEN, while fromId(0) or fromId(404) gives null.
         */
        public static Type fromId(int id) {
            for(Type type : values()) {
                if(type.value == id) {
                    return type;
                }
            }
            return null;
        }
    }

    @SerializedName("ErrorId")
    private Type mErrorType;
    @SerializedName("HelpUrl")
    private String mHelpUrl;
    @SerializedName("Messages")
    private List<String> mMessages;
    @SerializedName("Operation")
    private String mOperation;
    @SerializedName("Reason")
    private String mReason;
    @SerializedName("ValidationErrors")
    private List<ValidationError> mValidationErrors;

    public ApiError() {
        // noop
    }

    /**
     * Field order must match writeToParcel; the enum is read back through the same helper that
     * writes it.
     */
    protected ApiError(Parcel parcel) {
        mErrorType = iM3ParcelHelper.readEnum(parcel, Type.class);
        mHelpUrl = parcel.readString();
        mMessages = parcel.createStringArrayList();
        mOperation = parcel.readString();
        mReason = parcel.readString();
        // Pairs with writeTypedList, rebuilding each element through ValidationError.CREATOR.
        mValidationErrors = parcel.createTypedArrayList(ValidationError.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        iM3ParcelHelper.writeEnum(parcel, mErrorType);
        parcel.writeString(mHelpUrl);
        parcel.writeStringList(mMessages);
        parcel.writeString(mOperation);
        parcel.writeString(mReason);
        parcel.writeTypedList(mValidationErrors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApiError> CREATOR = new Creator<ApiError>() {
        @Override
        public ApiError createFromParcel(Parcel in) {
            return new ApiError(in);
        }

        @Override
        public ApiError[] newArray(int size) {
            return new ApiError[size];
        }
    };

    public Type getType() {
        return mErrorType;
    }

    /**
     * Unknown ids, including 0, leave the type null, so getType can return null even when the
     * message fields are set.
     */
    public void setType(int typeId) {
        this.mErrorType = Type.fromId(typeId);
    }

    public void setType(Type errorType) {
        this.mErrorType = errorType;
    }

    public String getHelpUrl() {
        return mHelpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.mHelpUrl = helpUrl;
    }

    public List<String> getMessages() {
        return mMessages;
    }

    public void setMessages(List<String> messages) {
        this.mMessages = messages;
    }

    public String getOperation() {
        return mOperation;
    }

    public void setOperation(String operation) {
        this.mOperation = operation;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }

    public List<ValidationError> getValidationErrors() {
        return mValidationErrors;
    }

    public void setValidationErrors(List<ValidationError> validationErrors) {
        this.mValidationErrors = validationErrors;
    }

}
