/*
 * A single GET route. Once the API key check passes, it answers with Tips.get for the terminal
 * segment, or with 400 and a text when that segment is missing.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.Tips
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.tipRoutes() {

    get("/tips/{terminal}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond(Tips.get(terminal))
    }
}
