/*
 * A callback pair: getStatus receives a non-null GpsCoordinates object, and getStatusError
 * receives a non-null Throwable.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.GpsCoordinates;

import org.jetbrains.annotations.NotNull;

public interface GetGpsCoordinatesListener {
    void getStatus(@NotNull GpsCoordinates gpsCoordinates);

    void getStatusError(@NotNull Throwable throwable);
}
