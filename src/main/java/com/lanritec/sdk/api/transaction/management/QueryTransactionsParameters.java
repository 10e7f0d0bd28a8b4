/*
 * Collects the filters for a transaction search, sent through Gson under the listed keys and also
 * passed as a Parcelable: value lists, two date ranges, three enum lists and a query type. Gson
 * handles the fields directly, while the parcel path flattens them. Each enum list becomes its
 * size plus an int array of ordinals through getIntegerArrayFromEnumList, and is rebuilt through
 * getEnumListFromIntegerArray against the matching values() array. Amounts travel as strings.
 * Because ordinals are decoded by position, the capture-state, card-type and transaction-state
 * lists must hold CaptureState, CardType and TransactionState constants respectively. Those enums
 * must also keep the same constant order on the writing and reading sides.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.transaction.CaptureState;
import com.lanritec.sdk.api.transaction.CardType;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class QueryTransactionsParameters extends BaseRequestComponent implements Parcelable {

    @SerializedName("Amounts")
    private List<BigDecimal> mAmounts;

    @SerializedName("ApprovalCodes")
    private List<String> mApprovalCodes;

    @SerializedName("BatchIds")
    private List<String> mBatchIds;

    @SerializedName("CaptureDateRange")
    private DateRange mCaptureDateRange;

    @SerializedName("CaptureStates")
    private List<? extends Enum> mCaptureStates;

    @SerializedName("CardTypes")
    private List<? extends Enum> mCardTypes;

    @SerializedName("MerchantProfileIds")
    private List<String> mMerchantProfileIds;

    @SerializedName("OrderNumbers")
    private List<String> mOrderNumbers;

    @SerializedName("queryType")
    private QueryType mQueryType;

    @SerializedName("ServiceIds")
    private List<String> mServiceIds;

    @SerializedName("ServiceKeys")
    private List<String> mServiceKeys;

    @SerializedName("TransactionDateRange")
    private DateRange mTransactionDateRange;

    @SerializedName("TransactionIds")
    private List<String> mTransactionIds;

    @SerializedName("TransactionStates")
    private List<? extends Enum> mTransactionStates;

    public QueryTransactionsParameters() { }

    /**
     * Read order must mirror writeToParcel: date ranges, query type, the three enum ordinal
     * arrays, seven string lists, then amounts.
     */
    private QueryTransactionsParameters(Parcel in) {
        mCaptureDateRange = in.readParcelable(DateRange.class.getClassLoader());
        mTransactionDateRange = in.readParcelable(DateRange.class.getClassLoader());
        mQueryType = iM3ParcelHelper.readEnum(in, QueryType.class);

        // The count written before each array only sizes the buffer. readIntArray then reads the
        // array's own length prefix and throws if it differs, so the two values written in
        // writeToParcel must agree.
        int capStateArrayLen = in.readInt();
        int[] capStateArray = new int[capStateArrayLen];
        in.readIntArray(capStateArray);
        // A stored ordinal outside CaptureState.values() makes the lookup throw
        // ArrayIndexOutOfBoundsException; for example, ordinals [0, 2] become the first and third
        // CaptureState constants.
        mCaptureStates = getEnumListFromIntegerArray(CaptureState.values(), capStateArray);

        int cardTypeArrayLen = in.readInt();
        int[] cardTypeArray = new int[cardTypeArrayLen];
        in.readIntArray(cardTypeArray);
        mCardTypes = getEnumListFromIntegerArray(CardType.values(), cardTypeArray);

        int transStateArrayLen = in.readInt();
        int[] transStateArray = new int[transStateArrayLen];
        in.readIntArray(transStateArray);
        mTransactionStates = getEnumListFromIntegerArray(TransactionState.values(), transStateArray);

        // Lists are created empty before reading because readStringList fills an existing list. A
        // list written as null therefore comes back empty, not null.
        mApprovalCodes = new ArrayList<>();
        mBatchIds = new ArrayList<>();
        mMerchantProfileIds = new ArrayList<>();
        mOrderNumbers = new ArrayList<>();
        mServiceIds = new ArrayList<>();
        mServiceKeys = new ArrayList<>();
        mTransactionIds = new ArrayList<>();

        in.readStringList(mApprovalCodes);
        in.readStringList(mBatchIds);
        in.readStringList(mMerchantProfileIds);
        in.readStringList(mOrderNumbers);
        in.readStringList(mServiceIds);
        in.readStringList(mServiceKeys);
        in.readStringList(mTransactionIds);

        // Amounts are parsed back from their toString form, which keeps scale: "12.50" becomes a
        // BigDecimal of scale 2, equal by equals to the original.
        List<String> stringAmounts = new ArrayList<>();
        in.readStringList(stringAmounts);
        mAmounts = new ArrayList<>();
        for (String stringAmount : stringAmounts) {
            mAmounts.add(new BigDecimal(stringAmount));
        }
    }

    public static final Creator<QueryTransactionsParameters> CREATOR = new Creator<QueryTransactionsParameters>() {
        @Override
        public QueryTransactionsParameters createFromParcel(Parcel in) {
            return new QueryTransactionsParameters(in);
        }

        @Override
        public QueryTransactionsParameters[] newArray(int size) {
            return new QueryTransactionsParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name ahead of the contents, so a null range is read
        // back as null by readParcelable.
        dest.writeParcelable(mCaptureDateRange, 0);

        dest.writeParcelable(mTransactionDateRange, 0);
        iM3ParcelHelper.writeEnum(dest, mQueryType);

        // Writes the element count first so the constructor can allocate an array of the right
        // length. A null list is sent as count 0 plus an empty array and arrives as an empty list.
        dest.writeInt(mCaptureStates == null ? 0 : mCaptureStates.size());
        dest.writeIntArray(getIntegerArrayFromEnumList(mCaptureStates));

        dest.writeInt(mCardTypes == null ? 0 : mCardTypes.size());
        dest.writeIntArray(getIntegerArrayFromEnumList(mCardTypes));

        dest.writeInt(mTransactionStates == null ? 0 : mTransactionStates.size());
        dest.writeIntArray(getIntegerArrayFromEnumList(mTransactionStates));

        dest.writeStringList(mApprovalCodes);
        dest.writeStringList(mBatchIds);
        dest.writeStringList(mMerchantProfileIds);
        dest.writeStringList(mOrderNumbers);
        dest.writeStringList(mServiceIds);
        dest.writeStringList(mServiceKeys);
        dest.writeStringList(mTransactionIds);

        // A null amount list is written as an empty string list, so after a round trip getAmounts
        // returns an empty list rather than null.
        List<String> stringAmounts = new ArrayList<>();
        if (mAmounts != null) {
            for (BigDecimal amount : mAmounts) {
                stringAmounts.add(amount.toString());
            }
        }
        dest.writeStringList(stringAmounts);
    }

    /**
     * Copies each constant's ordinal in list iteration order; for example, a list holding the
     * second and then the first constant of some enum yields [1, 0]. A null or empty list yields a
     * zero-length array, never null.
     */
    public static int[] getIntegerArrayFromEnumList(final List<? extends Enum> list) {
        int size = list == null ? 0 : list.size();
        int[] alarmOrdinalValues = new int[size];
        if (size > 0) {
            int i = 0;
            for (Enum entry : list) {
                alarmOrdinalValues[i] = entry.ordinal();
                i++;
            }
        }
        return alarmOrdinalValues;
    }

    /**
     * Indexes enumEntries by each stored ordinal, preserving array order and duplicates; a null or
     * empty array gives an empty list. The result is always a new mutable ArrayList typed as
     * List<Enum>, so callers lose the specific enum type.
     */
    public static List<Enum> getEnumListFromIntegerArray(Enum[] enumEntries, int[] integerArray) {
        List<Enum> enumList = new ArrayList<>();

        if (integerArray != null && integerArray.length > 0) {
            for (int i = 0; i < integerArray.length; ++i) {
                enumList.add(enumEntries[integerArray[i]]);
            }
        }
        return enumList;
    }

    /**
     * Getters return the stored lists themselves, so edits made through them change what is later
     * serialized or parcelled.
     */
    public List<BigDecimal> getAmounts() {
        return mAmounts;
    }

    public void setAmounts(List<BigDecimal> mAmounts) {
        this.mAmounts = mAmounts;
    }

    public List<String> getApprovalCodes() {
        return mApprovalCodes;
    }

    public void setApprovalCodes(List<String> mApprovalCodes) {
        this.mApprovalCodes = mApprovalCodes;
    }

    public List<String> getBatchIds() {
        return mBatchIds;
    }

    public void setBatchIds(List<String> mBatchIds) {
        this.mBatchIds = mBatchIds;
    }

    public List<String> getMerchantProfileIds() {
        return mMerchantProfileIds;
    }

    public void setMerchantProfileIds(List<String> mMerchantProfileIds) {
        this.mMerchantProfileIds = mMerchantProfileIds;
    }

    public List<String> getOrderNumbers() {
        return mOrderNumbers;
    }

    public void setOrderNumbers(List<String> mOrderNumbers) {
        this.mOrderNumbers = mOrderNumbers;
    }

    public List<? extends Enum> getCaptureStates() {
        return mCaptureStates;
    }

    /**
     * Accepts a list of any enum type, but after a parcel round trip the ordinals are always
     * decoded as CaptureState constants.
     */
    public void setCaptureStates(List<? extends Enum> mCaptureState) {
        this.mCaptureStates = mCaptureState;
    }

    public List<? extends Enum> getCardTypes() {
        return mCardTypes;
    }

    public void setCardTypes(List<? extends Enum> mCardTypes) {
        this.mCardTypes = mCardTypes;
    }

    public List<String> getServiceIds() {
        return mServiceIds;
    }

    public void setServiceIds(List<String> mServiceIds) {
        this.mServiceIds = mServiceIds;
    }

    public List<String> getServiceKeys() {
        return mServiceKeys;
    }

    public void setServiceKeys(List<String> mServiceKeys) {
        this.mServiceKeys = mServiceKeys;
    }

    public QueryType getQueryType() {
        return mQueryType;
    }

    public void setQueryType(QueryType mQueryType) {
        this.mQueryType = mQueryType;
    }

    public DateRange getCaptureDateRange() {
        return mCaptureDateRange;
    }

    public void setCaptureDateRange(DateRange mCaptureDateRange) {
        this.mCaptureDateRange = mCaptureDateRange;
    }

    public DateRange getTransactionDateRange() {
        return mTransactionDateRange;
    }

    public void setTransactionDateRange(DateRange mTransactionDateRange) {
        this.mTransactionDateRange = mTransactionDateRange;
    }

    public List<? extends Enum> getTransactionStates() {
        return mTransactionStates;
    }

    public void setTransactionStates(List<? extends Enum> mTransactionStates) {
        this.mTransactionStates = mTransactionStates;
    }

    public List<String> getTransactionIds() {
        return mTransactionIds;
    }

    public void setTransactionIds(List<String> mTransactionIds) {
        this.mTransactionIds = mTransactionIds;
    }
}
