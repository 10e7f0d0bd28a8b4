/*
 * Customer presence values, mapped by Gson to annotated JSON strings.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum CustomerPresence {
	@SerializedName("Set")
	SET,
	@SerializedName("Present")
	PRESENT,
	@SerializedName("NotSet")
	NOT_SET
}
