/*
 * A Runnable that looks up the location and then starts an AdyenNyc1 warm-up in a GlobalScope
 * coroutine on the main dispatcher. Completion reaches the given device through an
 * AdyenWarmUpCompletionCallback.
 */
package com.selvorix.pos;

import android.content.Context;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.exporters.core.pLocation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public class AdyenWarmUpRunnable implements Runnable {
    private final Context context;
    private final cCommon.IWarmUpPaymentDevice device;

    public AdyenWarmUpRunnable(Context context, cCommon.IWarmUpPaymentDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    public void run() {
        // The lookup runs synchronously on whatever thread calls run, before the coroutine starts,
        // and it uses psCommon's main context rather than the stored one.
        pLocation.Companion.getLocation(psCommon.INSTANCE.getContextMain());

        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> {
            return warmUp(this, context, device, scope, continuation);
        });
    }

    /**
     * A static helper shaped like a suspend body: $completion is forwarded so warmUp can suspend,
     * and its return value becomes the coroutine block's result.
     */
    private static Object warmUp(AdyenWarmUpRunnable owner, Context context,
                          cCommon.IWarmUpPaymentDevice device, CoroutineScope $this$launch, Continuation<? super Unit> $completion) {
        return AdyenNyc1.Companion.warmUp(context, new AdyenWarmUpCompletionCallback(owner, device), $completion);
    }
}
