/*
 * Built like RefreshPendingSalesFunction but forwards to reloadPendingSales. CommonTaskRunnable
 * reaches that call through its own lambda.
 */
package com.selvorix.pos;

import com.selvorix.pos.server.ServerService;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class ReloadPendingSalesFunction implements Function2 {
    public ReloadPendingSalesFunction() {}

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ServerService.Companion.reloadPendingSales((Continuation) continuation);
    }
}
