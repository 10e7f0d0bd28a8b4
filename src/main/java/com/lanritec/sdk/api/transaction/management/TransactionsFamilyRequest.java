/*
 * Holds the paging and query parameters for a transaction-family query and turns them into a JSON
 * request body. Callers set both parameter objects through the setters and then call getBody,
 * which serializes this object with a Gson obtained from JsonOrderHelper for the
 * transactions-family query type; the JSON keys come from the SerializedName annotations.
 */
package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TransactionsFamilyRequest extends BaseRequestComponent
{
    @SerializedName("PagingParameters")
    private PagingParameters mPagingParameters;
    
    @SerializedName("QueryTransactionsParameters")
    private QueryTransactionsParameters mQueryTransactionParameters;

    /**
     * Gets the paging parameters
     * 
     * @return the paging parameters
     */
    public PagingParameters getPagingParameters()
    {
        return mPagingParameters;
    }

    /**
     * Sets the paging parameters
     * 
     * @param pagingParameters
     */
    public void setPagingParameters(PagingParameters pagingParameters)
    {
        this.mPagingParameters = pagingParameters;
    }

    /**
     * Gets the query transaction parameters
     * 
     * @return query transactions parameters
     */
    public QueryTransactionsParameters getQueryTransactionParameters()
    {
        return mQueryTransactionParameters;
    }

    /**
     * Sets the query transaction parameters
     * 
     * @param queryTransactionParameters
     */
    public void setQueryTransactionParameters(QueryTransactionsParameters queryTransactionParameters)
    {
        this.mQueryTransactionParameters = queryTransactionParameters;
    }
    
    /**
     * The body is built anew on each call, so it reflects whatever parameters are set at that
     * moment.
     */
    public String getBody()
    {
        // The serializer is picked by request type, so reusing this pattern for another request
        // needs that request's own RequestType value.
        Gson gson = JsonOrderHelper
                .getOrderedGsonSerializer(JsonOrderHelper.getCustomTypesForSerialization(JsonOrderHelper.RequestType.TRANSACTIONS_FAMILY_QUERY));
        return gson.toJson(this);
    }
}
