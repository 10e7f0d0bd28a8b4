/*
 * Registers two GET endpoints that return business sources for a terminal: either the full list or
 * a single item by id. Each handler first calls checkApiKey and stops if that returns false. It
 * then checks the path parameters before calling BusinessSources.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.BusinessSource
import com.selvorix.pos.server.data.BusinessSources
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.businessSourceRoutes() {
    get("/businesssources/{terminal}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"]
        // A null path parameter is answered with 400 and a plain-text message, and the handler
        // returns without querying.
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }

        val list: Array<BusinessSource> = BusinessSources.getList(terminal)
        call.respond(list)
    }
    get("/businesssources/{terminal}/{id}") {
        if (!checkApiKey(call)) return@get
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

        val item = BusinessSources.getElement(terminal, id)
        // An unknown id is answered with 204 No Content and a text message instead of 404.
        if (item!=null)
            call.respond(item)
        else
            call.respondText("id not found", status = HttpStatusCode.NoContent)
    }

}
