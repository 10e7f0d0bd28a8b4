/*
 * A single callback that receives a boolean result and a non-null description string.
 */
package com.selnedex.agoramarketsdk.interfaces;

import org.jetbrains.annotations.NotNull;

public interface ReadyListener {
    void onAccepted(boolean ok, @NotNull String description);
}
