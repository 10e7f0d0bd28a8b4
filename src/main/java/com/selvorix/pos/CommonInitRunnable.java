/*
 * Starts a detached coroutine on the main dispatcher that refreshes pending sales through
 * ServerService whenever this Runnable runs.
 */
package com.selvorix.pos;

import com.selvorix.pos.server.ServerService;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class CommonInitRunnable implements Runnable {
    @Override
    public final void run() {
        // run returns at once, because the refresh is only scheduled on the main dispatcher and
        // not run inline.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> ServerService.Companion.refreshPendingSales(continuation));
    }
}
