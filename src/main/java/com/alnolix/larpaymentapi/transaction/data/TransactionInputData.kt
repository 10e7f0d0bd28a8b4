/*
 * Describes a request that Transaction.start turns into JSON; only transactionType must be given,
 * and every other field defaults to null or false.
 */
package com.alnolix.larpaymentapi.transaction.data

import com.alnolix.larpaymentapi.transaction.constants.CardTypes
import com.alnolix.larpaymentapi.transaction.constants.TransactionTypes
import java.math.BigDecimal

data class TransactionInputData(
    var transactionType: TransactionTypes,
    var amount: BigDecimal? = null,
    var cashBackAmount: BigDecimal? = null,
    var invoiceId: Int? = null,
    var cardType: CardTypes? = null,
    var currency: Int? = null,
    var installments: Int? = null,
    var tipAmount: BigDecimal? = null,
    val devMockHostResponse: Boolean = false
)
