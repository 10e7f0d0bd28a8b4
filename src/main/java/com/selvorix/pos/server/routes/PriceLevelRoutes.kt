/*
 * Serves price levels and price time slots for a terminal over HTTP GET, passing path parameters
 * to PriceLevels and PricesTimeSlots and sending back what they return. Each handler first calls
 * checkApiKey and stops when it returns false, so no data is read for such a call. Next, each
 * required path parameter is read, and a null one is answered with 400 and a text message.
 * Handlers share no state and can run in any order.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.PriceLevels
import com.selvorix.pos.server.data.PricesTimeSlots
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.priceLevelRoutes() {
    get("/pricelevels/productscount/{terminal}") {
        // On a false result this handler writes no response of its own and just returns.
        if (!checkApiKey(this.call)) return@get
        val terminal = call.parameters["terminal"]
        // A null terminal skips this block and falls through to the 400 below; the return inside
        // keeps a second response from being sent.
        if (terminal != null) {
            val response = PriceLevels.getPriceProductsCount(terminal)
            call.respond(response)
            return@get
        }
        call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
    }

    get("/pricelevels/productslist/{terminal}/page/{page}/pagesize/{pagesize}") {
        if (!checkApiKey(this.call)) return@get
        val terminal = call.parameters["terminal"] ?: kotlin.run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val page = call.parameters["page"] ?: kotlin.run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val pagesize = call.parameters["pagesize"] ?: kotlin.run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }

        // Page and page size reach PriceLevels as integers; toInt throws NumberFormatException for
        // text such as "x", and that ends the handler before any respond here.
        val response = PriceLevels.getPriceProductsList(terminal, page.toInt(), pagesize.toInt())
        call.respond(response)
        return@get
    }

    get("/pricelevels/products/{terminal}/{id}") {
        if (!checkApiKey(this.call)) return@get
        val terminal = call.parameters["terminal"] ?: kotlin.run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"] ?: kotlin.run {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }

        val response = PriceLevels.getPriceList(terminal, id)
        call.respond(response)
        return@get
    }
    get("/pricelevels/products/{terminal}/{pricelevel}/{product}") {
        if (!checkApiKey(this.call)) return@get
        val terminal = call.parameters["terminal"] ?: kotlin.run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val pricelevel = call.parameters["pricelevel"] ?: kotlin.run {
            call.respondText("Missing or malformed pricelevel", status = HttpStatusCode.BadRequest)
            return@get
        }
        val product = call.parameters["product"] ?: kotlin.run {
            call.respondText("Missing or malformed product", status = HttpStatusCode.BadRequest)
            return@get
        }

        val response = PriceLevels.getPriceElement(terminal, pricelevel, product)
        call.respond(response)
        return@get
    }
    get("/pricelevels/{terminal}") {
        if (!checkApiKey(this.call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal != null) {
            val response = PriceLevels.getList(terminal)
            call.respond(response)
            return@get
        }
        call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
    }
    get("/pricelevels/{terminal}/{id}") {
        if (!checkApiKey(this.call)) return@get
        val terminal = call.parameters["terminal"] ?: kotlin.run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"] ?: kotlin.run {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }

        val response = PriceLevels.getElement(terminal, id)
        // A null from getElement is answered with 204, not 404, so clients must read that status
        // as an id that was not found.
        if (response != null) {
            call.respond(response)
        } else {
            call.respondText("id not found", status = HttpStatusCode.NoContent)
        }
        return@get
    }

    get("/pricestimeslots/{terminal}") {
        if (!checkApiKey(this.call)) return@get
        val terminal = call.parameters["terminal"]
        if (terminal != null) {
            val response = PricesTimeSlots.getList(terminal)
            call.respond(response)
            return@get
        }
        call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
    }
    get("/pricestimeslots/{terminal}/{id}") {
        if (!checkApiKey(this.call)) return@get
        val terminal = call.parameters["terminal"] ?: kotlin.run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        val id = call.parameters["id"] ?: kotlin.run {
            call.respondText("Missing or malformed id", status = HttpStatusCode.BadRequest)
            return@get
        }

        val response = PricesTimeSlots.getElement(terminal, id)
        // As with price levels, a missing time slot yields 204 rather than an error status.
        if (response != null) {
            call.respond(response)
        } else {
            call.respondText("id not found", status = HttpStatusCode.NoContent)
        }
        return@get
    }
}
