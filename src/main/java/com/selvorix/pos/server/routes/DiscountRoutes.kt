/*
 * Registers two read-only GET endpoints that serve discounts per terminal from Discounts: one
 * returns the whole list, the other a single element by id. Each handler first gates on
 * checkApiKey, then checks its path parameters, answering BadRequest and stopping when one is
 * absent.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Discount
import com.selvorix.pos.server.data.Discounts
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.discountRoutes() {
    get("/discounts/{terminal}") {
        // When checkApiKey returns false, the handler returns at once and leaves any response to
        // that check.
        if (!call.checkApiKey()) return@get

        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond<Array<Discount>>(Discounts.getList(terminal))
    }

    get("/discounts/{terminal}/{id}") {
        if (!call.checkApiKey()) return@get

        val terminal = call.parameters["terminal"]
        if (terminal == null) {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id : String = call.parameters["id"] ?: run {
            call.respondText("Missing or malformed id",
                status = HttpStatusCode.BadRequest
            )
            return@get
        }
        // A null result from getElement means no discount matched this terminal and id, and the
        // handler answers with NoContent status.
        val discount : Discount? = Discounts.getElement(terminal, id)
        if (discount != null) {
            call.respond<Discount>(discount)
        } else {
            call.respondText("id not found",
                status = HttpStatusCode.NoContent
            )
        }
    }
}
