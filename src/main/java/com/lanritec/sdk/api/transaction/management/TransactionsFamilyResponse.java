package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TransactionsFamilyResponse extends ApiResponse {

	private TransactionFamilyDetail[] mTransactionFamilyList;

	/**
	 * Get all of the transaction families returned in the response.
	 * @return An array of transaction family details.
	 */

	public TransactionFamilyDetail[] getList() {
		return mTransactionFamilyList;
	}

	/**
	 * The base response is built first, and the family list is parsed only when it succeeded and
	 * has a body. In every other case getList returns null.
	 */
	public static TransactionsFamilyResponse create(ConnectionResponse response) {

		// Generate the base response
		TransactionsFamilyResponse result = ApiResponse.create(
				response,
				TransactionsFamilyResponse.class);


		// Use the LanriTec type adapter
		Gson gson = new GsonBuilder()
		.registerTypeAdapterFactory(new EvoTypeAdapterFactory())
		.create();

		// Pull out the rest of the data
		if (result.isSuccessful() && (response.getBody() != null)) {
			// The body is parsed as a top-level JSON array of TransactionFamilyDetail through
			// EvoTypeAdapterFactory.
			Type arrayType = new TypeToken<TransactionFamilyDetail[]>(){}.getType();
			result.mTransactionFamilyList = gson.fromJson(response.getBody(), arrayType);
		}

		return result;

	}

}
