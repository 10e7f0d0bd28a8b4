/*
 * Gson maps each constant to and from the JSON string in its SerializedName annotation.
 */
package com.lanritec.sdk.api.merchant;

import com.google.gson.annotations.SerializedName;

public enum RequestAdvice
{
	@SerializedName("Capable")
	CAPABLE,
	@SerializedName("NotCapable")
	NOT_CAPABLE,
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("UNKNOWN")
	UNKNOWN
}
