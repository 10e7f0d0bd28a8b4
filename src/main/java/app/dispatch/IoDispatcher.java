/*
 * Coroutine dispatcher that sends every task to the shared default scheduler, flagged as blocking
 * work, and reports itself as Dispatchers.IO. Parallelism limits below the scheduler's maximum
 * pool size get a limited view from the base class. Larger limits return this dispatcher itself.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.InternalCoroutinesApi;
import kotlinx.coroutines.internal.LimitedDispatcherKt;
import kotlinx.coroutines.scheduling.DefaultScheduler;
import kotlinx.coroutines.scheduling.TasksKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IoDispatcher
extends CoroutineDispatcher {

    @NotNull
    public static final IoDispatcher instance = new IoDispatcher();

    public IoDispatcher() {}

    @Override
    public void dispatch(@NotNull CoroutineContext context, @NotNull Runnable block) {
        // The first flag submits the task as blocking; the last flag is false for ordinary
        // dispatch.
        DefaultScheduler.INSTANCE.dispatchWithContext$kotlinx_coroutines_core(block, true, false);
    }

    @NotNull
    @Override
    public String toString() {
        return "Dispatchers.IO";
    }

    @Override
    @InternalCoroutinesApi
    public void dispatchYield(@NotNull CoroutineContext context, @NotNull Runnable block) {
        // Same scheduler call as dispatch, except that the last flag is true for yields.
        DefaultScheduler.INSTANCE.dispatchWithContext$kotlinx_coroutines_core(block, true, true);
    }

    @NotNull
    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism, @Nullable String name) {
        // Rejects a parallelism below 1 before any dispatcher is built.
        LimitedDispatcherKt.checkParallelism(parallelism);
        // A limit at or above the maximum pool size can never constrain anything. In that case
        // this dispatcher is returned, wrapped only when a name is given.
        return parallelism >= TasksKt.MAX_POOL_SIZE
            ? LimitedDispatcherKt.namedOrThis(this, name)
            : super.limitedParallelism(parallelism, name);
    }
    
}
