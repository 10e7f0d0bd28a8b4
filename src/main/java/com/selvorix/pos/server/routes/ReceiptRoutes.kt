/*
 * Serves GET routes that return the next ticket, invoice, amend and kitchen values, plus whether
 * new sales may be created, by calling Receipts. Each handler first calls checkApiKey with the
 * call and does nothing more when it returns false. Otherwise it reads its path parameters,
 * answers 400 with a plain-text message when a required one is null, and responds with the
 * Receipts result.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.Receipts
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

/**
 * Defined as an extension on Route, so these paths are relative to wherever the caller installs
 * this block.
 */
fun Route.receiptRoutes() {

    get("/receipts/nextticket/{training}/{terminal}") {
        if (checkApiKey(call)) {
            val training = call.parameters["training"]
            // A route with {training} declared as a required segment normally matches only when it
            // is present. The check still answers 400 and returns, so Receipts is never called
            // with null.
            if (training == null) {
                call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
                return@get
            }
            val terminal = call.parameters["terminal"]
            if (terminal == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }

            // No parsing happens here: both values reach getNextTicket as the raw path strings.
            call.respond(Receipts.getNextTicket(training, terminal))
        }
    }

    // The request (RestfulServerGetReceiptNextInvoice) sends the terminal, then the series, which
    // is empty for a ticket kind without one (the path then ends in "/": no prefix, series "").
    get("/receipts/nextinvoice/{training}/{terminal}/{prefix?}") {
        if (checkApiKey(call)) {
            val training = call.parameters["training"]
            if (training == null) {
                call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
                return@get
            }
            // The path segment is named "prefix" but is passed to getNextFiscal as the document
            // code (the series).
            val documentcode = call.parameters["prefix"] ?: ""
            val terminal = call.parameters["terminal"]
            if (terminal == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }

            // Parameter order is training, document code, terminal.
            call.respond(Receipts.getNextFiscal(training, documentcode, terminal))
        }
    }

    get("/receipts/nextamend/{training}/{terminal}/{prefix?}") {   // as nextinvoice (RestfulServerGetReceiptNextAmend)
        if (checkApiKey(call)) {
            val training = call.parameters["training"]
            if (training == null) {
                call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
                return@get
            }
            // This maps a missing prefix to an empty string, as nextinvoice does, so
            // /receipts/nextamend/x/T1 reaches getNextAmend with prefix "".
            val prefix = call.parameters["prefix"] ?: ""
            val terminal = call.parameters["terminal"]
            if (terminal == null) {
                call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
                return@get
            }

            call.respond(Receipts.getNextAmend(training, prefix, terminal))
        }
    }

    get("/receipts/nextkitchen/{training}") {
        if (checkApiKey(call)) {
            val training = call.parameters["training"]
            if (training == null) {
                call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
                return@get
            }

            // Only the training segment is read, so this value is not tied to any terminal.
            call.respond(Receipts.getNextKitchen(training))
        }
    }

    get("/receipts/cancreatenewsales") {
        if (checkApiKey(call)) {
            // There are no path parameters, so the API key check is the only gate before Receipts
            // answers.
            call.respond(Receipts.canCreateNewSales())
        }
    }

}
