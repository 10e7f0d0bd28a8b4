/*
 * A callback pair: getOperationsStatistics receives a non-null ArrayList of QuestionStatistic, and
 * getOperationsStatisticsFailed receives the non-null failure cause.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.QuestionStatistic;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface GetOperationsStatisticsListener {
    void getOperationsStatistics(@NotNull ArrayList<QuestionStatistic> response);

    void getOperationsStatisticsFailed(@NotNull Throwable throwable);
}
