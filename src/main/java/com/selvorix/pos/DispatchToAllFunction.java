/*
 * Wraps ServerService.Companion.dispatchToAll as a Kotlin Function2 so it can serve as a coroutine
 * block. The scope is ignored and the continuation is passed through.
 */
package com.selvorix.pos;

import com.selvorix.pos.server.ServerService;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class DispatchToAllFunction implements Function2 {
    public DispatchToAllFunction() {}

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ServerService.Companion.dispatchToAll((Continuation) continuation);
    }
}
