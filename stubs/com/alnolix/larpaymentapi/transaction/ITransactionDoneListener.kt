// Stand-in for the Ingenico LAR payment API listener (com.alnolix.larpaymentapi, partly present here): Kotlin,
// because the code calls it with the named argument transactionResult.
package com.alnolix.larpaymentapi.transaction

import com.alnolix.larpaymentapi.transaction.data.TransactionResult

/** Told the result of a transaction. */
interface ITransactionDoneListener {
    fun onTransactionDone(transactionResult: TransactionResult?)
}
