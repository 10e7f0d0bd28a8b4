/*
 * Serves zone data for one terminal through two GET endpoints guarded by the API key: the full
 * list from Zones.getList and a single zone by id from Zones.getElement.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Zone
import com.selvorix.pos.server.data.Zones
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.zoneRoutes() {
    get("/zones/{terminal}") {
        if (!call.checkApiKey()) return@get
        val terminal = call.parameters["terminal"] ?: run { call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest); return@get }
        val list: Array<Zone> = Zones.getList(terminal)
        call.respond(list)
    }

    get("/zones/{terminal}/{id}") {
        if (!call.checkApiKey()) return@get
        val terminal = call.parameters["terminal"] ?: run { call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest); return@get }
        val id = call.parameters["id"] ?: run { call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest); return@get }
        val element = Zones.getElement(terminal, id)
        // A null from getElement means no zone with that id for the terminal; the reply then uses
        // status 204, so clients must check the status rather than parse a body.
        if (element == null) call.respondText("id not found", status = HttpStatusCode.NoContent)
        else call.respond(element)
    }
}
