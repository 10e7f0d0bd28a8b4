/*
 * Describes one purchased item: amount, discount, quantity and unit price as BigDecimal, a
 * description, two flags for whether discount and tax are already included, and an optional nested
 * Tax. Gson maps it through @SerializedName. As a Parcelable it writes the four decimals, the
 * description, the two flags and the Tax in that order, and the Parcel constructor reads them back
 * the same way. No method derives or checks one value from the others: setting quantity 2 and unit
 * price 5.00 leaves Amount at whatever was stored.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class LineItem extends BaseRequestComponent implements Parcelable {
    /**
     * The four decimals start at BigDecimal.ZERO, so an item from the no-arg constructor, or from
     * Gson JSON that lacks them, holds zero rather than null until a setter changes it.
     */
    @SerializedName( "Amount" )
    private BigDecimal mAmount = BigDecimal.ZERO;

    @SerializedName( "DiscountAmount" )
    private BigDecimal mDiscountAmount = BigDecimal.ZERO;

    @SerializedName( "Quantity" )
    private BigDecimal mQuantity = BigDecimal.ZERO;

    @SerializedName( "UnitPrice" )
    private BigDecimal mUnitPrice = BigDecimal.ZERO;

    /**
     * DiscountIncluded defaults to true, while TaxIncluded, a plain boolean, defaults to false. A
     * JSON payload that omits either key keeps these defaults.
     */
    @SerializedName( "DiscountIncluded" )
    private boolean mIsDiscountIncluded = true;

    @SerializedName( "Description" )
    private String mDescription;

    @SerializedName( "TaxIncluded" )
    private boolean mIsTaxIncluded;

    @SerializedName( "Tax" )
    private Tax mTax;

    public LineItem() {
    }

    /**
     * Description is read before the two booleans even though it is declared after them, because
     * writeToParcel writes it there. Reads must follow the write order, not the field
     * declarations.
     */
    protected LineItem( final Parcel parcel )
    {
        mAmount = iM3ParcelHelper.readBigDecimal( parcel );
        mDiscountAmount = iM3ParcelHelper.readBigDecimal( parcel );
        mQuantity = iM3ParcelHelper.readBigDecimal( parcel );
        mUnitPrice = iM3ParcelHelper.readBigDecimal( parcel );
        mDescription = parcel.readString();
        mIsDiscountIncluded = iM3ParcelHelper.readBoolean( parcel );
        mIsTaxIncluded = iM3ParcelHelper.readBoolean( parcel );
        mTax = parcel.readParcelable( Tax.class.getClassLoader() );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        iM3ParcelHelper.writeBigDecimal( dest, mAmount );
        iM3ParcelHelper.writeBigDecimal( dest, mDiscountAmount );
        iM3ParcelHelper.writeBigDecimal( dest, mQuantity );
        iM3ParcelHelper.writeBigDecimal( dest, mUnitPrice );
        dest.writeString( mDescription );
        iM3ParcelHelper.writeBoolean( dest, mIsDiscountIncluded );
        iM3ParcelHelper.writeBoolean( dest, mIsTaxIncluded );
        dest.writeParcelable( mTax, flags );
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal mAmount) {
        this.mAmount = mAmount;
    }

    public BigDecimal getDiscountAmount() {
        return mDiscountAmount;
    }

    public void setDiscountAmount(BigDecimal mDiscountAmount) {
        this.mDiscountAmount = mDiscountAmount;
    }

    public BigDecimal getQuantity() {
        return mQuantity;
    }

    public void setQuantity(BigDecimal mQuantity) {
        this.mQuantity = mQuantity;
    }

    public BigDecimal getUnitPrice() {
        return mUnitPrice;
    }

    public void setUnitPrice(BigDecimal mUnitPrice) {
        this.mUnitPrice = mUnitPrice;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public boolean isDiscountIncluded() {
        return mIsDiscountIncluded;
    }

    /**
     * This setter is named setIsDiscountIncluded while its getter is isDiscountIncluded. Gson maps
     * the field, so the mismatch affects only Java callers.
     */
    public void setIsDiscountIncluded(boolean mIsDiscountIncluded) {
        this.mIsDiscountIncluded = mIsDiscountIncluded;
    }

    public boolean isTaxIncluded() {
        return mIsTaxIncluded;
    }

    public void setTaxIncluded(boolean mIsTaxIncluded) {
        this.mIsTaxIncluded = mIsTaxIncluded;
    }

    public Tax getTax() {
        return mTax;
    }

    public void setTax(Tax mTax) {
        this.mTax = mTax;
    }

    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(final Parcel parcel) {
            return new LineItem(parcel);
        }

        @Override
        public LineItem[] newArray(final int size) {
            return new LineItem[size];
        }
    };
}
