/*
 * Registers apiKey-guarded GETs for a terminal's currencies, either the whole list or one entry by
 * id. Each route checks the key first, then its path parameters in order, stopping at the first
 * failure.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.Currencies
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.currencyRoutes() {
    get("/currencies/{terminal}") {
        if (!checkApiKey(call)) return@get

        val id = call.parameters["terminal"];

        if (id == null)
        {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }

        call.respond(Currencies.getList(id))
    }
    get("/currencies/{terminal}/{id}") {
        if (!checkApiKey(call)) return@get

        // Terminal is checked before id, so a request that lacks both is reported as a missing
        // terminal.
        val terminal = call.parameters["terminal"];

        if (terminal == null)
        {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"];

        if (id == null)
        {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }

        // The lookup is scoped to the terminal; null means no currency with this id for that
        // terminal.
        val currency = Currencies.getElement(terminal,id)

        if (currency != null)
            call.respond(currency)
        else
            call.respondText("id not found", status = HttpStatusCode.NoContent)
    }

}
