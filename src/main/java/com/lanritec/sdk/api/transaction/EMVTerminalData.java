/*
 * Holds the terminal-side EMV capability settings of a request as five enum values and one
 * boolean. Gson maps them to JSON keys through @SerializedName, and they move between Android
 * components as a Parcelable. writeToParcel flattens the six fields in a fixed order through
 * iM3ParcelHelper, and CREATOR rebuilds an instance by calling the Parcel constructor, which reads
 * them back in that same order.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class EMVTerminalData extends BaseRequestComponent implements Parcelable
{
    @SerializedName("CardDataOutputCapability")
    private CardDataOutputCapability mCardDataOutputCapability;

    /**
     * Primitive boolean, so it is false when a JSON payload omits the key, while each enum field
     * here stays null until set.
     */
    @SerializedName("CardRetentionCapability")
    private boolean mCardRetentionCapability;

    @SerializedName("CardholderAuthenticationCapability")
    private CardholderAuthenticationCapability mCardholderAuthenticationCapability;

    @SerializedName("PINMaxCharacters")
    private PINMaxCharacters mPINMaxCharacters;

    @SerializedName("TerminalOperator")
    private TerminalOperator mTerminalOperator;

    @SerializedName("TerminalOutputCapability")
    private TerminalOutputCapability mTerminalOutputCapability;

    public EMVTerminalData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so swapping two lines here, say the boolean and an enum, would make each read consume
     * the other field's bytes.
     */
    protected EMVTerminalData( final Parcel parcel )
    {
        this.mCardDataOutputCapability = iM3ParcelHelper.readEnum( parcel, CardDataOutputCapability.class );
        this.mCardRetentionCapability = iM3ParcelHelper.readBoolean( parcel );
        this.mCardholderAuthenticationCapability = iM3ParcelHelper.readEnum( parcel, CardholderAuthenticationCapability.class );
        this.mPINMaxCharacters = iM3ParcelHelper.readEnum( parcel, PINMaxCharacters.class );
        this.mTerminalOperator = iM3ParcelHelper.readEnum( parcel, TerminalOperator.class );
        this.mTerminalOutputCapability = iM3ParcelHelper.readEnum( parcel, TerminalOutputCapability.class );
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        // This write order is the contract with the Parcel constructor, so a new field must be
        // appended at the same position in both methods.
        iM3ParcelHelper.writeEnum( dest, mCardDataOutputCapability );
        iM3ParcelHelper.writeBoolean( dest, mCardRetentionCapability );
        iM3ParcelHelper.writeEnum( dest, mCardholderAuthenticationCapability );
        iM3ParcelHelper.writeEnum( dest, mPINMaxCharacters );
        iM3ParcelHelper.writeEnum( dest, mTerminalOperator );
        iM3ParcelHelper.writeEnum( dest, mTerminalOutputCapability );
    }

    public CardDataOutputCapability getCardDataOutputCapability() {
        return mCardDataOutputCapability;
    }

    public void setCardDataOutputCapability(CardDataOutputCapability mCardDataOutputCapability) {
        this.mCardDataOutputCapability = mCardDataOutputCapability;
    }

    public PINMaxCharacters getPINMaxCharacters() {
        return mPINMaxCharacters;
    }

    public void setPINMaxCharacters(PINMaxCharacters mPINMaxCharacters) {
        this.mPINMaxCharacters = mPINMaxCharacters;
    }

    public CardholderAuthenticationCapability getCardholderAuthenticationCapability() {
        return mCardholderAuthenticationCapability;
    }

    public void setCardholderAuthenticationCapability(CardholderAuthenticationCapability mCardholderAuthenticationCapability) {
        this.mCardholderAuthenticationCapability = mCardholderAuthenticationCapability;
    }

    /**
     * This boolean getter uses the get prefix rather than is. Gson maps the field itself, so the
     * accessor name does not affect JSON.
     */
    public boolean getCardRetentionCapability() {
        return mCardRetentionCapability;
    }

    public void setCardRetentionCapability(boolean mCardRetentionCapability) {
        this.mCardRetentionCapability = mCardRetentionCapability;
    }

    public TerminalOperator getTerminalOperator() {
        return mTerminalOperator;
    }

    public void setTerminalOperator(TerminalOperator mTerminalOperator) {
        this.mTerminalOperator = mTerminalOperator;
    }

    public TerminalOutputCapability getTerminalOutputCapability() {
        return mTerminalOutputCapability;
    }

    public void setTerminalOutputCapability(TerminalOutputCapability mTerminalOutputCapability) {
        this.mTerminalOutputCapability = mTerminalOutputCapability;
    }

    /**
     * Android uses this static field to recreate instances on the receiving side. createFromParcel
     * delegates to the protected constructor, and newArray only allocates an empty array of the
     * given size.
     */
    public static final Creator<EMVTerminalData> CREATOR = new Creator<EMVTerminalData>() {
        @Override
        public EMVTerminalData createFromParcel(final Parcel parcel) {
            return new EMVTerminalData(parcel);
        }

        @Override
        public EMVTerminalData[] newArray(final int size) {
            return new EMVTerminalData[size];
        }
    };
}
