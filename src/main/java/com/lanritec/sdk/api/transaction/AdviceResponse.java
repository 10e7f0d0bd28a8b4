/*
 * Advice codes from a response, each tied by its Gson name to a fixed JSON string, so renaming a
 * constant keeps the wire value.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum AdviceResponse {
	@SerializedName("DoNotHonor")
	DO_NOT_HONOR,
	@SerializedName("DoNotTryAgainLater")
	DO_NOT_TRY_AGAIN_LATER,
	@SerializedName("NewAccountInfoAvailable")
	NEW_ACCOUNT_INFO,
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("TryAgainLater")
	TRY_AGAIN_LATER,
	@SerializedName("Unsupported")
	UNSUPPORTED
}
