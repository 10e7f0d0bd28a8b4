/*
 * A callback pair that delivers a non-null StatusResponse to getStatus, or a non-null Throwable to
 * getStatusFailed.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.StatusResponse;

import org.jetbrains.annotations.NotNull;

public interface GetStatusListener {
    void getStatus(@NotNull StatusResponse status);

    void getStatusFailed(@NotNull Throwable throwable);
}
