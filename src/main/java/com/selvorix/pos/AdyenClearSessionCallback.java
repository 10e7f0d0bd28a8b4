/*
 * Kotlin two-argument function that ignores its first argument and passes the continuation to
 * AdyenNyc1.Companion.clearSession, returning its result.
 */
package com.selvorix.pos;

import com.selvorix.pos.adyen.AdyenNyc1;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class AdyenClearSessionCallback implements Function2 {
    public AdyenClearSessionCallback() {}

    @Override
    public final Object invoke(Object param1, Object param2) {
        return AdyenNyc1.Companion.clearSession((Continuation)param2);
    }
}
