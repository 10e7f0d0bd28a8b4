/*
 * Serves read-only sales-order data over three GET endpoints, each keyed by a terminal path
 * parameter. Every handler calls checkApiKey first and goes on only when it returns true;
 * otherwise the handler itself sends nothing. It then reads path parameters, answers 400 with a
 * text message when one is null, and responds with what SalesOrders returns for that terminal.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.SalesOrders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.salesOrdersRoutes() {
    get("/salesorders/{terminal}") {
        if (call.checkApiKey()) {
            val terminal = call.parameters["terminal"]
            if (terminal == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }
            call.respond(SalesOrders.getList(terminal))
        }
    }
    get("/salesorders/codelist/{terminal}") {
        if (call.checkApiKey()) {
            val terminal = call.parameters["terminal"]
            if (terminal == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }
            call.respond(SalesOrders.getCodeList(terminal))
        }
    }
    get("/salesorders/{terminal}/{id}") {
        if (call.checkApiKey()) {
            val aux = call.parameters["terminal"]
            if (aux == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }
            val terminal = aux
            val aux2 = call.parameters["id"]
            if (aux2 == null) {
                call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
                return@get
            }
            val id = aux2
            // A null result from getElement means no order with this id for this terminal, and it
            // is answered with status 204 rather than an error code.
            val aux3 = SalesOrders.getElement(terminal, id)
            if (aux3 != null) {
                call.respond(aux3)
            } else {
                call.respondText("id not found", status = HttpStatusCode.NoContent)
            }
        }
    }
}
