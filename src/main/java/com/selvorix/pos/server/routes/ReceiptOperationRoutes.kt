/*
 * Exposes receipt (ticket) operations over HTTP as Ktor routes, each handing its work to
 * ReceiptOperations. Every handler first calls checkApiKey and stops when it returns false, then
 * reads either a JSON body or path segments and passes the values on unchanged as strings or
 * request objects. The five ticket-save routes and the delete route get their outcome through a
 * callback object, so the handler suspends in suspendCoroutine until that callback resumes it with
 * a SimpleResult. Lock, unlock, lookup, info and kitchen routes call ReceiptOperations directly,
 * and the lookups answer 404 with "Receipt not found" when the result is null.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.commons.syncro.structs.receipts.KitchenPrint
import com.selvorix.pos.commons.syncro.structs.receipts.SaveTicket
import com.selvorix.pos.commons.syncro.structs.receipts.SaveTicketInfoExtra
import com.selvorix.pos.commons.syncro.structs.receipts.SaveTicketTerminal
import com.selvorix.pos.server.data.ReceiptOperations
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Registers every receipt route on the receiving Route, so the paths below are relative to
 * wherever the caller installs this function.
 */
fun Route.receiptOperationRoutes() {

    post("/receipts/saveticket") {
        // When checkApiKey returns false, the handler ends here without reading the body or
        // sending anything further itself.
        if (!call.checkApiKey()) return@post
        // The JSON body is converted to SaveTicket; when the body cannot be converted, receive
        // throws and ReceiptOperations is never called.
        val request = call.receive<SaveTicket>()
        // The save operation reports its result through a callback
        val response = suspendCoroutine<SimpleResult> { continuation ->
            ReceiptOperations.saveTicket(request.training, request.ticket, SaveTicketCallback(continuation))
        }
        // Reached only after the callback resumes the continuation; if the callback were never
        // invoked the request would stay suspended, and resuming the same continuation twice
        // throws IllegalStateException.
        call.respond(response)
    }

    // Same flow as saveticket, but it calls the no-kitchen save with its own callback class so the
    // result maps to that operation.
    post("/receipts/saveticketnokitchen") {
        if (!call.checkApiKey()) return@post
        val request = call.receive<SaveTicket>()
        val response = suspendCoroutine<SimpleResult> { continuation ->
            ReceiptOperations.saveTicketNoKitchen(request.training, request.ticket, SaveTicketNoKitchenCallback(continuation))
        }
        call.respond(response)
    }

    // Same request body as saveticket, but the save-and-unlock operation runs behind its own
    // callback.
    post("/receipts/saveticketandunlock") {
        if (!call.checkApiKey()) return@post
        val request = call.receive<SaveTicket>()
        val response = suspendCoroutine<SimpleResult> { continuation ->
            ReceiptOperations.saveTicketAndUnlock(request.training, request.ticket, SaveTicketAndUnlockCallback(continuation))
        }
        call.respond(response)
    }

    // Combines the unlock and no-kitchen variants; request handling and the suspension pattern
    // match the routes above.
    post("/receipts/saveticketandunlocknokitchen") {
        if (!call.checkApiKey()) return@post
        val request = call.receive<SaveTicket>()
        val response = suspendCoroutine<SimpleResult> { continuation ->
            ReceiptOperations.saveTicketAndUnlockNoKitchen(request.training, request.ticket, SaveTicketAndUnlockNoKitchenCallback(continuation))
        }
        call.respond(response)
    }

    post("/receipts/saveticketandunlockandprint") {
        if (!call.checkApiKey()) return@post
        // SaveTicketTerminal adds a terminal field, which goes to ReceiptOperations before the
        // ticket, unlike the SaveTicket routes.
        val request = call.receive<SaveTicketTerminal>()
        val response = suspendCoroutine<SimpleResult> { continuation ->
            ReceiptOperations.saveTicketAndUnlockAndPrint(request.training, request.terminal, request.ticket, SaveTicketAndUnlockAndPrintCallback(continuation))
        }
        call.respond(response)
    }

    // All seven path segments are required and passed on as raw strings, so flags such as
    // onlyowner, printkitchen and fulldelete reach deleteTicket unparsed, for example "true" stays
    // the text "true".
    delete("/receipts/deleteticket/{training}/{terminal}/{code}/{user}/{onlyowner}/{printkitchen}/{fulldelete}") {
        if (!call.checkApiKey()) return@delete
        val training = call.parameters["training"] ?: return@delete call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
        val terminal = call.parameters["terminal"] ?: return@delete call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        val code = call.parameters["code"] ?: return@delete call.respondText("Missing or malformed code", status = HttpStatusCode.BadRequest)
        val user = call.parameters["user"] ?: return@delete call.respondText("Missing or malformed user", status = HttpStatusCode.BadRequest)
        val onlyowner = call.parameters["onlyowner"] ?: return@delete call.respondText("Missing or malformed onlyowner", status = HttpStatusCode.BadRequest)
        val printkitchen = call.parameters["printkitchen"] ?: return@delete call.respondText("Missing or malformed printkitchen", status = HttpStatusCode.BadRequest)
        val fulldelete = call.parameters["fulldelete"] ?: return@delete call.respondText("Missing or malformed fulldelete", status = HttpStatusCode.BadRequest)
        // Deleting also reports back through a callback, so the handler suspends here until
        // DeleteTicketCallback supplies the SimpleResult.
        val response = suspendCoroutine<SimpleResult> { continuation ->
            ReceiptOperations.deleteTicket(training, terminal, code, user, onlyowner, printkitchen, fulldelete, DeleteTicketCallback(continuation))
        }
        call.respond(response)
    }

    get("/receipts/ticketlock/{training}/{terminal}/{code}/{user}") {
        if (!call.checkApiKey()) return@get
        val training = call.parameters["training"] ?: return@get call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
        val terminal = call.parameters["terminal"] ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        val code = call.parameters["code"] ?: return@get call.respondText("Missing or malformed code", status = HttpStatusCode.BadRequest)
        val user = call.parameters["user"] ?: return@get call.respondText("Missing or malformed user", status = HttpStatusCode.BadRequest)
        // lockTicket returns synchronously and this route has no not-found branch, so whatever it
        // returns is serialized as the response.
        val result = ReceiptOperations.lockTicket(training, terminal, code, user)
        call.respond(result)
    }

    get("/receipts/ticketunlock/{training}/{terminal}/{code}") {
        if (!call.checkApiKey()) return@get
        val training = call.parameters["training"] ?: return@get call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
        val terminal = call.parameters["terminal"] ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        val code = call.parameters["code"] ?: return@get call.respondText("Missing or malformed code", status = HttpStatusCode.BadRequest)
        // Unlocking needs no user segment, unlike locking, and its result is sent back as
        // returned.
        val result = ReceiptOperations.unlockTicket(training, terminal, code)
        call.respond(result)
    }

    get("/receipts/getticket/{training}/{terminal}/{code}") {
        if (!call.checkApiKey()) return@get
        val training = call.parameters["training"] ?: return@get call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
        val terminal = call.parameters["terminal"] ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        val code = call.parameters["code"] ?: return@get call.respondText("Missing or malformed code", status = HttpStatusCode.BadRequest)
        // A null result from getTicket is the only case answered with 404; any non-null value is
        // serialized as is.
        val result = ReceiptOperations.getTicket(training, terminal, code)
        if (result != null) {
            call.respond(result)
        } else {
            call.respondText("Receipt not found", status = HttpStatusCode.NotFound)
        }
    }

    get("/receipts/getticketandlock/{training}/{terminal}/{code}/{owner}/{onlyowner}/{user}") {
        if (!call.checkApiKey()) return@get
        val training = call.parameters["training"] ?: return@get call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
        val terminal = call.parameters["terminal"] ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        val code = call.parameters["code"] ?: return@get call.respondText("Missing or malformed code", status = HttpStatusCode.BadRequest)
        val owner = call.parameters["owner"] ?: return@get call.respondText("Missing or malformed owner", status = HttpStatusCode.BadRequest)
        val onlyowner = call.parameters["onlyowner"] ?: return@get call.respondText("Missing or malformed onlyowner", status = HttpStatusCode.BadRequest)
        val user = call.parameters["user"] ?: return@get call.respondText("Missing or malformed user", status = HttpStatusCode.BadRequest)
        // The lookup also takes owner, onlyowner and user, which are forwarded with the ticket key
        // to getTicketAndLock.
        val result = ReceiptOperations.getTicketAndLock(training, terminal, code, owner, onlyowner, user)
        // Whatever type the non-null result has, both branches below send it with call.respond;
        // only null leads to the 404 text.
        if (result != null) {
            if (result is sdTicket) {
                call.respond(result)
            } else {
                call.respond(result)
            }
        } else {
            call.respondText("Receipt not found", status = HttpStatusCode.NotFound)
        }
    }

    get("/receipts/getticketbytable/{training}/{zone}/{table}") {
        if (!call.checkApiKey()) return@get
        val training = call.parameters["training"] ?: return@get call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
        val zone = call.parameters["zone"] ?: return@get call.respondText("Missing or malformed zone", status = HttpStatusCode.BadRequest)
        val table = call.parameters["table"] ?: return@get call.respondText("Missing or malformed table", status = HttpStatusCode.BadRequest)
        // The ticket is found by zone and table instead of terminal and code; null again means
        // 404.
        val result = ReceiptOperations.getTicketByTable(training, zone, table)
        if (result != null) {
            call.respond(result)
        } else {
            call.respondText("Receipt not found", status = HttpStatusCode.NotFound)
        }
    }

    get("/receipts/getticketbytableandlock/{training}/{zone}/{table}/{owner}/{onlyowner}/{user}") {
        if (!call.checkApiKey()) return@get
        val training = call.parameters["training"] ?: return@get call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
        val zone = call.parameters["zone"] ?: return@get call.respondText("Missing or malformed zone", status = HttpStatusCode.BadRequest)
        val table = call.parameters["table"] ?: return@get call.respondText("Missing or malformed table", status = HttpStatusCode.BadRequest)
        val owner = call.parameters["owner"] ?: return@get call.respondText("Missing or malformed owner", status = HttpStatusCode.BadRequest)
        val onlyowner = call.parameters["onlyowner"] ?: return@get call.respondText("Missing or malformed onlyowner", status = HttpStatusCode.BadRequest)
        val user = call.parameters["user"] ?: return@get call.respondText("Missing or malformed user", status = HttpStatusCode.BadRequest)
        // Table-based counterpart of getticketandlock: the same owner, onlyowner and user
        // segments, keyed by zone and table.
        val result = ReceiptOperations.getTicketByTableAndLock(training, zone, table, owner, onlyowner, user)
        if (result != null) {
            call.respond(result)
        } else {
            call.respondText("Receipt not found", status = HttpStatusCode.NotFound)
        }
    }

    get("/receipts/getinfoticket/{training}/{terminal}/{code}") {
        if (!call.checkApiKey()) return@get
        val training = call.parameters["training"] ?: return@get call.respondText("Missing or malformed training", status = HttpStatusCode.BadRequest)
        val terminal = call.parameters["terminal"] ?: return@get call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
        val code = call.parameters["code"] ?: return@get call.respondText("Missing or malformed code", status = HttpStatusCode.BadRequest)
        // Returns the ticket's info record rather than the full ticket, with the same 404 on null.
        val result = ReceiptOperations.getTicketInfo(training, terminal, code)
        if (result != null) {
            call.respond(result)
        } else {
            call.respondText("Receipt not found", status = HttpStatusCode.NotFound)
        }
    }

    post("/receipts/saveinfoextraticket") {
        if (!call.checkApiKey()) return@post
        val request = call.receive<SaveTicketInfoExtra>()
        // Unlike the ticket saves, saving the extra info returns its result directly, so no
        // continuation is involved.
        val result = ReceiptOperations.saveInfoExtraTicket(request.training, request.terminal, request.code, request.infoExtra)
        call.respond(result)
    }

    post("/receipts/kitchenprint") {
        if (!call.checkApiKey()) return@post
        val request = call.receive<KitchenPrint>()
        // All five KitchenPrint fields go to kitchenPrint in this order, and its SimpleResult is
        // returned without a not-found case.
        val result: SimpleResult = ReceiptOperations.kitchenPrint(request.ticket, request.orderCode, request.productPrint, request.claimToKitchen, request.passToKitchen)
        call.respond(result)
    }
}
