/*
 * Turns the ReceiptOperations save-unlock-and-print callback into a coroutine result:
 * onSaveTicketAndUnlockAndPrint resumes the stored continuation, so the suspended caller gets the
 * SimpleResult.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.data.ReceiptOperations
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SaveTicketAndUnlockAndPrintCallback(private val continuation: Continuation<SimpleResult>): ReceiptOperations.Companion.OnSaveTicketAndUnlockAndPrint {
    override fun onSaveTicketAndUnlockAndPrint(result: SimpleResult) {
        continuation.resume(result)
    }
}
