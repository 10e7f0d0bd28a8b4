/*
 * Registers two apiKey-guarded GETs, /iscore and /getcoreproperties, each responding with its
 * Version call's result.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.Version
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.coreRoutes() {

    get("/iscore") {

        // A false return means the 403 has already been sent.
        if (!checkApiKey(call)) return@get
        call.respond(Version.isCore())
    }

    get("/getcoreproperties") {

        if (!checkApiKey(call)) return@get
        call.respond(Version.getCoreProperties())
    }

}
