/*
 * A callback pair that delivers either a non-null GeneralInformationResponse object or a non-null
 * Throwable; unlike the String-based listener, the response arrives already typed.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.GeneralInformationResponse;

import org.jetbrains.annotations.NotNull;

public interface GeneralInformationListener {
    void onGeneralInformation(@NotNull GeneralInformationResponse response);

    void onGeneralInformationFailed(@NotNull Throwable throwable);
}
