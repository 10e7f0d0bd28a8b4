/*
 * Carries one service's tender capabilities: five boolean flags and nine enum settings, filled by
 * Gson from the JSON keys in the SerializedName annotations and copied through a Parcel.
 * writeToParcel and the private Parcel constructor follow one fixed sequence, the booleans first
 * and then the enums in field declaration order, and both must change together. Enum values go
 * through iM3ParcelHelper's writeEnum and readEnum, one call of each per field. Absent JSON keys
 * leave booleans false and enum fields null.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class Tenders implements Parcelable {

    /**
     * Parcelable factory; createFromParcel hands the parcel to the private constructor, and
     * newArray only allocates an empty array for typed array reads.
     */
    public static final Creator<Tenders> CREATOR = new Creator<Tenders>() {
        @Override
        public Tenders createFromParcel(Parcel in) {
            return new Tenders(in);
        }

        @Override
        public Tenders[] newArray(int size) {
            return new Tenders[size];
        }
    };

    /**
     * Indicates if the service supports credit functions.
     *
     */
    @SerializedName("Credit")
    private boolean mSupportsCredit;
    /**
     * Indicates if the service supports PIN debit functions.
     *
     */
    @SerializedName("PINDebit")
    private boolean mSupportsPinDebit;
    /**
     * Indicates if the service supports PIN-less debit functions.
     *
     */
    @SerializedName("PINlessDebit")
    private boolean mSupportsPinlessDebit;
    /**
     * Indicates if the PIN debit undo service requires the original transaction tender data to successfully process the request.
     *
     */
    @SerializedName("PINDebitUndoTenderDataRequired")
    private boolean mIsPinDebitUndoTenderDataRequired;
    /**
     * Indicates if the service requires the client to submit credentials.
     *
     */
    @SerializedName("CredentialsRequired")
    private boolean mAreCredentialsRequired;

    /**
     * Gson matches keys case-sensitively, so the mixed spellings of these nine keys, such as
     * PINDebitReturnSupportType beside PinDebitUndoSupport, must stay exactly as written to keep
     * matching the JSON; the key, not the field name, decides what is read.
     */
    @SerializedName("PINDebitReturnSupportType")
    private PinDebitReturnSupport mPinDebitReturnSupportType;
    @SerializedName("CreditAuthorizeSupport")
    private CreditAuthorizeSupportType mCreditAuthorizeSupportType;
    @SerializedName("QueryRejectedSupport")
    private QueryRejectedSupportType mQueryRejectedSupportType;
    @SerializedName("PinDebitUndoSupport")
    private PinDebitUndoSupportType mPinDebitUndoSupportType;
    @SerializedName("BatchAssignmentSupport")
    private BatchAssignmentSupportType mBatchAssignmentSupportType;
    @SerializedName("CreditReturnSupportType")
    private CreditReturnSupportType mCreditReturnSupportType;
    @SerializedName("TrackDataSupport")
    private TrackDataSupportType mTrackDataSupportType;
    @SerializedName("CreditReversalSupportType")
    private CreditReversalSupportType mCreditReversalSupportType;
    @SerializedName("PartialApprovalSupportType")
    private PartialApprovalSupportType mPartialApprovalSupportType;

    /**
     * Public no-argument constructor for Gson and callers; every flag starts false and every enum
     * null until set.
     */
    public Tenders() {
    }

    private Tenders(Parcel in) {

        // writeValue boxed each primitive flag as a Boolean, so readValue returns a Boolean that
        // this cast unboxes; the five reads must follow the five writes in writeToParcel one for
        // one.
        mSupportsCredit = (boolean) in.readValue(Boolean.class.getClassLoader());
        mSupportsPinDebit = (boolean) in.readValue(Boolean.class.getClassLoader());
        mSupportsPinlessDebit = (boolean) in.readValue(Boolean.class.getClassLoader());
        mIsPinDebitUndoTenderDataRequired = (boolean) in.readValue(Boolean.class.getClassLoader());
        mAreCredentialsRequired = (boolean) in.readValue(Boolean.class.getClassLoader());

        // Enum reads start right after the five booleans and follow the declaration order; each
        // readEnum call matches the writeEnum call at the same position in writeToParcel, so a new
        // enum field must be added at the same spot in both methods.
        mPinDebitReturnSupportType = iM3ParcelHelper.readEnum(in,PinDebitReturnSupport.class);
        mCreditAuthorizeSupportType = iM3ParcelHelper.readEnum(in,CreditAuthorizeSupportType.class);
        mQueryRejectedSupportType = iM3ParcelHelper.readEnum(in,QueryRejectedSupportType.class);
        mPinDebitUndoSupportType = iM3ParcelHelper.readEnum(in,PinDebitUndoSupportType.class);
        mBatchAssignmentSupportType = iM3ParcelHelper.readEnum(in,BatchAssignmentSupportType.class);
        mCreditReturnSupportType = iM3ParcelHelper.readEnum(in,CreditReturnSupportType.class);
        mTrackDataSupportType = iM3ParcelHelper.readEnum(in,TrackDataSupportType.class);
        mCreditReversalSupportType = iM3ParcelHelper.readEnum(in,CreditReversalSupportType.class);
        mPartialApprovalSupportType = iM3ParcelHelper.readEnum(in,PartialApprovalSupportType.class);

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Primitive booleans are autoboxed to Boolean here, which writeValue tags with its type so
        // readValue can return it; a flag is never null, so for parcels written by this method the
        // unboxing cast on read never meets null.
        dest.writeValue(mSupportsCredit);
        dest.writeValue(mSupportsPinDebit);
        dest.writeValue(mSupportsPinlessDebit);
        dest.writeValue(mIsPinDebitUndoTenderDataRequired);
        dest.writeValue(mAreCredentialsRequired);

        // Enum fields may be null when Gson found no matching key; how writeEnum stores each
        // value, including null, is up to iM3ParcelHelper, and the constructor passes readEnum the
        // matching enum class for each field.
        iM3ParcelHelper.writeEnum(dest,mPinDebitReturnSupportType);
        iM3ParcelHelper.writeEnum(dest,mCreditAuthorizeSupportType);
        iM3ParcelHelper.writeEnum(dest,mQueryRejectedSupportType);
        iM3ParcelHelper.writeEnum(dest,mPinDebitUndoSupportType);
        iM3ParcelHelper.writeEnum(dest,mBatchAssignmentSupportType);
        iM3ParcelHelper.writeEnum(dest, mCreditReturnSupportType);
        iM3ParcelHelper.writeEnum(dest,mTrackDataSupportType);
        iM3ParcelHelper.writeEnum(dest,mCreditReversalSupportType);
        iM3ParcelHelper.writeEnum(dest,mPartialApprovalSupportType);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return
     * The mSupportsCredit
     */
    public boolean supportsCredit() {
        return mSupportsCredit;
    }

    /**
     * @param mSupportsCredit
     * The mSupportsCredit
     */
    public void setSupportsCredit(boolean mSupportsCredit) {
        this.mSupportsCredit = mSupportsCredit;
    }

    /**
     * @return
     * The mSupportsPinDebit
     */
    public boolean supportsPinDebit() {
        return mSupportsPinDebit;
    }

    /**
     * @param mSupportsPinDebit
     * The mSupportsPinDebit
     */
    public void setSupportsPinDebit(boolean mSupportsPinDebit) {
        this.mSupportsPinDebit = mSupportsPinDebit;
    }

    /**
     * @return
     * The mSupportsPinlessDebit
     */
    public boolean supportsPinlessDebit() {
        return mSupportsPinlessDebit;
    }

    /**
     * @param mSupportsPinlessDebit
     * The mSupportsPinlessDebit
     */
    public void setSupportsPinlessDebit(boolean mSupportsPinlessDebit) {
        this.mSupportsPinlessDebit = mSupportsPinlessDebit;
    }

    /**
     * @return
     * The mIsPinDebitUndoTenderDataRequired
     */
    public boolean isPinDebitUndoTenderDataRequired() { return mIsPinDebitUndoTenderDataRequired; }

    /**
     * @param isPinDebitUndoTenderDataRequired
     * The mIsPinDebitUndoTenderDataRequired
     */
    public void setPinDebitUndoTenderDataRequired(boolean isPinDebitUndoTenderDataRequired) {
        this.mIsPinDebitUndoTenderDataRequired = isPinDebitUndoTenderDataRequired;
    }

    /**
     * @return
     * The mAreCredentialsRequired
     */
    public boolean areCredentialsRequired() { return mAreCredentialsRequired; }

    /**
     * @param areCredentialsRequired
     * The mAreCredentialsRequired
     */
    public void setAreCredentialsRequired(boolean areCredentialsRequired) {
        this.mAreCredentialsRequired = areCredentialsRequired;
    }

    /**
     * The enum accessors below neither validate nor default: a null set here is stored and reaches
     * writeEnum unchanged.
     */
    public PinDebitReturnSupport getPinDebitReturnSupportType() {
        return mPinDebitReturnSupportType;
    }

    public void setPinDebitReturnSupportType(PinDebitReturnSupport pinDebitReturnSupportType) {
        this.mPinDebitReturnSupportType = pinDebitReturnSupportType;
    }

    public CreditAuthorizeSupportType getCreditAuthorizeSupportType() {
        return mCreditAuthorizeSupportType;
    }

    public void setCreditAuthorizeSupportType(CreditAuthorizeSupportType creditAuthorizeSupportType) {
        this.mCreditAuthorizeSupportType = creditAuthorizeSupportType;
    }

    public QueryRejectedSupportType getQueryRejectedSupportType() {
        return mQueryRejectedSupportType;
    }

    public void setQueryRejectedSupportType(QueryRejectedSupportType queryRejectedSupportType) {
        this.mQueryRejectedSupportType = queryRejectedSupportType;
    }

    public PinDebitUndoSupportType getPinDebitUndoSupportType() {
        return mPinDebitUndoSupportType;
    }

    public void setPinDebitUndoSupportType(PinDebitUndoSupportType pinDebitUndoSupportType) {
        this.mPinDebitUndoSupportType = pinDebitUndoSupportType;
    }

    /**
     * The accessors for CreditReturnSupportType and BatchAssignmentSupportType appear in the
     * opposite order to their fields; only the field order used in the two parcel methods matters
     * to the parcel layout.
     */
    public CreditReturnSupportType getCreditReturnSupportType() {
        return mCreditReturnSupportType;
    }

    public void setCreditReturnSupportType(CreditReturnSupportType creditReturnSupportType) {
        this.mCreditReturnSupportType = creditReturnSupportType;
    }

    public BatchAssignmentSupportType getBatchAssignmentSupportType() {
        return mBatchAssignmentSupportType;
    }

    public void setBatchAssignmentSupportType(BatchAssignmentSupportType batchAssignmentSupportType) {
        this.mBatchAssignmentSupportType = batchAssignmentSupportType;
    }

    public TrackDataSupportType getTrackDataSupportType() {
        return mTrackDataSupportType;
    }

    public void setTrackDataSupportType(TrackDataSupportType trackDataSupportType) {
        this.mTrackDataSupportType = trackDataSupportType;
    }

    public CreditReversalSupportType getCreditReversalSupportType() { return mCreditReversalSupportType; }

    public void setCreditReversalSupportType(CreditReversalSupportType creditReversalSupportType)  {
        this.mCreditReversalSupportType = creditReversalSupportType;
    }

    /**
     * Last field in both parcel methods; an enum field added after it must be appended to the end
     * of both writeToParcel and the Parcel constructor.
     */
    public PartialApprovalSupportType getPartialApprovalSupportType() {
        return mPartialApprovalSupportType;
    }

    public void setPartialApprovalSupportType(PartialApprovalSupportType partialApprovalSupportType) {
        this.mPartialApprovalSupportType = partialApprovalSupportType;
    }

}
