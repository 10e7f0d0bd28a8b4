/*
 * CommonException subtype for an operation or function the current SDK or hardware does not
 * support, per its description; constructors pass message and cause to the parent unchanged, and
 * getDescription returns one constant sentence.
 */
package com.common.apiutil;

//不支持
public class NotSupportYetException extends CommonException {

    private static final long serialVersionUID = 2975865503741011861L;

    public NotSupportYetException() {
        super();
    }

    public String getDescription() {
        return "The operation or the function is not supported for current SDK/Hardware !";
    }

    public NotSupportYetException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NotSupportYetException(String detailMessage) {
        super(detailMessage);
    }

    public NotSupportYetException(Throwable throwable) {
        super(throwable);
    }

}
