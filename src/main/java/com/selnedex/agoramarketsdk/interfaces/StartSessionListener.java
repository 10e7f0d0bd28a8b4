/*
 * Two argument-free callbacks, onStartSessionSuccess and onStartSessionFailure; the failure
 * callback carries no cause.
 */
package com.selnedex.agoramarketsdk.interfaces;

public interface StartSessionListener {
    void onStartSessionSuccess();

    void onStartSessionFailure();
}
