/*
 * Holds six nullable EMV card values as mutable properties.
 */
package com.alnolix.larpaymentapi.transaction.data

data class EmvData(
    var atc: Int?,
    var aid: String?,
    var cvmResult: String?,
    var panSequenceNumber: Int?,
    var tsi: String?,
    var tvr: String?
)
