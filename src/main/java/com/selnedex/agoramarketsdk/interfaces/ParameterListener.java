/*
 * A callback pair: getParameter receives one non-null Parameter, and getParameterFailed receives a
 * non-null Throwable.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.Parameter;

import org.jetbrains.annotations.NotNull;

public interface ParameterListener {
    void getParameter(@NotNull Parameter parameters);

    void getParameterFailed(@NotNull Throwable throwable);
}
