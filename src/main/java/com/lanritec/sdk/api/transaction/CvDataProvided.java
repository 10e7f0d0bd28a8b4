/*
 * Reasons CV data is or isn't supplied. CardSecurityData holds one, and Gson maps it to annotated
 * JSON strings.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum CvDataProvided {
	@SerializedName("CardholderStatesNotAvailable")
	CARDHOLDER_STATES_NOT_AVAILABLE,
	@SerializedName("DeliberatelyBypass")
	DELIBERATELY_BYPASS,
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("Provided")
	PROVIDED,
	@SerializedName("ValueIllegible")
	VALUE_ILLEGIBLE
}
