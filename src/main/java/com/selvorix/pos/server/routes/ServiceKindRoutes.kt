/*
 * Exposes service kinds for a terminal through two GET endpoints that follow the same steps as the
 * sales-order routes: check the API key, validate path parameters, then return either the whole
 * list or one element from ServiceKinds.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.ServiceKinds
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.serviceKindRoutes() {
    get("/servicekinds/{terminal}") {
        // Returns early when the key check fails, so this handler sends no response of its own in
        // that case.
        if (!call.checkApiKey()) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond(ServiceKinds.getList(terminal))
    }
    get("/servicekinds/{terminal}/{id}") {
        if (call.checkApiKey()) {
            val auxTerminal = call.parameters["terminal"]
            if (auxTerminal == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }
            val terminal = auxTerminal
            val auxId = call.parameters["id"]
            if (auxId == null) {
                call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
                return@get
            }
            val id = auxId
            // A null lookup result produces a 204 status with a text message instead of a 404.
            val aux = ServiceKinds.getElement(terminal, id)
            if (aux != null) {
                call.respond(aux)
            } else {
                call.respondText("id not found", status = HttpStatusCode.NoContent)
            }
        }
    }
}
