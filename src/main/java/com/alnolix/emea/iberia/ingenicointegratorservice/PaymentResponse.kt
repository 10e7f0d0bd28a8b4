/*
 * Parcelable payment outcome where, unlike the request, every field is required and result and
 * status are typed enums, not raw codes.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class PaymentResponse(
    var deviceId: String,
    var transactionType: String,
    var amount: Long,
    var currencyCode: String,
    var transactionNumber: String,
    var result: PaymentResult,
    var status: PaymentStatus,
    var paymentApp: String,
    var additionalData: String,
) : Parcelable
