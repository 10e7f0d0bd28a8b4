/*
 * Records which transaction operations a service supports: fifteen yes/no flags plus a CloseBatch
 * setting, each filled from the JSON key named in its @SerializedName. The object is copied across
 * an Android Parcel. writeToParcel stores the flags as boxed Boolean values followed by the
 * CloseBatch value through iM3ParcelHelper. The Parcel constructor reads them back in that order,
 * so the write and read sequences must stay in step. The Parcel constructor is public as well as
 * reachable through CREATOR.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Defines which operations a particular service supports.
 */
public class Operations implements Parcelable {
    /**
     * All flags start false, so an operation whose key is absent from the JSON counts as
     * unsupported.
     */
    @SerializedName("Verify")
    private boolean mIsVerifySupported;

    @SerializedName("QueryAccount")
    private boolean mIsQueryAccountSupported;

    @SerializedName("AuthAndCapture")
    private boolean mIsAuthAndCaptureSupported;

    @SerializedName("Authorize")
    private boolean mIsAuthorizeSupported;

    @SerializedName("Adjust")
    private boolean mIsAdjustSupported;

    @SerializedName("ReturnById")
    private boolean mIsReturnByIdSupported;

    @SerializedName("ReturnUnlinked")
    private boolean mIsReturnUnlinkedSupported;

    @SerializedName("Undo")
    private boolean mIsUndoSupported;

    /**
     * Capture, selective capture and capture-all are independent flags; one being true implies
     * nothing about the others.
     */
    @SerializedName("Capture")
    private boolean mIsCaptureSupported;

    @SerializedName("CaptureSelective")
    private boolean mIsCaptureSelectiveSupported;

    @SerializedName("CaptureAll")
    private boolean mIsCaptureAllSupported;

    /**
     * The JSON key is QueryRejected while the field and accessors use QueryReject. Renaming the
     * field is harmless, but the annotation value must keep matching the JSON.
     */
    @SerializedName("QueryRejected")
    private boolean mIsQueryRejectSupported;

    @SerializedName("ManageAccount")
    private boolean mIsManageAccountSupported;

    @SerializedName("ManageAccountById")
    private boolean mIsManageAccountByIdSupported;

    @SerializedName("Disburse")
    private boolean mIsDisburseSupported;

    /**
     * Holds a CloseBatch value instead of a flag and stays null if the JSON has no CloseBatch key.
     */
    @SerializedName("CloseBatch")
    private CloseBatch mCloseBatch;

    /**
     * Leaves all fifteen flags false and the close batch setting null until the setters run.
     */
    public Operations() {

    }

    /**
     * Public, so it can be called directly as well as through CREATOR. It must be given a Parcel
     * positioned at data written by writeToParcel, since it reads fifteen boxed Booleans and then
     * the enum with no field names to realign on.
     */
    public Operations(Parcel in) {
        // Each cast unboxes a Boolean that writeValue stored from a primitive, so it is never null
        // here.
        mIsVerifySupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsQueryAccountSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsAuthAndCaptureSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsAuthorizeSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsAdjustSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsReturnByIdSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsReturnUnlinkedSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsUndoSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsCaptureSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsCaptureSelectiveSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsCaptureAllSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsQueryRejectSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsManageAccountSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsManageAccountByIdSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsDisburseSupported = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Read last because writeToParcel writes it last through the same helper.
        mCloseBatch = iM3ParcelHelper.readEnum(in, CloseBatch.class);
    }

    /**
     * Zero, because no file descriptors are held.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new operation flag needs a matching line at the same position in the Parcel constructor,
     * or every value after it is read into the wrong field. For example, dropping the Adjust write
     * would load the ReturnById value into mIsAdjustSupported.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mIsVerifySupported);
        dest.writeValue(mIsQueryAccountSupported);
        dest.writeValue(mIsAuthAndCaptureSupported);
        dest.writeValue(mIsAuthorizeSupported);
        dest.writeValue(mIsAdjustSupported);
        dest.writeValue(mIsReturnByIdSupported);
        dest.writeValue(mIsReturnUnlinkedSupported);
        dest.writeValue(mIsUndoSupported);
        dest.writeValue(mIsCaptureSupported);
        dest.writeValue(mIsCaptureSelectiveSupported);
        dest.writeValue(mIsCaptureAllSupported);
        dest.writeValue(mIsQueryRejectSupported);
        dest.writeValue(mIsManageAccountSupported);
        dest.writeValue(mIsManageAccountByIdSupported);
        dest.writeValue(mIsDisburseSupported);
        iM3ParcelHelper.writeEnum(dest, mCloseBatch);
    }

    /**
     * Entry point Android uses to rebuild an Operations, and arrays of it, from a Parcel.
     */
    public static final Creator<Operations> CREATOR = new Creator<Operations>() {
        @Override
        public Operations createFromParcel(Parcel in) {
            return new Operations(in);
        }

        @Override
        public Operations[] newArray(int size) {
            return new Operations[size];
        }
    };

