package com.common.apiutil;

import java.lang.reflect.InvocationTargetException;

/**
 * Tells which exception the device service threw through a reflective call: the service's own
 * exception classes are matched by name, e.g. "NoPaper" matches a NoPaperException.
 */
public final class ExceptionMatcher {

    private ExceptionMatcher() {
    }

    public static boolean matches(InvocationTargetException exception, String name) {
        Throwable target = exception.getTargetException();
        // Throwable.toString() gives the class name plus the message, so the name can also match
        // message text. A null target never matches.
        return target != null && target.toString().contains(name);
    }
}
