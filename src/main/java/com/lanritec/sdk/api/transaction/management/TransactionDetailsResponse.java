/*
 * Builds the result of a transaction-details query from a connection response: the shared
 * ApiResponse parsing runs first, and only on success is the body read as an array of
 * TransactionDetail.
 */
package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TransactionDetailsResponse extends ApiResponse {

    private TransactionDetail[] mTransactionDetailsList;

    public TransactionDetail[] getList() {
        return mTransactionDetailsList;
    }

    public static TransactionDetailsResponse create(ConnectionResponse connectionResponse) {
        TransactionDetailsResponse response = create(connectionResponse, TransactionDetailsResponse.class);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new EvoTypeAdapterFactory()).create();

        // On a failed response or a null body, the list stays null, so callers must check for
        // null.
        if (response.isSuccessful() && connectionResponse.getBody() != null) {
            Type transactionDetailsType = new TypeToken<TransactionDetail[]>() {}.getType();

            // Parses the body as a JSON array with a Gson that has EvoTypeAdapterFactory
            // registered.
            response.mTransactionDetailsList = gson.fromJson(connectionResponse.getBody(), transactionDetailsType);
        }

        return response;
    }
}
