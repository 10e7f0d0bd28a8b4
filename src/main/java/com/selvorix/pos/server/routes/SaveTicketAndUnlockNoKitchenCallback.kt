/*
 * Adapts the save-and-unlock-without-kitchen callback of ReceiptOperations to coroutines: the
 * continuation given at construction is resumed with the SimpleResult that
 * onSaveTicketAndUnlockNoKitchen receives.
 */
package com.selvorix.pos.server.routes

import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.server.data.ReceiptOperations
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SaveTicketAndUnlockNoKitchenCallback(private val continuation: Continuation<SimpleResult>): ReceiptOperations.Companion.OnSaveTicketAndUnlockNoKitchen {
    override fun onSaveTicketAndUnlockNoKitchen(result: SimpleResult) {
        continuation.resume(result)
    }

}
