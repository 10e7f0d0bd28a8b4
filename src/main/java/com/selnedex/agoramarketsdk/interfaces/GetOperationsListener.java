/*
 * A callback pair: getOperations receives a non-null OperationsResponse, and getOperationsError
 * receives a non-null Throwable.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.OperationsResponse;

import org.jetbrains.annotations.NotNull;

public interface GetOperationsListener {
    void getOperations(@NotNull OperationsResponse response);

    void getOperationsError(@NotNull Throwable throwable);
}
