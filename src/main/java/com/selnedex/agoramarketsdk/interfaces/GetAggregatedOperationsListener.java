/*
 * A callback pair: getAggregatedOperations receives a non-null ArrayList of
 * AggregatedApplicationOperation, declared as the concrete ArrayList type, while
 * getAggregatedOperationsFailed receives a non-null Throwable.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.AggregatedApplicationOperation;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface GetAggregatedOperationsListener {
    void getAggregatedOperations(@NotNull ArrayList<AggregatedApplicationOperation> response);

    void getAggregatedOperationsFailed(@NotNull Throwable throwable);
}
