/*
 * Serves over GET either the receipt kinds list for a terminal or a single receipt kind chosen by
 * terminal and id. Each route checks the API key first and answers 400 with a text when a path
 * segment is missing.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.ReceiptKinds
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.receiptKindRoutes() {

    get("/receiptkinds/{terminal}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond(ReceiptKinds.getList(terminal))
    }

    get("/receiptkinds/{terminal}/{id}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"] ?: run {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }
        // A null from getElement is answered with status 204 and the text "id not found", so the
        // client gets no serialized receipt kind for that id.
        val element = ReceiptKinds.getElement(terminal, id)
        if (element != null)
            call.respond(element)
        else
            call.respondText("id not found", status = HttpStatusCode.NoContent)
    }
}
