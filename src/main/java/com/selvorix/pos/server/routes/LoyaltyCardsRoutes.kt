/*
 * Registers Ktor routes that read, create and update loyalty cards through cPersistLoyaltyCards.
 * Every handler first calls checkApiKey and returns early when it yields false. Otherwise the
 * handler takes path parameters or a deserialized body and passes them to the matching persistence
 * call. A missing path parameter answers 400, and a lookup that yields null answers 204 with a
 * text body.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put

fun Route.loyaltyCardsRoutes() {
    get("/loyaltycards/{terminal}/{id}") {
        if (!call.checkApiKey()) return@get

        val terminal = call.parameters["terminal"] ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        val id = call.parameters["id"] ?: return@get call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
        val loyaltyCard = cPersistLoyaltyCards.getLoyaltyCardLocal(id)
        loyaltyCard?.let {
            call.respond(it)
        } ?: call.respondText("id not found", status = HttpStatusCode.NoContent)
    }

    get("/loyaltycardsforcustomer/{customerCode}") {
        if (!call.checkApiKey()) return@get

        val customerCode = call.parameters["customerCode"] ?: return@get call.respondText("Missing or malformed customerCode", status = HttpStatusCode.BadRequest)
        // Unlike the single-card lookup, this result is sent without a null check.
        val loyaltyCards = cPersistLoyaltyCards.getLoyaltyCardsByCustomerLocal(customerCode)
        call.respond(loyaltyCards)
    }

    post("/loyaltycards") {
        if (!call.checkApiKey()) return@post

        // The body must deserialize into LoyaltyCard, and the same received object is echoed back
        // after creation rather than reread from storage.
        val loyaltyCard = call.receive<cPersistLoyaltyCards.LoyaltyCard>()

        cPersistLoyaltyCards.createLoyaltyCardLocal(loyaltyCard)

        call.respond(loyaltyCard)
    }

    put("/loyaltycards/{code}") {
        if (!call.checkApiKey()) return@put

        val loyaltyCardCode = call.parameters["code"] ?: return@put call.respondText("Missing or malformed loyalty card code", status = HttpStatusCode.BadRequest)
        val updates = call.receive<cPersistLoyaltyCards.LoyaltyCardUpdate>()

        // Only the points field of the update reaches persistence, and the call returns the
        // modified card or null.
        cPersistLoyaltyCards.modifyLoyaltyCardPointsLocal(loyaltyCardCode, updates.points)?.let {
            call.respond(it)
        } ?: call.respondText("id not found", status = HttpStatusCode.NoContent)
    }
}
