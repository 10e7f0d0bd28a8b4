/*
 * Output capabilities a terminal can report, mapped to annotated JSON strings.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum CardDataOutputCapability {
	@SerializedName("NotSet")
	NOTSET,
	@SerializedName("None")
	NONE,
	@SerializedName("MSWrite")
	MSWRITE,
	@SerializedName("ICC")
	ICC
}
