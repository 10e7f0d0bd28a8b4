/*
 * Parcelable payment request where every field has a default, so a no-argument instance is valid
 * with currency EUR.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class PaymentRequest(
    var deviceId: String = "",
    var paymentApp: String = "",
    var amount: Long = 0L,
    var currencyCode: String = "EUR",
    var otherData: String = "",
) : Parcelable
