/*
 * Registers two GET endpoints that serve matrix data for a terminal: one returns the whole list
 * and the other returns a single element by id. Each handler first calls checkApiKey, then reads
 * its path parameters, and only then asks the data-layer Matrix object for the result it sends
 * back.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Matrix
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.matrixRoutes() {
    get("/matrix/{terminal}") {
        // The handler continues only when checkApiKey returns true; when it returns false, this
        // block sends no response of its own.
        if (call.checkApiKey()) {
            val terminal = call.parameters["terminal"] ?: return@get call.respondText(
                "Missing or malformed terminal",
                status = HttpStatusCode.BadRequest
            )
            // The name is fully qualified because the imported Matrix refers to the struct type,
            // not the data-layer object.
            call.respond(com.selvorix.pos.server.data.Matrix.getList(terminal))
        }
    }
    get("/matrix/{terminal}/{id}") {
        if (call.checkApiKey()) {
            val terminal = call.parameters["terminal"] ?: return@get call.respondText(
                "Missing or malformed terminal",
                status = HttpStatusCode.BadRequest
            )
            val id = call.parameters["id"] ?: return@get call.respondText(
                "Missing or malformed id",
                status = HttpStatusCode.BadRequest
            )

            val matrix: Matrix? = com.selvorix.pos.server.data.Matrix.getElement(terminal, id)
            if (matrix != null) {
                call.respond(matrix)
            } else {
                // A null lookup is answered with status 204, not 404.
                call.respondText("id not found", status = HttpStatusCode.NoContent)
            }
        }
    }
}
