/*
 * A callback pair: activate signals success, and activateError receives a non-null Throwable.
 */
package com.selnedex.agoramarketsdk.interfaces;

import org.jetbrains.annotations.NotNull;

public interface ActivationListener {
    void activate();

    void activateError(@NotNull Throwable throwable);
}
