/*
 * Adapts the out-of-stock check callback to an IChangedOperation. It passes Success with the
 * changes flag when the check succeeded, and Failure otherwise.
 */
package com.selvorix.pos.server.data

import com.selvorix.pos.commons.persistence.cPersistOutOfStock

internal class OutOfStockChangedCallback(private val operation: OutOfStock.Companion.IChangedOperation) :
    cPersistOutOfStock.IOutOfStockCheckCallback {
    override fun result(success: Boolean, changes: Boolean) {
        if (success) {
            if (changes) {
                operation.completed(OutOfStock.Companion.OperationResult.Success, true)
            } else {
                operation.completed(OutOfStock.Companion.OperationResult.Success, false)
            }
        } else {
            // On failure the changes flag is ignored and completed receives only the result.
            operation.completed(OutOfStock.Companion.OperationResult.Failure)
        }
    }
}
