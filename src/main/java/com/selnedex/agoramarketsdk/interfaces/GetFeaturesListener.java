/*
 * A callback pair in which getFeatures receives a non-null list of ActiveFeature and must itself
 * return a non-null list, while getFeaturesError takes the failure cause.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.ActiveFeature;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GetFeaturesListener {
    @NotNull
    List<ActiveFeature> getFeatures(@NotNull List<ActiveFeature> activeFeatures);

    void getFeaturesError(@NotNull Throwable throwable);
}
