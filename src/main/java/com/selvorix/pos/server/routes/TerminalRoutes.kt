package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.persistence.cTerminalInfo
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post

/**
 * Stores the terminal information a client posts (RestfulServerSetTerminal), as the local
 * connection kind of syTerminal.setTerminal does.
 */
fun Route.terminalRoutes() {

    post("/terminal/set") {
        if (!checkApiKey(call)) return@post
        val terminalInfo = call.receive<cTerminalInfo.cTerminalInfoAuto>()
        cTerminalInfo.SetTerminal(terminalInfo)
        // The answer is true whatever SetTerminal did, provided it returned without throwing.
        call.respond(SimpleResult(true))
    }
}
