/*
 * Holds default bankcard transaction settings: a currency code, a customer presence and two
 * request enums, carried as JSON through Gson and between Android components as a Parcelable.
 * writeToParcel writes the four fields in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must change together.
 * The public no-argument constructor leaves every field null until the setters run.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.CustomerPresence;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Default bankcard transaction data.
 */
public class BankcardTransactionDataDefaults implements Parcelable {

    @SerializedName("CurrencyCode")
    private String mCurrencyCode;

    /**
     * The JSON key is "CustomerPresent" while the field and accessors say presence; Gson uses only
     * the annotated key.
     */
    @SerializedName("CustomerPresent")
    private CustomerPresence mCustomerPresence;

    @SerializedName("RequestACI")
    private RequestAci mRequestAci;

    @SerializedName("RequestAdvice")
    private RequestAdvice mRequestAdvice;

    /**
     * Android uses CREATOR to rebuild instances from a parcel; createFromParcel hands off to the
     * private constructor.
     */
    public static final Creator<BankcardTransactionDataDefaults> CREATOR =
            new Creator<BankcardTransactionDataDefaults>() {
                @Override
                public BankcardTransactionDataDefaults createFromParcel(Parcel source) {
                    return new BankcardTransactionDataDefaults(source);
                }

                @Override
                public BankcardTransactionDataDefaults[] newArray(int size) {
                    return new BankcardTransactionDataDefaults[size];
                }
            };

    public BankcardTransactionDataDefaults() {
        // Empty Constructor.
    }

    /**
     * Constructor.
     *
     * @param source Source parcel.
     */
    private BankcardTransactionDataDefaults(Parcel source) {
        // Reads must mirror writeToParcel, the string first and then the three enums, because a
        // parcel has no field names and one shifted read misassigns every later value.
        mCurrencyCode = source.readString();

        mCustomerPresence = iM3ParcelHelper.readEnum(source, CustomerPresence.class);

        mRequestAci = iM3ParcelHelper.readEnum(source, RequestAci.class);

        mRequestAdvice = iM3ParcelHelper.readEnum(source, RequestAdvice.class);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so an unset currency code comes back as null after the
        // round trip.
        dest.writeString(mCurrencyCode);

        iM3ParcelHelper.writeEnum(dest, mCustomerPresence);

        iM3ParcelHelper.writeEnum(dest, mRequestAci);

        iM3ParcelHelper.writeEnum(dest, mRequestAdvice);
    }

    /**
     * @return ISO-4217 currency code.
     */
    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    /**
     * Sets currency code.
     *
     * @param currencyCode ISO-4217 currency code.
     */
    public void setCurrencyCode(final String currencyCode) {
        // No check is made here: any string, including null, is stored as given.
        mCurrencyCode = currencyCode;
    }

    /**
     * @return CustomerPresence.
     */
    public CustomerPresence getCustomerPresence() {
        return mCustomerPresence;
    }

    /**
     * Sets CustomerPresence.
     *
     * @param customerPresence CustomerPresence.
     */
    public void setCustomerPresence(CustomerPresence customerPresence) {
        this.mCustomerPresence = customerPresence;
    }

    /**
     * @return RequestAci.
     */
    public RequestAci getRequestAci() {
        return mRequestAci;
    }

    /**
     * Sets RequestAci.
     *
     * @param requestAci RequestAci.
     */
    public void setRequestAci(RequestAci requestAci) {
        this.mRequestAci = requestAci;
    }

    /**
     * @return RequestAdvice.
     */
    public RequestAdvice getRequestAdvice() {
        return mRequestAdvice;
    }

    /**
     * Sets RequestAdvice.
     *
     * @param requestAdvice RequestAdvice.
     */
    public void setRequestAdvice(RequestAdvice requestAdvice) {
        this.mRequestAdvice = requestAdvice;
    }
}
