/*
 * Registers two GET endpoints on a Ktor Route, one that looks up a voucher and one that marks it
 * used. Both take the same five path segments, pass them unchanged as strings to the Vouchers data
 * object, and send back whatever it returns as the response body.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.data.Vouchers
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.voucherRoutes() {
    get("/voucher/get/{training}/{legacy}/{terminal}/{code}/{kind}") {
        // The API key check comes first, so a rejected call never reaches parameter parsing or
        // Vouchers; the handler returns as soon as checkApiKey reports false.
        if (!call.checkApiKey()) return@get
        // Segments are checked in path order and the first absent one ends the call, so the 400
        // text names only that one, e.g. training when both training and code are absent.
        val training = call.parameters["training"] ?: run { call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest); return@get }
        val legacy = call.parameters["legacy"] ?: run { call.respondText("Missing or malformed legacy", status = HttpStatusCode.BadRequest); return@get }
        val terminal = call.parameters["terminal"] ?: run { call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest); return@get }
        val code = call.parameters["code"] ?: run { call.respondText("Missing or malformed code", status = HttpStatusCode.BadRequest); return@get }
        val kind = call.parameters["kind"] ?: run { call.respondText("Missing or malformed kind", status = HttpStatusCode.BadRequest); return@get }
        call.respond(Vouchers.getVoucher(training, legacy, terminal, code, kind))
    }

    get("/voucher/setused/{training}/{legacy}/{terminal}/{code}/{kind}") {
        if (!call.checkApiKey()) return@get
        val training = call.parameters["training"] ?: run { call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest); return@get }
        val legacy = call.parameters["legacy"] ?: run { call.respondText("Missing or malformed legacy", status = HttpStatusCode.BadRequest); return@get }
        val terminal = call.parameters["terminal"] ?: run { call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest); return@get }
        val code = call.parameters["code"] ?: run { call.respondText("Missing or malformed code", status = HttpStatusCode.BadRequest); return@get }
        val kind = call.parameters["kind"] ?: run { call.respondText("Missing or malformed kind", status = HttpStatusCode.BadRequest); return@get }
        // The SimpleResult is sent as is, whatever it reports, so success or failure of the update
        // shows only in the body and not in the HTTP status.
        val result: SimpleResult = Vouchers.setVoucherUsed(training, legacy, terminal, code, kind)
        call.respond(result)
    }
}
