/*
 * Five period lengths, from a day to a year, plus an unlimited one.
 */
package com.selnedex.agoramarketsdk.model.enums;

public enum PredictionType {
    DAY,
    WEEK,
    MONTH,
    YEAR,
    UNLIMITED
}
