/*
 * Maps three-letter language codes in JSON to constants through Gson's SerializedName names.
 */
package com.lanritec.sdk.api.merchant;

import com.google.gson.annotations.SerializedName;

public enum IsoLanguageCodeA3
{
	@SerializedName("ENG") ENGLISH,
	@SerializedName("FRE") FRENCH_1,
	@SerializedName("FRA") FRENCH_2,
	@SerializedName("SPA") SPANISH
}
