/*
 * Serves pack data over two GET routes keyed by a terminal path segment: the whole list from
 * Packs.getList, or one entry from Packs.getElement. Each handler does anything only when
 * checkApiKey(call) returns true.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.Packs
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

/**
 * Being a Route extension, this mounts nothing until it is invoked inside a routing block.
 */
fun Route.packRoutes() {

    get("/packs/{terminal}") {
        if (checkApiKey(call)) {
            // A missing terminal parameter ends the handler early with 400 Bad Request through
            // return@get.
            val terminal = call.parameters["terminal"] ?: return@get call.respondText(
                "Missing or malformed terminal", status = HttpStatusCode.BadRequest
            )
            call.respond(Packs.getList(terminal))
        }
    }

    get("/packs/{terminal}/{id}") {
        if (checkApiKey(call)) {
            val terminal = call.parameters["terminal"] ?: return@get call.respondText(
                "Missing or malformed terminal", status = HttpStatusCode.BadRequest
            )
            val id = call.parameters["id"] ?: return@get call.respondText(
                "Missing or malformed id", status = HttpStatusCode.BadRequest
            )
            // A null lookup is answered with status 204 and the text "id not found".
            val pack = Packs.getElement(terminal, id)
            if (pack != null) {
                call.respond(pack)
            } else
                call.respondText("id not found", status = HttpStatusCode.NoContent)
        }
    }
}
