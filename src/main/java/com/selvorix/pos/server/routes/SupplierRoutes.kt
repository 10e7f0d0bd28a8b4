/*
 * Registers two GET endpoints for suppliers, scoped by terminal. One returns a page from
 * Suppliers.getList and the other returns one supplier from Suppliers.getElement. Each handler
 * first calls checkApiKey and stops when it returns false. It then answers 400 with a message if a
 * path parameter is absent.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Supplier
import com.selvorix.pos.server.data.Suppliers
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.supplierRoutes() {
    get("/suppliers/{terminal}/page/{page}") {
        if (!call.checkApiKey()) return@get
        val terminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val page = call.parameters["page"] ?: run {
            call.respondText("Missing or malformed page", status = HttpStatusCode.BadRequest)
            return@get
        }
        // The page must be decimal text such as "3", because toInt throws NumberFormatException on
        // anything else; the resulting array becomes the response body.
        val list: Array<Supplier> = Suppliers.getList(terminal, page.toInt())
        call.respond(list)
    }

    get("/suppliers/{terminal}/{id}") {
        if (!call.checkApiKey()) return@get
        val terminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"] ?: run {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }
        val element = Suppliers.getElement(terminal, id)
        if (element != null) {
            call.respond(element)
        } else {
            // An unknown id is answered with 204 No Content and this text, not with 404.
            call.respondText("id not found", status = HttpStatusCode.NoContent)
        }
    }
}
