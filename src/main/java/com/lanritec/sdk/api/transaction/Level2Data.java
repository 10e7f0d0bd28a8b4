/*
 * Groups Level 2 purchase details for a request: base and discount amounts, an order number, a
 * nested Tax and a TaxExempt value. It maps to JSON through @SerializedName and implements
 * Parcelable. writeToParcel writes the two amounts through iM3ParcelHelper, the order number as a
 * string, and the two nested objects with writeParcelable, and the Parcel constructor reverses
 * this in the same order.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Level2Data extends BaseRequestComponent implements Parcelable {
    /**
     * Unlike ItemizedTax and LineItem, this class sets no defaults, so both amounts stay null
     * until set or supplied by JSON.
     */
    @SerializedName("BaseAmount")
    private BigDecimal mBaseAmount;

    @SerializedName( "DiscountAmount" )
    private BigDecimal mDiscountAmount;

    @SerializedName( "OrderNumber" )
    private String mOrderNumber;

    @SerializedName( "Tax" )
    private Tax mTax;

    /**
     * The Java field name differs from its JSON key, TaxExempt. Gson follows the annotation, so
     * renaming the field leaves JSON unchanged.
     */
    @SerializedName( "TaxExempt" )
    private TaxExempt mTaxExemptionState;

    public Level2Data() {
    }

    protected Level2Data( final Parcel parcel )
    {
        mBaseAmount = iM3ParcelHelper.readBigDecimal( parcel );
        mDiscountAmount = iM3ParcelHelper.readBigDecimal( parcel );
        mOrderNumber = parcel.readString();
        // Passing the nested type's class loader lets the Parcel find that type's CREATOR when it
        // rebuilds the object from the class name stored by writeParcelable.
        mTax = parcel.readParcelable( Tax.class.getClassLoader() );
        mTaxExemptionState = parcel.readParcelable( TaxExempt.class.getClassLoader() );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        iM3ParcelHelper.writeBigDecimal( dest, mBaseAmount );
        iM3ParcelHelper.writeBigDecimal( dest, mDiscountAmount );
        dest.writeString( mOrderNumber );
        dest.writeParcelable( mTax, flags );
        dest.writeParcelable( mTaxExemptionState, flags );
    }

    public BigDecimal getBaseAmount() {
        return mBaseAmount;
    }

    public void setBaseAmount(BigDecimal mBaseAmount) {
        this.mBaseAmount = mBaseAmount;
    }

    public BigDecimal getDiscountAmount() {
        return mDiscountAmount;
    }

    public void setDiscountAmount(BigDecimal mDiscountAmount) {
        this.mDiscountAmount = mDiscountAmount;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(String mOrderNumber) {
        this.mOrderNumber = mOrderNumber;
    }

    public Tax getTax() {
        return mTax;
    }

    public void setTax(Tax mTax) {
        this.mTax = mTax;
    }

    public TaxExempt getTaxExemptionState() {
        return mTaxExemptionState;
    }

    public void setTaxExemptionState(TaxExempt mTaxExemptionState) {
        this.mTaxExemptionState = mTaxExemptionState;
    }

    public static final Creator<Level2Data> CREATOR = new Creator<Level2Data>() {
        @Override
        public Level2Data createFromParcel(final Parcel parcel) {
            return new Level2Data(parcel);
        }

        @Override
        public Level2Data[] newArray(final int size) {
            return new Level2Data[size];
        }
    };
}
