/*
 * Resumes a suspended coroutine with the SimpleResult that ReceiptOperations reports through its
 * save-and-unlock callback, which lets the caller await the save as a value.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.data.ReceiptOperations
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SaveTicketAndUnlockCallback(private val continuation: Continuation<SimpleResult>): ReceiptOperations.Companion.OnSaveTicketAndUnlock {
    override fun onSaveTicketAndUnlock(result: SimpleResult) {
        continuation.resume(result)
    }

}
