/*
 * Outcomes of a CV check, from match and no match to cases where the check was not processed or
 * not applicable. Gson reads each by its annotated name.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum CvResult {
	@SerializedName("Invalid")
	INVALID,
	@SerializedName("IssuerNotCertified")
	ISSUER_NOT_CERTIFIED,
	@SerializedName("Match")
	MATCH,
	@SerializedName("NoCodePresent")
	NO_CODE_PRESENT,
	@SerializedName("NoMatch")
	NO_MATCH,
	@SerializedName("NoResponse")
	NO_RESPONSE,
	@SerializedName("NotApplicable")
	NOT_APPLICABLE,
	@SerializedName("NotProcessed")
	NOT_PROCESSED,	
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("ShouldHaveBeenPresent")
	SHOULD_HAVE_BEEN_PRESENT
}
