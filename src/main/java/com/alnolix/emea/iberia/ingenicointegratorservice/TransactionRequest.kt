/*
 * Parcelable group of device, payment app and transaction ID, all defaulting to empty strings.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class TransactionRequest(
    var deviceId: String = "",
    var paymentApp: String = "",
    var transactionId: String = ""
) : Parcelable
