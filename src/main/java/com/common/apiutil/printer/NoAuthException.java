/*
 * Reports that the printer is not authorized. getDescription returns fixed text, and the
 * constructors pass message and cause through to CommonException.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <b> The printer cannot work</b>
 * <hr>
 */
public class NoAuthException extends CommonException {

    public NoAuthException() {}

    @Override
    public String getDescription(){return "The printer not auth!";}

    public NoAuthException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    public NoAuthException(String detailMessage) {

        super(detailMessage);
    }
    public NoAuthException(Throwable throwable) {

        super(throwable);
    }
}
