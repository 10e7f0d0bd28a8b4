/*
 * Registers Ktor routes through which a client asks the server to print receipts or change their
 * print state, each handing off to one ReceiptPrints method and returning its SimpleResult. Every
 * GET handler runs in the same order: the API key check first, then each path segment is read in
 * turn, and only then is ReceiptPrints called. The single PUT handler takes its arguments from a
 * PrintVoucher request body instead of the path. Values are never parsed or checked here; every
 * one goes on as the raw string from the URL.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.commons.syncro.structs.receipts.PrintVoucher
import com.selvorix.pos.server.data.ReceiptPrints

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put

/**
 * As an extension on Route, these paths hang under whatever parent route the caller installs them
 * in, so the full URL includes that prefix.
 */
fun Route.receiptPrintRoutes() {
    get("/receipts/proformaprinted/{training}/{terminal}/{code}/{printed}") {
        // Returning here skips all parameter reading and printing; this handler sends no reply of
        // its own in that case.
        if (!checkApiKey(call)) return@get
        // Ktor only matches this pattern when all four segments are present, so these null
        // branches answer 400 only if a parameter is somehow absent; no format check is done
        // despite the message.
        val training = call.parameters["training"] ?: return@get call.respondText(
            "Missing or malformed training",
            status = HttpStatusCode.BadRequest
        )
        val terminal = call.parameters["terminal"] ?: return@get call.respondText(
            "Missing or malformed terminal",
            status = HttpStatusCode.BadRequest
        )
        val code = call.parameters["code"] ?: return@get call.respondText(
            "Missing or malformed code",
            status = HttpStatusCode.BadRequest
        )
        val printed = call.parameters["printed"] ?: return@get call.respondText(
            "Missing or malformed printed",
            status = HttpStatusCode.BadRequest
        )
        // Flags stay strings, so a request ending in /1 passes "1" as printed, and any conversion
        // is left to setProformaPrinted.
        val result: SimpleResult = ReceiptPrints.setProformaPrinted(training,terminal,code,printed)
        // The reply carries Ktor's default 200 status whatever the SimpleResult says, so the
        // client must inspect the result to learn the outcome.
        call.respond(result)
    }
    get("/receipts/ticketprint/{training}/{terminal}/{code}/{reprint}") {
        if (!checkApiKey(call)) return@get
        val training = call.parameters["training"] ?: return@get call.respondText(
            "Missing or malformed training",
            status = HttpStatusCode.BadRequest
        )
        val terminal = call.parameters["terminal"] ?: return@get call.respondText(
            "Missing or malformed terminal",
            status = HttpStatusCode.BadRequest
        )
        val code = call.parameters["code"] ?: return@get call.respondText(
            "Missing or malformed code",
            status = HttpStatusCode.BadRequest
        )
        val reprint = call.parameters["reprint"] ?: return@get call.respondText(
            "Missing or malformed reprint",
            status = HttpStatusCode.BadRequest
        )
        val result: SimpleResult = ReceiptPrints.printTicket(training,terminal,code,reprint)
        call.respond(result)
    }
    get("/receipts/ticketlanguage/{terminal}/{language}") {
        if (!checkApiKey(call)) return@get
        val terminal = call.parameters["terminal"] ?: return@get call.respondText(
            "Missing or malformed terminal",
            status = HttpStatusCode.BadRequest
        )
        val language = call.parameters["language"] ?: return@get call.respondText(
            "Missing or malformed language",
            status = HttpStatusCode.BadRequest
        )
        val result: SimpleResult = ReceiptPrints.ticketPrintLanguage(terminal,language)
        call.respond(result)
    }
    get("/receipts/ticketproforma/{training}/{terminal}/{code}") {
        if (!checkApiKey(call)) return@get
        val training = call.parameters["training"] ?: return@get call.respondText(
            "Missing or malformed training",
            status = HttpStatusCode.BadRequest
        )
        val terminal = call.parameters["terminal"] ?: return@get call.respondText(
            "Missing or malformed terminal",
            status = HttpStatusCode.BadRequest
        )
        val code = call.parameters["code"] ?: return@get call.respondText(
            "Missing or malformed code",
            status = HttpStatusCode.BadRequest
        )
        val result: SimpleResult = ReceiptPrints.printProformaTicket(training,terminal,code)
        call.respond(result)
    }
    get("/receipts/ticketregalo/{training}/{terminal}/{code}") {
        if (!checkApiKey(call)) return@get
        val training = call.parameters["training"] ?: return@get call.respondText(
            "Missing or malformed training",
            status = HttpStatusCode.BadRequest
        )
        val terminal = call.parameters["terminal"] ?: return@get call.respondText(
            "Missing or malformed terminal",
            status = HttpStatusCode.BadRequest
        )
        val code = call.parameters["code"] ?: return@get call.respondText(
            "Missing or malformed code",
            status = HttpStatusCode.BadRequest
        )
        val result: SimpleResult = ReceiptPrints.printTicketRegalo(training,terminal,code)
        call.respond(result)
    }
    get("/receipts/increaseprintcounter/{training}/{terminal}/{code}") {
        if (!checkApiKey(call)) return@get
        val training = call.parameters["training"] ?: return@get call.respondText(
            "Missing or malformed training",
            status = HttpStatusCode.BadRequest
        )
        val terminal = call.parameters["terminal"] ?: return@get call.respondText(
            "Missing or malformed terminal",
            status = HttpStatusCode.BadRequest
        )
        val code = call.parameters["code"] ?: return@get call.respondText(
            "Missing or malformed code",
            status = HttpStatusCode.BadRequest
        )
        val result: SimpleResult = ReceiptPrints.increasePrintCounter(training,terminal,code)
        call.respond(result)
    }

    // The only route whose arguments come from a request body rather than the URL, hence PUT.
    put("/receipts/printvoucher") {
        if (!checkApiKey(call)) return@put
        // If the body cannot be turned into a PrintVoucher, receive throws and the exception is
        // left to Ktor's pipeline, since nothing here catches it.
        val param = call.receive<PrintVoucher>()
        // The voucher's ticket field fills the position the GET routes fill with the code segment.
        val result: SimpleResult = ReceiptPrints.printValeTicket(param.training,param.terminal,param.ticket,param.voucher)
        call.respond(result)
    }
}
