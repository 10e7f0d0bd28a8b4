package com.selvorix.pos.server.routes

import com.selvorix.cloud.commons.sync.cQueueManager
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.commons.syncro.structs.receipts.AnnotateQueue
import com.selvorix.pos.server.data.CloudInfo
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post

/**
 * Cloud queue items sent by the clients: a whole element (RestfulServerAddQueueItem) or an
 * annotation turned into one (RestfulServerAnnotateQueue); both are queued on this server.
 */
fun Route.queueRoutes() {

    post("/queue/additem") {
        if (!checkApiKey(call)) return@post
        // A body that cannot be read as a cQueueElement throws here, before anything is queued.
        val element = call.receive<cQueueManager.cQueueElement>()
        cQueueManager.addElement(element, true)
        // True means the element was queued on this server, not that it reached the cloud.
        call.respond(SimpleResult(true))
    }

    post("/queue/annotate") {
        if (!checkApiKey(call)) return@post
        val annotation = call.receive<AnnotateQueue>()
        call.respond(CloudInfo.queueAnnotate(annotation))
    }
}
