/*
 * Kotlin two-argument function that keeps the Context given at construction and, when invoked,
 * ignores its first argument and passes that context with the continuation to
 * AdyenNyc1.Companion.warmUpAndClearSession.
 */
package com.selvorix.pos;

import android.content.Context;

import com.selvorix.pos.adyen.AdyenNyc1;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class AdyenWarmUpCallback implements Function2 {
    public final Context context;

    public AdyenWarmUpCallback(Context context) {
        this.context = context;
    }

    @Override
    public final Object invoke(Object param1, Object param2) {
        return AdyenNyc1.Companion.warmUpAndClearSession(this.context, (Continuation)param2);
    }
}
