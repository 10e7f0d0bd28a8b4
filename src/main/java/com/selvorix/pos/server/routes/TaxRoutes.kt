/*
 * Registers two GET endpoints for taxes, scoped by terminal. One returns the terminal's whole tax
 * list from Taxes.getList and the other returns one tax by id from Taxes.getElement. Each handler
 * checks the API key first and answers 400 when a path parameter is absent.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Tax
import com.selvorix.pos.server.data.Taxes
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.taxRoutes() {
    get("/taxes/{terminal}") {
        if (!call.checkApiKey()) return@get
        val terminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        // Unlike suppliers, there is no page parameter, so the full array goes out in one
        // response.
        val list: Array<Tax> = Taxes.getList(terminal)
        call.respond(list)
    }


    get("/taxes/{terminal}/{id}") {
        if (!call.checkApiKey()) return@get
        val terminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"] ?: run {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }
        val element = Taxes.getElement(terminal, id)
        if (element != null) {
            call.respond(element)
        } else {
            // A null element yields 204 No Content with this text rather than 404.
            call.respondText("id not found", status = HttpStatusCode.NoContent)
        }

    }
}
