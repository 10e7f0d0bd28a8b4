/*
 * Registers two GET endpoints that serve fee data for one terminal: the whole list, or a single
 * fee picked by id. Each handler checks the API key, then reads the path parameters, then queries
 * Fees and sends the result. When checkApiKey returns false, the handler stops before reading any
 * parameter.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Fee
import com.selvorix.pos.server.data.Fees
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.feeRoutes() {
    get("/fee/{terminal}") {
        if (!call.checkApiKey()) return@get

        val terminalId = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond(Fees.getList(terminalId))
    }

    get("/fee/{terminal}/{id}") {
        if (!call.checkApiKey()) return@get

        val terminalId = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"] ?: run {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }
        val data: Fee? = Fees.getElement(terminalId, id)
        // When the lookup returns null, the reply is status 204 NoContent with a text message
        // instead of an error status. A found Fee becomes the response body.
        data?.let { call.respond(it) } ?: call.respondText("id not found", status = HttpStatusCode.NoContent)
    }
}
