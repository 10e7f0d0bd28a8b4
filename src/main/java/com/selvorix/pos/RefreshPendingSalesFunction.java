/*
 * Kotlin Function2 wrapper that lets Java pass ServerService.Companion.refreshPendingSales as a
 * coroutine block. The scope is unused and the continuation is forwarded.
 */
package com.selvorix.pos;

import com.selvorix.pos.server.ServerService;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class RefreshPendingSalesFunction implements Function2 {
    public RefreshPendingSalesFunction() {}

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ServerService.Companion.refreshPendingSales((Continuation) continuation);
    }
}
