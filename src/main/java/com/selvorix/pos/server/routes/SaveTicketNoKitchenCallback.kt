/*
 * Lets a coroutine await the no-kitchen ticket save: ReceiptOperations calls
 * onSaveTicketNoKitchen, which resumes the held continuation with that SimpleResult.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.data.ReceiptOperations
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SaveTicketNoKitchenCallback(private val continuation: Continuation<SimpleResult>): ReceiptOperations.Companion.OnSaveTicketNoKitchen {
    override fun onSaveTicketNoKitchen(result: SimpleResult) {
        continuation.resume(result)
    }

}
