package com.selnedex.agoramarketsdk.interfaces;

import org.jetbrains.annotations.NotNull;

/**
 * Listener to know if the SDK could get the token.
 */
public interface GetTokenListener {
    /**
     * Gets the token.
     * @param token the token value.
     */
    void onGetToken(@NotNull String token);

    /**
     * Called when the token could not be obtained.
     * @param throwable the cause of the error.
     */
    void onGetTokenFailed(@NotNull Throwable throwable);
}
