/*
 * Exposes the daily cash operations over HTTP: printing partes and recibos, reading a saldo, and
 * deleting, setting or saving cash movements. Every handler first runs checkApiKey and stops if it
 * returns false. It then takes its inputs from path segments or from a deserialized request body,
 * passes them to the DailyCash object and responds with whatever that call returns. No state is
 * kept here; all work happens in DailyCash.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.receipts.CashMovement
import com.selvorix.pos.commons.syncro.structs.receipts.PrintParte
import com.selvorix.pos.commons.syncro.structs.receipts.PrintRecibo
import com.selvorix.pos.server.data.DailyCash
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put

fun Route.dailyCashRoutes() {
    put("/partes/printparte") {
        // The key check runs before the body is received, so a rejected call never deserializes
        // its payload; each route below follows the same order.
        if (!checkApiKey(call)) return@put
        val p = call.receive<PrintParte>()
        val r = DailyCash.printParte(p.terminal, p.parte)
        call.respond(r)
    }

    put("/partes/printrecibo") {
        if (!checkApiKey(call)) return@put
        val p = call.receive<PrintRecibo>()
        val r = DailyCash.printRecibo(p.terminal, p.recibo)
        call.respond(r)
    }

    get("/cash/getsaldo/{training}/{entity}") {
        if (!checkApiKey(call)) return@get
        // A null parameter gets a 400 plain-text reply and an early return, so DailyCash is never
        // called with a missing value; values are passed on as raw strings without conversion.
        val training = call.parameters["training"] ?: run {
            call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest); return@get
        }
        val entity = call.parameters["entity"] ?: run {
            call.respondText("Missing or malformed entity", status = HttpStatusCode.BadRequest); return@get
        }
        val r = DailyCash.getSaldo(training, entity)
        call.respond(r)
    }

    delete("/cash/delete/{training}/{terminal}/{code}/{line}") {
        if (!checkApiKey(call)) return@delete
        val training = call.parameters["training"] ?: run {
            call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest); return@delete
        }
        val terminal = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest); return@delete
        }
        val code = call.parameters["code"] ?: run {
            call.respondText("Missing or malformed code", status = HttpStatusCode.BadRequest); return@delete
        }
        val line = call.parameters["line"] ?: run {
            call.respondText("Missing or malformed line", status = HttpStatusCode.BadRequest); return@delete
        }
        // The four path values together select the movement to remove and are handed over
        // unparsed.
        val r = DailyCash.movimientoCajaDelete(training, terminal, code, line)
        call.respond(r)
    }

    post("/cash/set") {
        if (!checkApiKey(call)) return@post
        val p = call.receive<CashMovement>()
        // Unlike the delete route, training, terminal, code and line arrive in the JSON body
        // together with the movement itself.
        val r = DailyCash.movimientoCajaSet(p.training, p.terminal, p.code, p.line, p.movement)
        call.respond(r)
    }

    post("/cash/save") {
        if (!checkApiKey(call)) return@post
        // The body is the persisted daily cash record, not the server-side DailyCash helper
        val cash = call.receive<com.selvorix.pos.commons.persistence.dailyCash.DailyCash>()
        val r = DailyCash.saveDailyCash(cash)
        call.respond(r)
    }
}
