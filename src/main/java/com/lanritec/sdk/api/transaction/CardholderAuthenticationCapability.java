/*
 * Ways a terminal can authenticate a cardholder, from PIN to biometrics, each serialized by Gson
 * as its annotated string.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum CardholderAuthenticationCapability {
	@SerializedName("NotSet")
	NOTSET,
	@SerializedName("NoEAuth")    
	NOEAUTH,
	@SerializedName("PIN")    
	PIN,
	@SerializedName("ESigAnalysis")    
	ESIGANALYSIS,
	@SerializedName("Biometrics")    
	BIOMETRICS,
	@SerializedName("Biographic")    
	BIOGRAPHIC,
	@SerializedName("EAuthInop")
	EAUTHINOP
}
