/*
 * A single method that takes an enable flag and a non-null feature name and returns a non-null
 * BasicResponse.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.BasicResponse;

import org.jetbrains.annotations.NotNull;

public interface SetFeatureListener {
    @NotNull
    BasicResponse setFeature(boolean enable, @NotNull String feature);
}
