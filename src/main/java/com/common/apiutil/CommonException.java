/*
 * Checked base exception for the device API: the four constructors pass message and cause straight
 * to Exception, and getDescription returns one fixed text whatever message was given.
 */
package com.common.apiutil;

public class CommonException extends Exception {

    private static final long serialVersionUID = 1136193940236894072L;

    public CommonException() {
        super();
    }

    public String getDescription() {
        return "Exception occur during pos device operation!";
    }

    public CommonException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CommonException(String detailMessage) {
        super(detailMessage);
    }

    public CommonException(Throwable throwable) {
        super(throwable);
    }

}
