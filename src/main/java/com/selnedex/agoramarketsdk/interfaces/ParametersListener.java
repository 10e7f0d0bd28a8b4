/*
 * A callback pair: getParameters receives a non-null list of Parameter, and getParametersFailed
 * receives a non-null failure cause.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.Parameter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ParametersListener {
    void getParameters(@NotNull List<Parameter> parameters);

    void getParametersFailed(@NotNull Throwable throwable);
}
