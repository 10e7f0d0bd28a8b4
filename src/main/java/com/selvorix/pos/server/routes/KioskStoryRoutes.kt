/*
 * Registers one GET endpoint that returns a terminal's kiosk data from KioskStory, once the API
 * key check passes and the terminal parameter is present.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.Kiosk
import com.selvorix.pos.server.data.KioskStory
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.kioskStoryRoutes() {
    get("/kioskstory/{terminal}") {
        if (!call.checkApiKey()) return@get

        val terminalId = call.parameters["terminal"] ?: run {
            call.respondText("Missing or malformed terminal", status = HttpStatusCode.BadRequest)
            return@get
        }
        // The result is typed as a non-null Kiosk, so this route has no not-found branch.
        val kiosk: Kiosk = KioskStory.get(terminalId)
        call.respond(kiosk)
    }
}
