/*
 * Account kinds, each read and written by Gson under its annotated JSON name.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum AccountType {
	@SerializedName("CheckingAccount")
	CHECKING_ACCOUNT,
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("SavingsAccount")
	SAVINGS_ACCOUNT
}
