/*
 * Mirrors the pack routes for payment methods: two GET routes keyed by terminal return the list
 * from PaymentMethods.getList or one entry from PaymentMethods.getElement. Both act only when
 * checkApiKey(call) returns true.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.PaymentMethods
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

/**
 * Must be invoked inside a routing block for these two paths to be registered.
 */
fun Route.paymentMethodRoutes() {

    get("/paymentmethods/{terminal}") {
        if (checkApiKey(call)) {
            val terminal = call.parameters["terminal"] ?: return@get call.respondText(
                "Missing or malformed terminal", status = HttpStatusCode.BadRequest
            )
            call.respond(PaymentMethods.getList(terminal))
        }
    }

    get("/paymentmethods/{terminal}/{id}") {
        if (checkApiKey(call)) {
            val terminal = call.parameters["terminal"] ?: return@get call.respondText(
                "Missing or malformed terminal", status = HttpStatusCode.BadRequest
            )
            // Checked after terminal, so a request lacking both parameters gets only the terminal
            // message.
            val id = call.parameters["id"] ?: return@get call.respondText(
                "Missing or malformed id", status = HttpStatusCode.BadRequest
            )
            // A null result yields status 204 with the text "id not found"; a non-null element
            // goes back through respond.
            val elem = PaymentMethods.getElement(terminal, id)
            if (elem != null) {
                call.respond(elem)
            } else
                call.respondText("id not found", status = HttpStatusCode.NoContent)
        }
    }
}
