/*
 * Signals that the printer cannot find its black block mark. Like its sibling printer exceptions,
 * it extends CommonException, returns fixed getDescription text and forwards message and cause to
 * the superclass.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <hr>
 *
 * This exception is thrown when the printing device cannot find black block(stamp)
 */
public class BlackBlockNotFoundException extends CommonException {
    private static final long serialVersionUID = 1L;

    public BlackBlockNotFoundException() {};
    /**
     * Description
     */
    @Override
    public String getDescription(){return "The Printer Cannot Find Black Block!";}

    public BlackBlockNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    public BlackBlockNotFoundException(String detailMessage) {
        super(detailMessage);
    }
    public BlackBlockNotFoundException(Throwable throwable) {
        super(throwable);
    }
}
