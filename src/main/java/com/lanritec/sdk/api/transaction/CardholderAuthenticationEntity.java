/*
 * Parties that may authenticate a cardholder, each read and written by Gson under its annotated
 * name.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum CardholderAuthenticationEntity {
	@SerializedName("NotSet")
	NOTSET,
	@SerializedName("ICC")
	ICC,
	@SerializedName("Term")
	TERM,
	@SerializedName("Agent")
	AGENT,	
	@SerializedName("Merch")
	MERCH,	
	@SerializedName("None")
	NONE
}
