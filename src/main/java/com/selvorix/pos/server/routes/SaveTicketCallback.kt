/*
 * Wraps a coroutine continuation as a ReceiptOperations save-ticket listener, resuming the
 * suspended caller with the SimpleResult passed to onSaveTicket.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.data.ReceiptOperations
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SaveTicketCallback(private val continuation: Continuation<SimpleResult>): ReceiptOperations.Companion.OnSaveTicket {
    override fun onSaveTicket(result: SimpleResult) {
        continuation.resume(result)
    }

}
