/*
 * Maps GET and DELETE on the same tracker path to Trackers.getPendingSync and
 * Trackers.deleteTracker. Each is guarded by the API key check and answers 400 with a text when
 * the tracker segment is missing.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.Trackers
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get

/**
 * /trackers/{scope}/{tracker} (RestfulServerGetPendingTrackers): GET answers the trackers after
 * the given one with the suggested sync, DELETE retires that tracker.
 */
fun Route.trackerRoutes() {

    get("/trackers/{scope}/{tracker}") {
        if (!checkApiKey(call)) return@get
        val tracker = call.parameters["tracker"] ?: run {
            call.respondText("Missing or malformed tracker", status = HttpStatusCode.BadRequest)
            return@get
        }
        // The scope segment is needed for the route to match, but the lookup goes by the tracker
        // segment alone.
        call.respond(Trackers.getPendingSync(tracker))
    }

    delete("/trackers/{scope}/{tracker}") {
        if (!checkApiKey(call)) return@delete
        val tracker = call.parameters["tracker"] ?: run {
            call.respondText("Missing or malformed tracker", status = HttpStatusCode.BadRequest)
            return@delete
        }
        call.respond(Trackers.deleteTracker(tracker))
    }
}