    public boolean isVerifySupported() {
        return mIsVerifySupported;
    }

    public void setVerifySupported(boolean verifySupported) {
        mIsVerifySupported = verifySupported;
    }

    public boolean isQueryAccountSupported() {
        return mIsQueryAccountSupported;
    }

    public void setQueryAccountSupported(boolean queryAccountSupported) {
        mIsQueryAccountSupported = queryAccountSupported;
    }

    public boolean isAuthAndCaptureSupported() {
        return mIsAuthAndCaptureSupported;
    }

    public void setAuthAndCaptureSupported(boolean authAndCaptureSupported) {
        mIsAuthAndCaptureSupported = authAndCaptureSupported;
    }

    public boolean isAuthorizeSupported() {
        return mIsAuthorizeSupported;
    }

    public void setAuthorizeSupported(boolean authorizeSupported) {
        mIsAuthorizeSupported = authorizeSupported;
    }

    public boolean isAdjustSupported() {
        return mIsAdjustSupported;
    }

    public void setAdjustSupported(boolean adjustSupported) {
        mIsAdjustSupported = adjustSupported;
    }

    public boolean isReturnByIdSupported() {
        return mIsReturnByIdSupported;
    }

    public void setReturnByIdSupported(boolean returnByIdSupported) {
        mIsReturnByIdSupported = returnByIdSupported;
    }

    public boolean isReturnUnlinkedSupported() {
        return mIsReturnUnlinkedSupported;
    }

    public void setReturnUnlinkedSupported(boolean returnUnlinkedSupported) {
        mIsReturnUnlinkedSupported = returnUnlinkedSupported;
    }

    public boolean isUndoSupported() {
        return mIsUndoSupported;
    }

    public void setUndoSupported(boolean undoSupported) {
        mIsUndoSupported = undoSupported;
    }

    public boolean isCaptureSupported() {
        return mIsCaptureSupported;
    }

    public void setCaptureSupported(boolean captureSupported) {
        mIsCaptureSupported = captureSupported;
    }

    public boolean isCaptureAllSupported() {
        return mIsCaptureAllSupported;
    }

    public void setCaptureAllSupported(boolean captureAllSupported) {
        mIsCaptureAllSupported = captureAllSupported;
    }

    public boolean isCaptureSelectiveSupported() {
        return mIsCaptureSelectiveSupported;
    }

    public void setCaptureSelectiveSupported(boolean captureSelectiveSupported) {
        mIsCaptureSelectiveSupported = captureSelectiveSupported;
    }

    /**
     * Reports the value read from the QueryRejected key.
     */
    public boolean isQueryRejectSupported() {
        return mIsQueryRejectSupported;
    }

    public void setQueryRejectSupported(boolean queryRejectSupported) {
        mIsQueryRejectSupported = queryRejectSupported;
    }

    public boolean isManageAccountSupported() {
        return mIsManageAccountSupported;
    }

    public void setManageAccountSupported(boolean manageAccountSupported) {
        mIsManageAccountSupported = manageAccountSupported;
    }

    public boolean isManageAccountByIdSupported() {
        return mIsManageAccountByIdSupported;
    }

    public void setManageAccountByIdSupported(boolean manageAccountByIdSupported) {
        mIsManageAccountByIdSupported = manageAccountByIdSupported;
    }

    public boolean isDisburseSupported() {
        return mIsDisburseSupported;
    }

    public void setDisburseSupported(boolean disburseSupported) {
        mIsDisburseSupported = disburseSupported;
    }

    /**
     * May return null when neither the JSON nor a setter supplied a value.
     */
    public CloseBatch getCloseBatch() {
        return mCloseBatch;
    }

    public void setCloseBatch(CloseBatch closeBatch) {
        mCloseBatch = closeBatch;
    }
}
