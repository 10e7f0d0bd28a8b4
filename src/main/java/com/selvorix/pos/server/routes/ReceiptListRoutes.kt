/*
 * Registers Ktor GET endpoints that return ticket lists from ReceiptList, filtered by a training
 * value, a zone, a table or a last-updated mark. Each handler does its work only when
 * checkApiKey(call) returns true, and otherwise sends no response itself. Path parameters are read
 * in order, and the first absent one ends the request with a 400 text message before ReceiptList
 * is queried. The resulting list is then serialized by call.respond.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.ReceiptList
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

/**
 * This is an extension on Route, so it can be installed inside the application's routing block.
 */
fun Route.receiptListRoutes() {
    get("/receipts/gettickettablelistbyzonetable/{training}/{zone}/{table}") {
        if (checkApiKey(call)) {
            val training = call.parameters["training"] ?: return@get call.respondText(
                "Missing or malformed training",
                status = HttpStatusCode.BadRequest
            )
            val zone = call.parameters["zone"] ?: return@get call.respondText(
                "Missing or malformed zone",
                status = HttpStatusCode.BadRequest
            )
            val table = call.parameters["table"] ?: return@get call.respondText(
                "Missing or malformed table",
                status = HttpStatusCode.BadRequest
            )
            // Training, zone and table are passed on as raw strings, with no parsing at this step.
            val list = ReceiptList.getTicketTableListByZoneTable(training, zone, table)
            call.respond(list)
        }
    }

    get("/receipts/gettickettablelist/{training}") {
        if (checkApiKey(call)) {
            val training = call.parameters["training"] ?: return@get call.respondText(
                "Missing or malformed training",
                status = HttpStatusCode.BadRequest
            )
            // The pending tickets as headers, the list RestfulServerGetReceiptList reads.
            call.respond(ReceiptList.getTicketHeaderList(training))
        }
    }

    get("/receipts/gettickettablelistv2/{training}/{lastupdated}") {
        if (checkApiKey(call)) {
            val training = call.parameters["training"] ?: return@get call.respondText(
                "Missing or malformed training",
                status = HttpStatusCode.BadRequest
            )
            val lastUpdated = call.parameters["lastupdated"] ?: return@get call.respondText(
                "Missing or malformed training",
                status = HttpStatusCode.BadRequest
            )
            // lastupdated is parsed with toLongOrNull. A numeric segment such as 1500 arrives as
            // 1500L, while text such as abc arrives as null instead of failing the request.
            val list = ReceiptList.getTicketTableList(
                training,
                lastUpdated.toLongOrNull()
            )
            call.respond(list)
        }
    }

    get("/receipts/gettickettablelistbyzonev2/{training}/{zone}/{lastupdated}") {
        if (checkApiKey(call)) {
            val training = call.parameters["training"] ?: return@get call.respondText(
                "Missing or malformed training",
                status = HttpStatusCode.BadRequest
            )
            val zone = call.parameters["zone"] ?: return@get call.respondText(
                "Missing or malformed zone",
                status = HttpStatusCode.BadRequest
            )
            val lastUpdated = call.parameters["lastupdated"] ?: return@get call.respondText(
                "Missing or malformed training",
                status = HttpStatusCode.BadRequest
            )
            // This uses the same lastupdated parsing as the v2 table list, with zone as an extra
            // filter, so a non-numeric mark becomes null.
            val list = ReceiptList.getTicketTableListByZone(training, zone, lastUpdated.toLongOrNull())
            call.respond(list)
        }
    }

}
