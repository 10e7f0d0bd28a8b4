/*
 * Reports a broken printer. getDescription returns fixed text regardless of any message, and the
 * constructors forward message and cause to CommonException unchanged.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <b> The printer cannot work</b>
 * <hr>
 */
public class BrokenException extends CommonException {

    public BrokenException() {}

    @Override
    public String getDescription(){return "The printer is broken!";}

    public BrokenException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
    public BrokenException(String detailMessage) {

        super(detailMessage);
    }
    public BrokenException(Throwable throwable) {

        super(throwable);
    }
}
