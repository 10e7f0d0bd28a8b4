/*
 * Registers two GET endpoints for reading a terminal's monitor data, both gated by checkApiKey.
 * One returns everything Monitors.getList yields for the terminal path segment, and the other
 * fetches a single entry through Monitors.getElement.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.Monitors
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.monitorRoutes() {

    get("/monitor/{terminal}") {
        // The body runs only when checkApiKey(call) returns true; otherwise this block sends no
        // response of its own.
        if(checkApiKey(call)) {
            val terminal = call.parameters["terminal"]

            if(terminal == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }

            // For example, GET /monitor/T1 calls Monitors.getList(filter = "T1").
            val monitorList = Monitors.getList(filter = terminal)

            call.respond(message = monitorList)
        }
    }

    get("/monitor/{terminal}/{id}") {
        if(checkApiKey(call)) {
            val terminal = call.parameters["terminal"]

            if(terminal == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }

            val id = call.parameters["id"]

            if(id == null) {
                call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
                return@get
            }

            val monitor = Monitors.getElement(filter = terminal, code = id)

            // A null lookup is answered with status NoContent instead of a monitor body.
            if(monitor != null)
                call.respond(monitor)
            else
                call.respondText("id not found", status = HttpStatusCode.NoContent)
        }
    }

}
