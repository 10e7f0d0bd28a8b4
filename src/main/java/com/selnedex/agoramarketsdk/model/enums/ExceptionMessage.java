/*
 * Fixed error texts for an inactive service session, an inactive client session, a service that is
 * not running, and a null response.
 */
package com.selnedex.agoramarketsdk.model.enums;

import org.jetbrains.annotations.NotNull;

public enum ExceptionMessage {
    /**
     * The texts name the required call, start() for the service session and activate() for the
     * client session.
     */
    ERRORMSG_NON_ACTIVE_SESSION ("Service session is not active, you need to call start() first."),
    ERRORMSG_NON_ACTIVE_CLIENT  ("Client session is not active, you need to call activate() first."),
    ERRORMSN_SERVICE_NOT_RUNNING ("Agora service is not running."),
    ERRORMSN_NULL_RESPONSE ("Response Null");

    /**
     * The JetBrains annotation only declares nullability for tools; it adds no check at run time.
     */
    @NotNull
    private final String value;

    private ExceptionMessage(String value){
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
