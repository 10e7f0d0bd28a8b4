/*
 * CommonException subtype for a denied permission; it adds no state of its own, so getMessage and
 * getCause come from the parent, while getDescription returns a constant text for this case.
 */
package com.common.apiutil;

public class PermissionDenyException extends CommonException {

    private static final long serialVersionUID = 1149990948139378861L;

    public PermissionDenyException() {
        super();
    }

    public String getDescription() {
        return "Permission Deny!";
    }

    public PermissionDenyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PermissionDenyException(String detailMessage) {
        super(detailMessage);
    }

    public PermissionDenyException(Throwable throwable) {
        super(throwable);
    }

}
