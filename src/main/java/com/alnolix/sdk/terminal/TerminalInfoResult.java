/*
 * Immutable value holding thirteen descriptive strings about a terminal, built with a builder and
 * passed between processes as a Parcelable. AutoValue supplies the concrete class, equals,
 * hashCode, toString and the parcel code. CREATOR here only forwards to that class's CREATOR, so
 * both sides of the Binder call read the same layout. None of the properties is marked @Nullable.
 */
package com.alnolix.sdk.terminal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class TerminalInfoResult implements Parcelable {

    public abstract String getConstructorCode();
    public abstract String getEsspId();
    public abstract String getEsspName();
    public abstract String getEstateOwnerId();
    public abstract String getProductCode();
    public abstract String getProductFullReference();
    public abstract String getProductName();
    public abstract String getProductReference();
    public abstract String getSdkBuild();
    public abstract String getSdkVersion();
    public abstract String getSerialNumber();
    public abstract String getSystemVersion();
    public abstract String getTerminalType();
    /**
     * Returns a fresh, empty builder. All thirteen setters must be called before build.
     */
    public static Builder builder() {
        return new $AutoValue_TerminalInfoResult.Builder();
    }

    /**
     * This lets callers use TerminalInfoResult.CREATOR while the parcel format stays in the class
     * that AutoValue creates.
     */
    public static final Creator<TerminalInfoResult> CREATOR = new Creator<TerminalInfoResult>() {

        @Override
        public TerminalInfoResult createFromParcel(final Parcel source) {
            return AutoValue_TerminalInfoResult.CREATOR.createFromParcel(source);
        }

        @Override
        public TerminalInfoResult[] newArray(final int size) {
            return AutoValue_TerminalInfoResult.CREATOR.newArray(size);
        }
    };


    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder setConstructorCode(String constructorCode);

        public abstract Builder setEsspId(String esspId);

        public abstract Builder setEsspName(String esspName);

        public abstract Builder setEstateOwnerId(String estateOwnerId);

        public abstract Builder setProductCode(String productCode);

        public abstract Builder setProductFullReference(String productFullReference);

        public abstract Builder setProductName(String productName);

        public abstract Builder setProductReference(String productReference);

        public abstract Builder setSdkBuild(String sdkBuild);

        public abstract Builder setSdkVersion(String sdkVersion);

        public abstract Builder setSerialNumber(String serialNumber);

        public abstract Builder setSystemVersion(String systemVersion);

        public abstract Builder setTerminalType(String terminalType);


        /**
         * AutoValue throws IllegalStateException here if any property was never set.
         */
        public abstract TerminalInfoResult build();

    }

}
