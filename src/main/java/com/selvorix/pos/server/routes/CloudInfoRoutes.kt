package com.selvorix.pos.server.routes

import com.selvorix.pos.server.data.CloudInfo
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

/**
 * Cloud link data of this server, read by RestfulServerGetCloudInformation.
 */
fun Route.cloudInfoRoutes() {

    get("/getclouddata") {
        if (!checkApiKey(call)) return@get
        // No parameters: every caller that passes the key check gets the same answer.
        call.respond(CloudInfo.getCloudInfo())
    }
}
