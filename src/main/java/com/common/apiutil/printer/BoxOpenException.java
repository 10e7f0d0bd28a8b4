/*
 * Reports that the printer box is open. getDescription always returns the same fixed text, and the
 * other constructors only forward message and cause to CommonException.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <b> The main printer is open</b>
 * <hr>
 */
public class BoxOpenException extends CommonException {

    public BoxOpenException() {}

    @Override
    public String getDescription(){return "Box Open!";}

    public BoxOpenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    public BoxOpenException(String detailMessage) {
        super(detailMessage);
    }
    public BoxOpenException(Throwable throwable) {
        super(throwable);
    }
}
