/*
 * A callback pair: cancelOperation receives a non-null list of ApplicationOperationDto, and
 * cancelOperationError receives a non-null Throwable instead.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.ApplicationOperationDto;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CancelOperationListener {
    void cancelOperation(@NotNull List<ApplicationOperationDto> applicationOperationDto);

    void cancelOperationError(@NotNull Throwable throwable);
}
