/*
 * Holds a shared singleton and a one-permit Semaphore named for pending orders, both built once in
 * the static initializer; with one permit, at most one thread holds it between acquire and
 * release.
 */
package com.selvorix.cloud.commons.process;

import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

public final class CommonProcess {
    @NotNull
    public static final CommonProcess INSTANCE;
    @NotNull
    public static final Semaphore pendingOrdersSemaphore;

    public CommonProcess() {
    }

    @NotNull
    public final Semaphore getPendingOrdersSemaphore() {
        return pendingOrdersSemaphore;
    }

    static {
        CommonProcess instance = new CommonProcess();
        INSTANCE = instance;
        pendingOrdersSemaphore = new Semaphore(1);
    }
}
