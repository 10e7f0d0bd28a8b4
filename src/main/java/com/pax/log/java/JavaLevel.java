package com.pax.log.java;

import java.util.logging.Level;

/**
 * The wrapper's log levels as java.util.logging levels, each at the value of the nearest standard
 * level (VERBOSE = FINEST ... ERROR = SEVERE) and printed under its own name.
 */
public final class JavaLevel extends Level {

    private static final long serialVersionUID = 1L;

    /**
     * The values equal the standard levels, so a Logger threshold set with a standard Level
     * filters these in the same way; only the printed name differs.
     */
    public static final Level VERBOSE = new JavaLevel("VERBOSE", Level.FINEST.intValue());
    public static final Level DEBUG = new JavaLevel("DEBUG", Level.FINE.intValue());
    public static final Level INFO = new JavaLevel("INFO", Level.INFO.intValue());
    public static final Level WARN = new JavaLevel("WARN", Level.WARNING.intValue());
    public static final Level ERROR = new JavaLevel("ERROR", Level.SEVERE.intValue());

    /**
     * The constructor is private, so these five are the only instances of this class.
     */
    private JavaLevel(String name, int value) {
        super(name, value);
    }
}
