/*
 * Serves classifications over two GET routes: one returns every classification for a terminal, and
 * the other returns a single one looked up by terminal and id. Each handler checks the API key
 * first, then answers 400 when a path parameter is null.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Classification
import com.selvorix.pos.server.data.Classifications
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.classificationRoutes() {
    get("/classifications/{terminal}") {
        // When checkApiKey returns false, the handler stops here and sends nothing more itself.
        if (!call.checkApiKey()) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond<Array<Classification>>(Classifications.getList(terminal))
    }

    get("/classifications/{terminal}/{id}") {
        if (!call.checkApiKey()) return@get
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
        // getElement returns null for an unknown id, so the else branch answers 204 NoContent
        // instead of 404.
        val classification = Classifications.getElement(terminal, id)
        if (classification != null) {
            call.respond<Classification>(classification)
        } else {
            call.respondText("id not found", status = HttpStatusCode.NoContent)
        }
    }
}
