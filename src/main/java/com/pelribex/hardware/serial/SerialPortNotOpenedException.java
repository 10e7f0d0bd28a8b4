/*
 * Builds an IllegalStateException message that appends the caller's class, method, file and line,
 * for example "Port closed. (a.B.read @ B.java:42)".
 */
package com.pelribex.hardware.serial;

import java.util.Locale;

public class SerialPortNotOpenedException extends IllegalStateException {
    public SerialPortNotOpenedException(String message, StackTraceElement traceElement) {
        super(formatMessage(message, traceElement));
    }

    public static final String formatMessage(String message, StackTraceElement traceElement) {
        // Formats with the default locale, so the digits of the line number follow that locale.
        return String.format(Locale.getDefault(), "%s. (%s.%s @ %s:%d)", message,
                traceElement.getClassName(), traceElement.getMethodName(),
                traceElement.getFileName(), traceElement.getLineNumber());
    }
}
