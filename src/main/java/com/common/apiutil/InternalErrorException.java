/*
 * CommonException subtype for unexpected errors; its four constructors mirror the parent's one for
 * one, and getDescription returns a constant text that does not include the detail message or
 * cause.
 */
package com.common.apiutil;

public class InternalErrorException extends CommonException {

    private static final long serialVersionUID = 8612451431999960519L;

    public InternalErrorException() {
        super();
    }

    public String getDescription() {
        return "Unexpected error occur!";
    }

    public InternalErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InternalErrorException(String detailMessage) {
        super(detailMessage);
    }

    public InternalErrorException(Throwable throwable) {
        super(throwable);
    }

}
