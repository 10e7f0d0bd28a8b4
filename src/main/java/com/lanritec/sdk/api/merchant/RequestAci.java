/*
 * Lists the values of a request ACI setting, each constant bound by SerializedName to the exact
 * string Gson reads and writes in JSON.
 */
package com.lanritec.sdk.api.merchant;

import com.google.gson.annotations.SerializedName;

public enum RequestAci
{
	@SerializedName("CPSMeritCapableIncAuth")
	CPS_MERIT_CAPABLE_INCLUDING_AUTH,
	@SerializedName("IsCPSMeritCapable")
	IS_CPS_MERIT_CAPABLE,
	@SerializedName("NotCPSMeritCapable")
	NOT_CPS_MERIT_CAPABLE,
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("PremierCustomer")
	PREMIER_CUSTOMER,
	@SerializedName("RecurringInstallment")
	RECURRING_INSTALLMENT
}
