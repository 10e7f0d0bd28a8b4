/*
 * Serves customer data over Ktor routes: a count, a paged list, the next free code, a lookup by
 * id, creation and update. Each handler calls checkApiKey first, then reads its path parameters
 * and answers 400 with a text message when one is absent. It then passes the parameters to the
 * Customers companion and responds with the result. Create and update turn the callback API of
 * Customers into a suspending call with suspendCoroutine, then map the reported OperationResult
 * onto a SimpleResult. The handlers share no state of their own beyond what Customers holds.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Customer
import com.selvorix.pos.commons.syncro.structs.NextCode
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.data.Customers
import com.selvorix.pos.server.data.Customers.Companion.CustomerOperationData
import com.selvorix.pos.server.data.Customers.Companion.ICustomerOperation
import com.selvorix.pos.server.data.Customers.Companion.OperationResult
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

fun Route.customerRoutes() {
    get("/customerscount/{terminal}") {
        // When checkApiKey returns false, the handler returns at once and sends nothing further
        // from this route.
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }

        val customers: SimpleResult = Customers.getCount(terminal)
        call.respond(customers)
    }

    get("/customers/{terminal}/page/{page}/pagesize/{pagesize}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val page = call.parameters["page"]
        if (page == null) {
            call.respondText("Missing or malformed page", status = HttpStatusCode.BadRequest)
            return@get
        }
        val pageSize = call.parameters["pagesize"]
        if (pageSize == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }

        // page and pageSize are parsed with toInt. A non-numeric value such as "abc" therefore
        // throws NumberFormatException instead of reaching any of the 400 replies above.
        val invoices: Array<Customer> = Customers.getList(terminal, page.toInt(), pageSize.toInt())
        call.respond(invoices)
    }

    get("/customers/nextcode/{terminal}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }

        // The code comes from getNextCustomerEncapsulated alone. terminal only gates the request
        // through the null check above.
        val invoice: NextCode = Customers.getNextCustomerEncapsulated()
        call.respond(invoice)
    }

    get("/customers/{terminal}/{id}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"]
        if (id == null) {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }

        val invoice = Customers.getElement(terminal, id)
        // A null from getElement is answered with status 204 NoContent and a text body.
        if (invoice != null)
            call.respond(invoice)
        else
            call.respondText("id not found", status = HttpStatusCode.NoContent)
    }

    post("/customers") {
        if (!checkApiKey(call)) return@post
        val newInvoice = call.receive<Customer>()
        // The route suspends until createCustomer invokes completed. The callback must run exactly
        // once, because a second resume on the same continuation throws IllegalStateException.
        val response = suspendCoroutine<CustomerOperationData> { cont ->
            Customers.createCustomer(
                newInvoice,
                object : ICustomerOperation {
                    override fun completed(operationResult: OperationResult, code: String?) {
                        val rc = CustomerOperationData()
                        rc.operationResult = operationResult
                        rc.newCodeProposal = code
                        cont.resume(rc)
                    }
                })
        }
        // Success and Failure map to true and false. NewCodeProposal instead builds the
        // SimpleResult from the proposed code string, so the client receives that code rather than
        // a flag.
        val rc : SimpleResult = when (response.operationResult) {
            OperationResult.Success -> SimpleResult(true)
            OperationResult.Failure -> SimpleResult(false)
            OperationResult.NewCodeProposal -> SimpleResult(response.newCodeProposal)
            else -> SimpleResult(false)
        }
        call.respond(rc)
    }
    put("/customers/{code}"){
        if (!checkApiKey(call)) return@put
        val code = call.parameters["code"]
        if (code == null) {
            call.respondText("Missing or malformed customer code", status = HttpStatusCode.BadRequest)
            return@put
        }

        val newCustomer = call.receive<Customer>()
        val response = suspendCoroutine<CustomerOperationData> { cont ->
            Customers.updateCustomer(
                code,
                newCustomer,
                object : ICustomerOperation {
                    // Inside this callback, the parameter code shadows the route's code, so
                    // newCodeProposal takes the value reported by Customers.
                    override fun completed(operationResult: OperationResult, code: String?) {
                        val rc = CustomerOperationData()
                        rc.operationResult = operationResult
                        rc.newCodeProposal = code
                        cont.resume(rc)
                    }
                })
        }
        // For updates, only Success gives true. Every other result, NewCodeProposal included, is
        // sent as false, and any proposed code is dropped.
        val rc : SimpleResult = when (response.operationResult) {
            OperationResult.Success -> SimpleResult(true)
            else -> SimpleResult(false)
        }
        call.respond(rc)
    }
}
