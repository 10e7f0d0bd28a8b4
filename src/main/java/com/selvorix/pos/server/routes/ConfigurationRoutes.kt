/*
 * Registers GET /configuration/{terminal}, which checks the apiKey and then responds with
 * Configuration.getList for the terminal path value.
 */
package com.selvorix.pos.server.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.configurationRoutes() {
    get("/configuration/{terminal}") {
        if (!checkApiKey(call)) return@get

        val id = call.parameters["terminal"];

        // Guards the nullable parameter: the route replies 400 and returns before any lookup.
        if (id == null)
        {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }

        call.respond(com.selvorix.pos.server.data.Configuration.getList(id))
    }
}
