/*
 * Registers five GET endpoints on a Ktor Route that return version, build and license data from
 * Version. Each handler does its work only when checkApiKey(call) returns true, and the routes
 * with path parameters answer 400 Bad Request with a plain-text message before calling Version if
 * a parameter is absent.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.parsingstructs.sVersion
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.data.Version
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.versionRoutes() {
    get("/getversion") {
        if (checkApiKey(call)) {
            val res: sVersion = Version.parseVersion()
            call.respond(res)
        }
    }
    get("/jsonbuild") {
        if (checkApiKey(call)) {
            val res: SimpleResult = Version.getJsonVersion()
            call.respond(res)
        }
    }

    get("/serverlicense") {
        if (checkApiKey(call)) {
            call.respond(Version.getServerLicense())
        }
    }

    get("/matchversion/{version}") {
        if (checkApiKey(call)) {
            // The elvis branch sends the 400 text, and return@get then leaves the handler, so
            // matchVersion is never called with a null version.
            val version = call.parameters["version"] ?: return@get call.respondText(
                "Missing or malformed version", status = HttpStatusCode.BadRequest
            )
            call.respond(Version.matchVersion(version))
        }
    }

    get("/freeterminal/{license}/{terminal}") {
        if (checkApiKey(call)) {
            val license = call.parameters["license"] ?: return@get call.respondText(
                "Missing or malformed license", status = HttpStatusCode.BadRequest
            )
            // The parameters are checked in order, so when both are absent only the license
            // message is sent.
            val terminal = call.parameters["terminal"] ?: return@get call.respondText(
                "Missing or malformed terminal", status = HttpStatusCode.BadRequest
            )
            call.respond(Version.freeTerminal(license, terminal))
        }
    }
}
