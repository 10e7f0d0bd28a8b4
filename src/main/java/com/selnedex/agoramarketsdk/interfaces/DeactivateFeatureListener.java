/*
 * A callback pair: a no-argument success method, and a failure method that takes a non-null
 * Throwable.
 */
package com.selnedex.agoramarketsdk.interfaces;

import org.jetbrains.annotations.NotNull;

public interface DeactivateFeatureListener {
    void onDeactivateFeatureSuccess();

    void onDeactivateFeatureFailure(@NotNull Throwable throwable);
}
