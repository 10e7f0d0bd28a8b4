/*
 * A callback pair: onGeneralInformationComplete receives the response as a non-null String, and
 * onGeneralInformationFailed receives a non-null Throwable.
 */
package com.selnedex.agoramarketsdk.interfaces;

import org.jetbrains.annotations.NotNull;

public interface GeneralInformationCompleteListener {
    void onGeneralInformationComplete(@NotNull String response);

    void onGeneralInformationFailed(@NotNull Throwable throwable);
}
