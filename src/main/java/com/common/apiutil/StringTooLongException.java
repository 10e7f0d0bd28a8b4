/*
 * CommonException subtype for content that is too long, going by its description; constructors
 * forward to the parent and getDescription returns a short fixed text, never the detail message.
 */
package com.common.apiutil;

public class StringTooLongException extends CommonException {
    private static final long serialVersionUID = 1L;

    public StringTooLongException() {
        super();
    }

    public String getDescription() {
        return "content too long";
    }

    public StringTooLongException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public StringTooLongException(String detailMessage) {
        super(detailMessage);
    }

    public StringTooLongException(Throwable throwable) {
        super(throwable);
    }

}
