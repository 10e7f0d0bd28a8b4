/*
 * A single callback that receives a validity flag and a non-null message string.
 */
package com.selnedex.agoramarketsdk.interfaces;

import org.jetbrains.annotations.NotNull;

public interface ApiKeyValidationListener {
    void finishValidation(boolean valid, @NotNull String message);
}
