/*
 * Exposes a GET route that returns the store information for the terminal named in the path, after
 * an API key check.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.StoreInformation
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.storeInformationRoutes() {
    get("/storeinformation/{terminal}") {
        // When checkApiKey returns false the handler stops here without sending anything itself.
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val info = StoreInformation.get(terminal)
        call.respond(info)
    }
}
