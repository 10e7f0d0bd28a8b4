/*
 * Serves a plain-text greeting at the root path that names the device model from Build.MODEL, with
 * no API key check.
 */
package com.selvorix.pos.server.routes

import android.os.Build
import io.ktor.http.ContentType
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.dummyRoutes() {
    get("/") {
        call.respondText("Hello!! You are here in ${Build.MODEL}", ContentType.Text.Plain)
    }
}
