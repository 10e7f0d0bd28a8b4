/*
 * Registers two GET endpoints that serve language data for one terminal: the full list from
 * Languages, or one language picked by id. Both handlers stop at once if checkApiKey returns
 * false. A missing path parameter gets a 400 BadRequest text reply.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Language
import com.selvorix.pos.server.data.Languages
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.languageRoutes() {
    get("/languages/{terminal}") {
        if (!call.checkApiKey()) return@get

        val terminalId = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond(Languages.getList(terminalId))
    }

    get("/languages/{terminal}/{id}") {
        if (!call.checkApiKey()) return@get

        val terminalId = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"] ?: run {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }
        val data: Language? = Languages.getElement(terminalId, id)
        // A null lookup yields 204 NoContent with the text "id not found" rather than a 404. A
        // found Language is sent as the body.
        data?.let { call.respond(it) } ?: call.respondText("id not found", status = HttpStatusCode.NoContent)
    }
}
