/*
 * Serves the customer table tm_Clientes: it counts the table, reads it in pages or by code,
 * proposes the next numeric code, and creates or updates customers. Reads turn each row into a
 * Customer through generateData, and writes turn a Customer into column values through
 * getContentValuesFromJson. When the cloud setup link is alive, a write first goes through
 * doMagicOnCloud, which fetches price levels, then discounts, then commits the customer to the
 * cloud. The local insert or update happens only after that cloud success. Write results come back
 * through ICustomerOperation callbacks rather than return values.
 */
package com.selvorix.pos.server.data

import android.content.ContentValues
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetCustomerByCode
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDiscounts
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateCustomerCommit
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulUpdateCustomerCommit
import com.selvorix.cloud.commons.structs.setup.cCustomer
import com.selvorix.cloud.commons.structs.setup.cDiscount
import com.selvorix.cloud.commons.structs.setup.cPriceLevel
import com.selvorix.pos.commons.syncro.structs.Customer
import com.selvorix.pos.commons.syncro.structs.NextCode
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import java.text.DecimalFormat

/**
 * Holds no state of its own; every member sits in the companion object, so callers use
 * Customers.getList and the others without an instance.
 */
class Customers {
    companion object {
        /**
         * Page size of 200 rows; getList takes its own pageSize argument, which shadows this
         * constant inside that method.
         */
        const val pageSize = 200

        /**
         * Returns the row count as text inside a SimpleResult. The query names COUNT(*) as count
         * so the cursor can read it by that name after moving to its single row.
         */
        fun getCount(terminal: String?): SimpleResult {
            val ds = fpGenericDataSource(null)
            ds.connectionId = "main"
            ds.query = "SELECT COUNT(*) as count FROM tm_Clientes"
            ds.activateDataConnection(false)
            ds.getCursor().moveToFirst()
            val count = ds.cursor.getInt("count")
            // The count is copied out before the data source is closed and destroyed, the same
            // order every read method here follows.
            ds.closeDataConnection()
            ds.destroy()
            return SimpleResult(count.toString())
        }

        /**
         * Returns one page of customers, with pages counted from zero. For example, page 2 with
         * pageSize 200 gives LIMIT 200 OFFSET 400, which is rows 401 to 600. A page past the end
         * gives an empty array because the loop ends at once.
         */
        fun getList(terminal: String?, page: Int, pageSize: Int): Array<Customer> {
            val result = ArrayList<Customer>()
            val ds = fpGenericDataSource(null)
            ds.connectionId = "main"
            ds.query = "SELECT * FROM tm_Clientes LIMIT $pageSize OFFSET ${page * pageSize}"
            ds.activateDataConnection(false)
            ds.getCursor().moveToFirst()
            // Walks from the first row until the cursor is after the last one, turning each row
            // into a Customer.
            while (!ds.cursor.cursor.isAfterLast) {
                result.add(generateData(ds.cursor))
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()
            return result.toTypedArray()
        }

        /**
         * Looks up one customer by exact code and returns null when no row matches.
         */
        fun getElement(terminal: String?, element: String?): Customer? {
            var result: Customer? = null
            val ds = fpGenericDataSource(null)
            ds.connectionId = "main"
            // Single quotes in the code are doubled before it goes into the SQL literal, so O'Neil
            // is sent as 'O''Neil' and matches the stored text.
            ds.query = "SELECT * FROM tm_Clientes where Codigo = '${element?.replace("'", "''")}'"
            ds.activateDataConnection(false)
            // The count check keeps generateData from reading an empty cursor; when several rows
            // match, only the first is used.
            if (ds.getCursor().count > 0) {
                ds.cursor.moveToFirst()
                result = generateData(ds.cursor)
            }
            ds.closeDataConnection()
            ds.destroy()
            return result
        }

        /**
         * Copies 18 columns by name into a Customer, each one read as a string. Recargo, which
         * every write sets, is not read back.
         */
        private fun generateData(cur: pCursor): Customer {
            return Customer().apply {
                code = cur.getString("Codigo")
                cName = cur.getString("Nombre")
                status = cur.getString("Estado")
                address = cur.getString("Direccion")
                city = cur.getString("Poblacion")
                zip = cur.getString("CPostal")
                state = cur.getString("Provincia")
                cardID = cur.getString("NIF")
                cardID2 = cur.getString("NIF2")
                email = cur.getString("Email")
                phone = cur.getString("Telefono")
                idRate = cur.getString("Tarifa")
                discount = cur.getString("Descuento")
                cardCode = cur.getString("CodigoTarjeta")
                detail = cur.getString("Observaciones")
                printTicket = cur.getString("PrintTicket")
                sendMail = cur.getString("SendEmail")
                taxKind = cur.getString("TipoImpuesto")
            }
        }
        /**
         * Wraps the next proposed code in a NextCode for callers that expect an object instead of
         * a bare string.
         */
        fun getNextCustomerEncapsulated(): NextCode {

            return NextCode().apply {
                value = getNextCustomer()
            }
        }
        /**
         * Reads every code in the table under the alias NEXT and formats the proposal with the
         * pattern #, which prints a whole number with no grouping or decimals, so 124.0 becomes
         * 124.
         */
        fun getNextCustomer(): String {
            val ds = fpGenericDataSource(null)
            ds.connectionId = "main"
            ds.query = "select Codigo \"NEXT\" from tm_Clientes"
            ds.activateDataConnection(false)
            val next = getNextCustomerCode(ds.getCursor(), "NEXT")
            ds.closeDataConnection()
            ds.destroy()
            return DecimalFormat("#", psCommon.posDecimalFormatSymbols).format(next)
        }

        // Highest numeric part of the existing codes plus one
        private fun getNextCustomerCode(cursor: pCursor?, campo: String): Double {
            // A null cursor yields 1.0, the same result as an empty table.
            if (cursor == null)
                return 1.0
            else {
                // Starts at zero, so codes with no digits never raise the result, and a table
                // without numeric codes gives 1.
                var ultimoCodigo = 0.0;
                cursor.cursor.moveToFirst()
                while (!cursor.cursor.isAfterLast) {
                    val actValor = cursor.cursor.getString(cursor.cursor.getColumnIndex(campo))
                    if (pBasics.isNotNullAndEmpty(actValor)) {
                        // Removes every run of non-digits and joins what is left: C0042 gives
                        // 0042, and B12X3 gives 123, not 12 or 3.
                        val actValorSinLetras = actValor.replace("\\D+".toRegex(), "")
                        // A code made only of letters leaves an empty string and is skipped rather
                        // than parsed.
                        if (pBasics.isNotNullAndEmpty(actValorSinLetras)) {
                            // Parsed as a Double, so leading zeros drop out and 0042 counts as 42.
                            val actValorNumerico = actValorSinLetras.toDouble()
                            if (actValorNumerico > ultimoCodigo) {
                                ultimoCodigo = actValorNumerico
                            }
                        }
                    }
                    cursor.cursor.moveToNext()
                }
                // Example: the codes C0042, B12X3 and ABC give a maximum of 123 and a result of
                // 124.0.
                return ultimoCodigo + 1
            }
        }

        /**
         * Picks the cloud call in doMagicOnCloud: Insert creates the customer, while Edit fetches
         * it by code and then updates it.
         */
        private enum class OperationKind {
            Insert, Edit
        }
        class CustomerOperationData {
            var operationResult: OperationResult? = null
            var newCodeProposal: String? = null
        }

        /**
         * Success and Failure end a write. NewCodeProposal only arises from a cloud create that
         * answered with error 100 and code 127, and it carries the code the cloud suggests
         * instead.
         */
        enum class OperationResult { Success, Failure, NewCodeProposal  }
        /**
         * Callback for createCustomer and updateCustomer; newCodeProposal is only passed along
         * with NewCodeProposal.
         */
        interface ICustomerOperation {
            fun completed(operationResult: OperationResult, newCodeProposal: String? = null)
        }

        /**
         * With the setup link alive, the customer goes to the cloud first and is inserted locally
         * only after a cloud success. A cloud failure or a code proposal leaves the local table
         * unchanged. Without the link, the customer is inserted locally at once.
         */
        fun createCustomer(customer: Customer, callback: ICustomerOperation) {
            if (cCloudCommon.isSetupLinkAlive()) {
                // These values feed only the cloud call; the local insert builds a fresh set from
                // the same Customer.
                val newValues: ContentValues = getContentValuesFromJson(customer)
                    doMagicOnCloud(newValues, OperationKind.Insert, object : IMagicOnCloud{
                        override fun completed(operationResult: OperationResult, newCodeProposal: String?) {
                            when (operationResult) {
                                OperationResult.Success -> {
                                    val ds = fpGenericDataSource(null)
                                    ds.connectionId = "main"
                                    if (ds.insert("tm_Clientes", getContentValuesFromJson(customer))) {
                                        callback.completed(OperationResult.Success)
                                    } else {
                                        callback.completed(OperationResult.Failure)
                                    }
                                }
                                OperationResult.Failure -> callback.completed(OperationResult.Failure)
                                // The proposed code goes back to the caller, and nothing is stored
                                // locally in this case.
                                OperationResult.NewCodeProposal -> callback.completed(OperationResult.NewCodeProposal, newCodeProposal)
                            }
                        }
                    })
            } else {
                val ds = fpGenericDataSource(null)
                ds.connectionId = "main"
                // The offline path reports Success or Failure straight from the local insert and
                // never reports NewCodeProposal.
                if (ds.insert("tm_Clientes", getContentValuesFromJson(customer))) {
                    callback.completed(OperationResult.Success)
                } else {
                    callback.completed(OperationResult.Failure)
                }
            }
        }

        /**
         * customerCode is the code the row had before the edit. The local update matches on it, so
         * the Customer may carry a new code.
         */
        fun updateCustomer(customerCode: String?, customer: Customer, callback: ICustomerOperation) {
            if (cCloudCommon.isSetupLinkAlive()) {
                val newValues: ContentValues = getContentValuesFromJson(customer)
                // CodigoAnterior exists only in the cloud values, where doMagicOnCloud uses it to
                // find the cloud record.
                newValues.put("CodigoAnterior", customerCode)
                    doMagicOnCloud(newValues, OperationKind.Edit, object: IMagicOnCloud{
                        override fun completed(operationResult: OperationResult, newCodeProposal: String?) {
                            when (operationResult) {
                                OperationResult.Success -> {
                                    val ds = fpGenericDataSource(null)
                                    ds.connectionId =
                                        "main"
                                    // Updates the row found by the old code, passed as a bound
                                    // argument. A fresh ContentValues is built here, so
                                    // CodigoAnterior is not written to the table.
                                    val ok = ds.modify(
                                        "tm_Clientes",
                                        getContentValuesFromJson(customer),
                                        "Codigo=?",
                                        arrayOf(customerCode)
                                    )
                                    if (ok)
                                        callback.completed(OperationResult.Success)
                                    else
                                        callback.completed(OperationResult.Failure)
                                }
                                OperationResult.Failure -> callback.completed(OperationResult.Failure)
                                // A code proposal during an edit is reported to the caller as
                                // plain Failure.
                                OperationResult.NewCodeProposal -> callback.completed(OperationResult.Failure)
                            }
                        }
                    })
            } else {
                val ds = fpGenericDataSource(null)
                ds.connectionId =
                    "main"
                // Same local update as after a cloud success, used when the setup link is not
                // alive.
                val ok = ds.modify(
                    "tm_Clientes",
                    getContentValuesFromJson(customer),
                    "Codigo=?",
                    arrayOf(customerCode)
                )
                if (ok)
                    callback.completed(OperationResult.Success)
                else
                    callback.completed(OperationResult.Failure)
            }
        }

        /**
         * Builds the column values used for the local insert, the local update and the cloud
         * mapping. Recargo is always written as N, whatever the Customer holds.
         */
        private fun getContentValuesFromJson(customer: Customer): ContentValues {
            val values = ContentValues()
            values.put("Codigo", customer.code)
            values.put("Nombre", customer.cName)
            values.put("Estado", customer.status)
            values.put("Direccion", customer.address)
            values.put("Poblacion", customer.city)
            values.put("CPostal", customer.zip)
            values.put("Provincia", customer.state)
            values.put("NIF", customer.cardID)
            values.put("NIF2", customer.cardID2)
            values.put("Email", customer.email)
            values.put("Telefono", customer.phone)
            values.put("Tarifa", customer.idRate)
            values.put("Descuento", customer.discount)
            values.put("CodigoTarjeta", customer.cardCode)
            values.put("Observaciones", customer.detail)
            values.put("PrintTicket", customer.printTicket)
            values.put("SendEmail", customer.sendMail)
            values.put("TipoImpuesto", customer.taxKind)
            values.put("Recargo", "N")
            return values
        }

        /**
         * Internal counterpart of ICustomerOperation that carries the result of the cloud chain
         * back to createCustomer or updateCustomer.
         */
        private interface IMagicOnCloud {
            fun completed(operationResult: OperationResult, newCodeProposal: String? = null)
        }
        // Resolves the cloud price level and discount ids, then creates or updates the customer in the cloud
        private fun doMagicOnCloud(newValues: ContentValues, operationKind: OperationKind, callback: IMagicOnCloud) {
            // The nested callbacks capture these and fill them as the price level and discount
            // lists arrive. They stay null when no code matches, and the cloud customer is then
            // sent without those ids.
            var priceLevelId: String? = null
            var discountId: String? = null
            // Each request starts the next one from its onFinished, so the steps run strictly in
            // order: price levels, discounts, then create, or fetch and update. Any unsuccessful
            // step reports Failure once and stops the chain.
            cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany()).setRequestCallback(object:
                cRestfulBase.RequestCallback {
                override fun onStep(step: String) {

                }
                override fun onFinished(self: Any, status: cRestfulBase.RequestResultStatus, result: Any) {
                    if (status==cRestfulBase.RequestResultStatus.Successful) {
                        val cloudPriceLevels : Array<cPriceLevel> = result as Array<cPriceLevel>
                        for (priceLevel in cloudPriceLevels)
                            // Compares the local Tarifa code with each level's code. The loop does
                            // not stop at a match, so when codes repeat, the last match wins.
                            if (pBasics.isEquals(priceLevel.code, newValues.getAsString("Tarifa"))) priceLevelId = priceLevel.id
                        cRestfulGetDiscounts(cCloudCommon.getSelectedCompany()).setRequestCallback(object:
                            cRestfulBase.RequestCallback {
                            override fun onStep(step: String) {

                            }
                            override fun onFinished(self: Any, status: cRestfulBase.RequestResultStatus, result: Any) {
                                if (status==cRestfulBase.RequestResultStatus.Successful) {
                                    val cloudDiscounts : Array<cDiscount> = result as Array<cDiscount>
                                    for (discount in cloudDiscounts)
                                        // Same matching, this time of the Descuento code against
                                        // the discount list.
                                        if (pBasics.isEquals(discount.code, newValues.getAsString("Descuento"))) discountId = discount.id
                                    // Built only once both lookups are done, because the cloud
                                    // customer carries the resolved ids rather than the local
                                    // codes.
                                    val customer: cCustomer = getJsonFromRow(newValues, priceLevelId, discountId)
                                    if (operationKind== OperationKind.Insert) {
                                        val restful = cRestfulCreateCustomerCommit(customer, cCloudCommon.getSelectedStore())
                                        restful.setRequestCallback(object : cRestfulBase.RequestCallback {
                                            override fun onStep(step: String) {
                                            }

                                            override fun onFinished(self: Any, status: cRestfulBase.RequestResultStatus, result: Any?) {
                                                if (status==cRestfulBase.RequestResultStatus.Successful)
                                                    callback.completed(OperationResult.Success)
                                                else {
                                                    if (result!=null && result is String) {
                                                        val err = cRestfulCreateCustomerCommit.getError(result)
                                                        if (err!=null) {
                                                            // Only this error and code pair becomes a code
                                                            // proposal. Any other error, an error body that
                                                            // getError cannot read, a missing proposal or a
                                                            // non-string result ends in Failure.
                                                            if (err.error==100 && err.code==127) {
                                                                val errProp = cRestfulCreateCustomerCommit.getErrorCodeProposal(err.extra)
                                                                if (errProp!=null) {
                                                                    callback.completed(OperationResult.NewCodeProposal, errProp.proposal)
                                                                } else {
                                                                    callback.completed(OperationResult.Failure)
                                                                }
                                                            } else {
                                                                callback.completed(OperationResult.Failure)
                                                            }
                                                        }  else {
                                                            callback.completed(OperationResult.Failure)
                                                        }
                                                    } else {
                                                        callback.completed(OperationResult.Failure)
                                                    }
                                                }
                                            }
                                        })
                                        // run sends the create request; its result is handled by
                                        // the callback set above.
                                        restful.run()
                                    }
                                    if (operationKind== OperationKind.Edit) {
                                        // The update needs the cloud's own id, so the customer is
                                        // fetched by code first. It is looked up by the code the
                                        // row had before the edit, falling back to the code in the
                                        // new values when that is not known.
                                        val getRest = cRestfulGetCustomerByCode(cCloudCommon.getSelectedCompany(), newValues.getAsString("CodigoAnterior") ?: customer.code)
                                        getRest.setRequestCallback(object:cRestfulBase.RequestCallback {
                                            override fun onStep(step: String) {
                                            }
                                            override fun onFinished(self: Any, status: cRestfulBase.RequestResultStatus, result: Any?) {
                                                if (status==cRestfulBase.RequestResultStatus.Successful) {
                                                    // Only the id is taken from the fetched record;
                                                    // every other field sent comes from the new local
                                                    // values.
                                                    customer.id = (result as cCustomer).id
                                                    val updateRest = cRestfulUpdateCustomerCommit(customer, cCloudCommon.getSelectedStore())
                                                    updateRest.setRequestCallback(object:cRestfulBase.RequestCallback {
                                                        override fun onStep(step: String) {
                                                        }
                                                        override fun onFinished(self: Any, status: cRestfulBase.RequestResultStatus, result: Any?) {
                                                            if (status==cRestfulBase.RequestResultStatus.Successful)
                                                                callback.completed(OperationResult.Success)
                                                            else
                                                                callback.completed(OperationResult.Failure)
                                                        }
                                                    })
                                                    updateRest.run()
                                                } else {
                                                    // If the fetch is not successful, no update is sent
                                                    // and the caller gets Failure.
                                                    callback.completed(OperationResult.Failure)
                                                }
                                            }
                                        })
                                        getRest.run()
                                    }
                                } else {
                                    callback.completed(OperationResult.Failure)
                                }
                            }
                        }).run()
                    } else {
                        callback.completed(OperationResult.Failure)
                    }
                }
            }).run()
        }

        /**
         * Maps column values to the cloud customer. The company comes from the selected company,
         * and Tarifa and Descuento are replaced by the resolved cloud ids. Recargo and
         * CodigoAnterior are not copied. The id is left unset here, and only the Edit path fills
         * it in.
         */
        private fun getJsonFromRow(row: ContentValues, priceLevelId: String?, discountId: String?): cCustomer {
            val customer = cCustomer()
            customer.code = row.getAsString("Codigo")
            customer.idCompany = cCloudCommon.getSelectedCompany()
            customer.cName = row.getAsString("Nombre")
            customer.status = row.getAsString("Estado")
            customer.address = row.getAsString("Direccion")
            customer.city = row.getAsString("Poblacion")
            customer.zip = row.getAsString("CPostal")
            customer.state = row.getAsString("Provincia")
            customer.cardID = row.getAsString("NIF")
            customer.cardID2 = row.getAsString("NIF2")
            customer.email = row.getAsString("Email")
            customer.phone = row.getAsString("Telefono")
            customer.idRate = priceLevelId
            customer.discount = discountId
            customer.cardCode = row.getAsString("CodigoTarjeta")
            customer.detail = row.getAsString("Observaciones")
            customer.printTicket = row.getAsString("PrintTicket")
            customer.sendMail = row.getAsString("SendEmail")
            customer.taxKind = row.getAsString("TipoImpuesto")
            return customer
        }

    }
}
