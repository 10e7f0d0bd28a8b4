/*
 * CommonException subtype that the decode classes throw or print when a reflective call hits a
 * null service class or instance; constructors only delegate, and getDescription returns fixed
 * text.
 */
package com.common.apiutil;

public class NoClassObjectsException extends CommonException {

    public NoClassObjectsException() {
        super();
    }

    public String getDescription() {
        return "Cannot find class object!";
    }

    public NoClassObjectsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NoClassObjectsException(String detailMessage) {
        super(detailMessage);
    }

    public NoClassObjectsException(Throwable throwable) {
        super(throwable);
    }

}
