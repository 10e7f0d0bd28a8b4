/*
 * Holds the transaction-details query a caller fills in through setters: the query filters,
 * paging, detail format and the related-transactions flag. getBody then turns the whole object
 * into the JSON request body.
 */
package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.annotations.SerializedName;

public class TransactionDetailsRequest extends BaseRequestComponent {
    @SerializedName("QueryTransactionsParameters")
    private QueryTransactionsParameters mQueryTransactionParameters;

    @SerializedName("PagingParameters")
    private PagingParameters mPagingParameters;

    @SerializedName("TransactionDetailFormat")
    private TransactionDetailFormat mQueryTransactionDetailFormat;

    /**
     * Being a primitive, this defaults to false and is never null, so an explicit value is always
     * available to the serializer.
     */
    @SerializedName("IncludeRelated")
    private boolean mIncludeRelated;

    public QueryTransactionsParameters getQueryTransactionParameters() {
        return mQueryTransactionParameters;
    }

    public void setQueryTransactionParameters(
        QueryTransactionsParameters queryTransactionParameters) {
        this.mQueryTransactionParameters = queryTransactionParameters;
    }

    public PagingParameters getPagingParameters() {
        return mPagingParameters;
    }

    public void setPagingParameters(PagingParameters pagingParameters) {
        this.mPagingParameters = pagingParameters;
    }

    public TransactionDetailFormat getQueryTransactionDetailFormat() {
        return mQueryTransactionDetailFormat;
    }

    public void setQueryTransactionDetailFormat(
        TransactionDetailFormat queryTransactionDetailFormat) {
        this.mQueryTransactionDetailFormat = queryTransactionDetailFormat;
    }

    /**
     * Named without a "get" prefix, unlike the other accessors; it returns the flag as set, or
     * false if never set.
     */
    public boolean includeRelated() {
        return mIncludeRelated;
    }

    public void setIncludeRelated(boolean includeRelated) {
        this.mIncludeRelated = includeRelated;
    }

    /**
     * Builds a fresh serializer on every call from JsonOrderHelper, configured with the custom
     * types for TRANSACTION_DETAILS_QUERY, and serializes this object, so setters must be called
     * before this to appear in the body.
     */
    public String getBody() {
        return JsonOrderHelper.getOrderedGsonSerializer(JsonOrderHelper.getCustomTypesForSerialization(JsonOrderHelper.RequestType.TRANSACTION_DETAILS_QUERY)).toJson(this);
    }
}
