/*
 * Parcelable refund parameters with the same fields as the pre-authorization request; amount
 * defaults to zero and currency to EUR.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class RefundRequest (
    var deviceId: String = "",
    var paymentApp: String = "",
    var amount: Long = 0,
    var currencyCode: String = "EUR",
    var transactionNumber: String = "",
    var otherData: String = ""
) : Parcelable
