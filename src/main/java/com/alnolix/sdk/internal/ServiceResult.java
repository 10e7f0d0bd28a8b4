/*
 * Holds either a content value or an error code and message, and it can cross a Binder boundary as
 * a Parcelable. An error code of 0 means success. getContentOrException then returns the content,
 * and any other code is turned into an exception through ExceptionsGenerator. The parcel layout is
 * int code, string message, then the content written with writeValue.
 */
package com.alnolix.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.sdk.IngenicoException;

public class ServiceResult<T> implements Parcelable {

    private final int errorCode;
    private final String errorMessage;
    private final T content;

    /**
     * This is a success result with null content, so getContentOrException returns null.
     */
    public ServiceResult() {
        this.errorCode = 0;
        this.errorMessage = "";
        this.content = null;
    }

    public ServiceResult(final T content) {
        this.errorCode = 0;
        this.errorMessage = "";
        this.content = content;
    }

    /**
     * Any non-zero code makes getContentOrException throw. Passing 0 here instead yields a success
     * with null content.
     */
    public ServiceResult(final int errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.content = null;
    }

    /**
     * This must read fields in the same order that writeToParcel writes them. readValue resolves
     * the content class through this class's loader, so the content type must be visible to it.
     */
    private ServiceResult(final Parcel in) {
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
        //noinspection unchecked
        this.content = (T) in.readValue(getClass().getClassLoader());
    }

    /**
     * The error message is only used when the code is non-zero, and ExceptionsGenerator may
     * replace it with a fixed text.
     */
    public T getContentOrException() throws IngenicoException {
        if (errorCode != 0) {
            throw ExceptionsGenerator.getExceptionForErrorCode(errorCode, errorMessage);
        }
        return content;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        // writeValue only accepts types Parcel knows how to marshal, such as Parcelable or String,
        // and throws at runtime for anything else.
        dest.writeValue(content);
    }

    public static final Creator<ServiceResult> CREATOR = new Creator<ServiceResult>() {

        @Override
        public ServiceResult createFromParcel(final Parcel source) {
            return new ServiceResult<>(source);
        }

        @Override
        public ServiceResult[] newArray(final int size) {
            return new ServiceResult[size];
        }
    };
}
