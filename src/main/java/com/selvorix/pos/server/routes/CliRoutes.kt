/*
 * Registers four GET routes under /cli. Each route checks the API key, then reads one or two path
 * segments and sends the Cli method's result as the response body. A missing segment ends the
 * request with status 400 and a text naming that segment. Two of the routes take both cli and
 * licence, and the other two take a single segment.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.Cli
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

/**
 * CLI licence checks asked by the clients (RestfulServerCli*); every answer is a SimpleResult.
 */
fun Route.cliRoutes() {

    get("/cli/isok/{cli}/{licence}") {
        // When checkApiKey gives false, the handler returns before any segment is read, so no Cli
        // method runs for that call.
        if (!checkApiKey(call)) return@get
        val cli = call.parameters["cli"] ?: run {
            call.respondText("Missing or malformed cli", status = HttpStatusCode.BadRequest)
            return@get
        }
        val licence = call.parameters["licence"] ?: run {
            call.respondText("Missing or malformed licence", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond(Cli.isCliLicenseOK(cli, licence))
    }

    get("/cli/ispragmasuitable/{pragma}") {
        if (!checkApiKey(call)) return@get
        val pragma = call.parameters["pragma"] ?: run {
            call.respondText("Missing or malformed pragma", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond(Cli.isCliLicensePragmaSuitable(pragma))
    }

    get("/cli/nextfree/{cli}") {
        if (!checkApiKey(call)) return@get
        val cli = call.parameters["cli"] ?: run {
            call.respondText("Missing or malformed cli", status = HttpStatusCode.BadRequest)
            return@get
        }
        call.respond(Cli.isFreeCliLicense(cli))
    }

    get("/cli/usecli/{cli}/{licence}") {
        if (!checkApiKey(call)) return@get
        val cli = call.parameters["cli"] ?: run {
            call.respondText("Missing or malformed cli", status = HttpStatusCode.BadRequest)
            return@get
        }
        val licence = call.parameters["licence"] ?: run {
            call.respondText("Missing or malformed licence", status = HttpStatusCode.BadRequest)
            return@get
        }
        // This route passes both segments to Cli.setCliLicense, while the routes above only pass
        // them to the Cli methods whose names start with is.
        call.respond(Cli.setCliLicense(cli, licence))
    }
}
