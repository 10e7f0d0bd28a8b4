/*
 * Commercial card classifications in a response, including not-set and unsupported cases, read
 * from JSON by Gson through each constant's annotated name.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum CommercialCardResponse {
	@SerializedName("BusinessCard")
	BUSINESS_CARD,
	@SerializedName("CorporateCard")
	CORPORATE_CARD,
	@SerializedName("NonCommercialCard")
	NON_COMMERCIAL_CARD,
	@SerializedName("NotImplemented")
	NOT_IMPLEMENTED,
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("PurchaseCard")
	PURCHASE_CARD,
	@SerializedName("PurchaseCardDataUnsupported")
	PURCHASE_CARD_DATA_UNSUPPORTED
}
