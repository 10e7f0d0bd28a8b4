/*
 * Parcelable pre-authorization parameters that can travel between Android components; every field
 * has a default, with currency set to EUR and amount to zero.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class PreAuthRequest (
   var deviceId: String = "",
   var paymentApp: String = "",
   var amount: Long = 0,
   var currencyCode: String = "EUR",
   var transactionNumber: String = "",
   var otherData: String = ""
) : Parcelable
