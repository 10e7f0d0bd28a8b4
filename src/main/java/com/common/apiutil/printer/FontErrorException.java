/*
 * Reports a font error from the printer. getDescription returns fixed text, and each constructor
 * passes its message and cause on to CommonException.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <b> The printer cannot work</b>
 * <hr>
 */
public class FontErrorException extends CommonException {

    public FontErrorException() {}

    @Override
    public String getDescription(){return "Font Error!";}

    public FontErrorException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
    public FontErrorException(String detailMessage) {

        super(detailMessage);
    }
    public FontErrorException(Throwable throwable) {

        super(throwable);
    }
}
