/*
 * A callback pair: saveOperation takes no arguments, and saveOperationError takes a non-null
 * Throwable.
 */
package com.selnedex.agoramarketsdk.interfaces;

import org.jetbrains.annotations.NotNull;

public interface SaveOperationListener {
    void saveOperation();

    void saveOperationError(@NotNull Throwable throwable);
}
