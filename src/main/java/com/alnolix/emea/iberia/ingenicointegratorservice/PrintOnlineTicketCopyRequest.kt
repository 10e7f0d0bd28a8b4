/*
 * Parcelable holder of the device, payment app and transaction number, each defaulting to an empty
 * string.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class PrintOnlineTicketCopyRequest (
   var deviceId: String = "",
   var paymentApp: String = "",
   var transactionNumber: String = ""
) : Parcelable
