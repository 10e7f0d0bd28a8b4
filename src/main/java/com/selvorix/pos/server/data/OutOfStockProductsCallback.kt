/*
 * Forwards a full out-of-stock check result to an IProductsOperation, translating only the success
 * flag into an OperationResult. principalCode reaches completed exactly as it was received.
 */
package com.selvorix.pos.server.data

import com.selvorix.pos.commons.persistence.cPersistOutOfStock
import java.util.ArrayList

internal class OutOfStockProductsCallback(private val operation: OutOfStock.Companion.IProductsOperation) :
    cPersistOutOfStock.IOutOfStockFullCallback {
    /**
     * completed is called exactly once for each result call, whatever the flags are.
     */
    override fun result(
        success: Boolean,
        principalCode: String?,
        itemsToDisable: ArrayList<String>?,
        itemsToEnable: ArrayList<String>?
    ) {
        // Reports Failure when success is false, and passes both lists on unchanged, null
        // included.
        operation.completed(
            if (success) OutOfStock.Companion.OperationResult.Success else OutOfStock.Companion.OperationResult.Failure,
            principalCode,
            itemsToDisable,
            itemsToEnable
        )
    }
}
