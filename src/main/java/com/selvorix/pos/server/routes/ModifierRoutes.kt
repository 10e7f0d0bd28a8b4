/*
 * Registers two GET endpoints that serve modifiers for a terminal: one returns the full list and
 * the other returns one modifier by terminal and id. Both handlers check the API key, reject a
 * missing path parameter with 400, and delegate the lookup to the Modifiers data object.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Modifier
import com.selvorix.pos.server.data.Modifiers
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.modifierRoutes() {
    get("/modifiers/{terminal}") {
        if (call.checkApiKey()) {
            // A missing terminal segment ends the handler early with status 400 and this message
            // as plain text.
            val terminal = call.parameters["terminal"] ?: return@get call.respondText(
                "Missing or malformed terminal",
                status = HttpStatusCode.BadRequest
            )
            // Whatever Modifiers.getList returns for this terminal is serialized as the response
            // body.
            call.respond(Modifiers.getList(terminal))
        }
    }
    get("/modifiers/{terminal}/{id}") {
        if (call.checkApiKey()) {
            val terminal = call.parameters["terminal"] ?: return@get call.respondText(
                "Missing or malformed terminal",
                status = HttpStatusCode.BadRequest
            )
            val id = call.parameters["id"] ?: return@get call.respondText(
                "Missing or malformed id",
                status = HttpStatusCode.BadRequest
            )

            val modifierse: Modifier? = Modifiers.getElement(terminal, id)
            // When getElement returns null, the client gets status 204, not 404, along with the
            // text "id not found".
            if (modifierse != null) {
                call.respond(modifierse)
            } else {
                call.respondText("id not found", status = HttpStatusCode.NoContent)
            }
        }
    }
}
