/*
 * Registers GET endpoints that read order data per terminal, mirroring the monitor routes. A list
 * request goes to Orders.getList, and an id request goes to Orders.getElement. Each route first
 * passes checkApiKey and then validates its path parameters.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.Orders
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.orderRoutes() {

    get("/orders/{terminal}") {
        if(checkApiKey(call)) {
            val terminal = call.parameters["terminal"]

            if(terminal == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }

            val orderList = Orders.getList(filter = terminal)

            call.respond(message = orderList)
        }
    }

    get("/orders/{terminal}/{id}") {
        // The terminal and id checks each end the request with BadRequest before any lookup
        // happens.
        if(checkApiKey(call)) {
            val terminal = call.parameters["terminal"]

            if(terminal == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }

            val id = call.parameters["id"]
            if(id == null) {
                call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
                return@get
            }

            // For example, /orders/T1/42 becomes Orders.getElement(filter = "T1", code = "42"),
            // and the id stays a string.
            val order = Orders.getElement(filter = terminal, code = id)

            // When getElement returns null, the client gets NoContent rather than an order.
            if(order != null)
                call.respond(order)
            else
                call.respondText("id not found", status = HttpStatusCode.NoContent)
        }
    }
}
