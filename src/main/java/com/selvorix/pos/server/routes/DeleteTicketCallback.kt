/*
 * Bridges the ReceiptOperations delete-ticket callback to a coroutine, so a suspended caller
 * receives the delete SimpleResult as its value.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.data.ReceiptOperations
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DeleteTicketCallback(private val continuation: Continuation<SimpleResult>): ReceiptOperations.Companion.OnDeleteTicket {
    override fun onDeleteTicket(result: SimpleResult) {
        continuation.resume(result)
    }

}
