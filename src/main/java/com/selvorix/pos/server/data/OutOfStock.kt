package com.selvorix.pos.server.data

import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.pos.commons.persistence.cPersistOutOfStock
import java.util.ArrayList

/**
 * Out-of-stock answers of the server: it asks the cloud for the selected company and store, as
 * the terminals without a server do, and hands the result back through the callbacks.
 */
class OutOfStock {

    companion object {

        enum class OperationResult {
            Success,
            Failure
        }

        interface IChangedOperation {
            /**
             * changed defaults to null, so a Failure can be reported without it.
             */
            fun completed(operationResult: OperationResult, changed: Boolean? = null)
        }

        class ChangedOperationData {
            var operationResult: OperationResult? = null
            var changed: Boolean? = null
        }

        interface IProductsOperation {
            fun completed(operationResult: OperationResult, lastSyncDate: String?, productsPos: ArrayList<String>?, productsKiosk: ArrayList<String>?)
        }

        class ProductsOperationData {
            var operationResult: OperationResult? = null
            var lastSyncDate: String? = null
            var productsPos: ArrayList<String>? = null
            var productsKiosk: ArrayList<String>? = null
        }

        fun isChanged(lastSyncDate: String?, callback: IChangedOperation) {
            // Company and store are read at each call, so a change of selection applies to the
            // next request. lastSyncDate goes on as given, null included.
            cPersistOutOfStock.doCheckOOSProductsFromCloud(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), lastSyncDate, OutOfStockChangedCallback(callback))
        }

        /**
         * The cloud answers both lists at once, so the scope does not narrow the request.
         */
        fun getOutOfStockProducts(scope: String?, callback: IProductsOperation) {
            // The result reaches the caller only through the callback, wrapped by
            // OutOfStockProductsCallback, never as a return value.
            cPersistOutOfStock.doGetOOSProductsFullFromCloud(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), OutOfStockProductsCallback(callback))
        }
    }
}
