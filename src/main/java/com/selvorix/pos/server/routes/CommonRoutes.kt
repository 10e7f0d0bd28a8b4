/*
 * Guards Ktor routes with the apiKey header, which must exactly equal cCommon.apiKey. When it
 * returns false, a 403 reply has already been sent, so callers must return without responding
 * again.
 */
package com.selvorix.pos.server.routes

import com.selvorix.base.syncro.cCommon
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondText

suspend fun checkApiKey( call : ApplicationCall) : Boolean
{
    if (call.request.headers.contains("apiKey"))
    {
        // A key that is present but wrong gets its own message, separate from a missing header.
        if (call.request.headers["apiKey"].equals(cCommon.apiKey) )
            return true;
        else
            call.respondText("Invalid apiKey",status = HttpStatusCode.Forbidden);
    }
    else
        call.respondText("Missing apiKey",status = HttpStatusCode.Forbidden);

    return false;
}

/**
 * Receiver form of checkApiKey(call), used by the routes that write call.checkApiKey().
 */
@JvmName("checkApiKeyOfCall")
suspend fun ApplicationCall.checkApiKey() : Boolean = checkApiKey(this)
