/*
 * Methods used to identify a cardholder, such as PIN or manual, each mapped by Gson to its
 * annotated JSON string.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum CardholderIdType {
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("NoEAuth")
	NO_E_Auth,
	@SerializedName("Biographic")
	BIOGRAPHIC,
	@SerializedName("Biometrics")
	BIOMETRICS,
	@SerializedName("Manual")
	MANUAL,
	@SerializedName("DigitalSig")
	DIGITAL_SIG,
	@SerializedName("PIN")
	PIN
}
