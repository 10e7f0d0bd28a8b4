/*
 * Outcomes for one checked address field, which AvsResult uses for each of its per-field results.
 * Gson reads and writes them by the annotated names, not the Java constant names.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum AvsInfoResult {
	@SerializedName("BadFormat")
	BAD_FORMAT,
	@SerializedName("IssuerNotCertified")
	ISSUER_NOT_CERTIFIED,
	@SerializedName("Match")
	MATCH,
	@SerializedName("NoMatch")
	NO_MATCH,
	@SerializedName("NoResponseFromCardAssociation")
	NO_RESPONSE_FROM_CARD_ASSOCIATION,
	@SerializedName("NotIncluded")
	NOT_INCLUDED,
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("NotVerified")
	NOT_VERIFIED,
	@SerializedName("UnknownResponseFromCardAssociation")
	UNKNOWN_RESPONSE_FORM_CARD_ASSOCIATION
}
