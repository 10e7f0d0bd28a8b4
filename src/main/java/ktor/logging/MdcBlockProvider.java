/*
 * Ktor MDCProvider, exposed as a shared singleton, whose withMDCBlock calls the block directly on
 * the given continuation and follows Kotlin's suspend-function calling convention for its return
 * value.
 */
package ktor.logging;

import io.ktor.server.application.ApplicationCall;
import io.ktor.server.logging.MDCProvider;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the block as is, without adding any MDC entries.
 */
public final class MdcBlockProvider implements MDCProvider {

    @NotNull
    public static final MdcBlockProvider INSTANCE = new MdcBlockProvider();

    public MdcBlockProvider() {
        ;
    }

    @Override
    public @Nullable Object withMDCBlock(@NotNull ApplicationCall applicationCall, @NotNull Function1<? super Continuation<? super Unit>, ?> function1, @NotNull Continuation<? super Unit> $completion) {
        Object result = function1.invoke($completion);
        // The suspension marker must be passed up unchanged so the caller suspends as well; any
        // other result means the block completed, so Unit is returned instead.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
