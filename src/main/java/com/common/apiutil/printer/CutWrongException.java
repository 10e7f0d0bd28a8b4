/*
 * Reports a wrong paper cut. getDescription ignores the detail message and returns fixed text,
 * while the constructors hand message and cause to CommonException.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <b> The printer cannot work</b>
 * <hr>
 */
public class CutWrongException extends CommonException {

    public CutWrongException() {}

    @Override
    public String getDescription(){return "Paper Cut Wrong!";}

    public CutWrongException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);

    }
    public CutWrongException(String detailMessage) {
        super(detailMessage);

    }
    public CutWrongException(Throwable throwable) {
        super(throwable);

    }
}
