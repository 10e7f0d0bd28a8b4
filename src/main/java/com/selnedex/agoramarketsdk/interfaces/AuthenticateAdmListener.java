/*
 * A single callback that receives one boolean flag named success and nothing else.
 */
package com.selnedex.agoramarketsdk.interfaces;

public interface AuthenticateAdmListener {
    void authenticationSuccess(boolean success);
}
