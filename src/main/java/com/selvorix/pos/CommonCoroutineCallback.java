/*
 * Kotlin two-argument function that casts its arguments to a CoroutineScope and a Continuation and
 * passes both to cCommon.runCoroutineTask; arguments of other types throw.
 */
package com.selvorix.pos;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class CommonCoroutineCallback implements Function2 {
    public CommonCoroutineCallback() {}

    @Override
    public final Object invoke(Object param1, Object param2) {
        return cCommon.runCoroutineTask((CoroutineScope)param1, (Continuation)param2);
    }
}
