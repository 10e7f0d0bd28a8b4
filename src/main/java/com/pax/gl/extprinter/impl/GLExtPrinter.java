/*
 * Factory that returns an EscPosPrinter, built from the given listener and comm index, as an
 * IExtPrinter.
 */
package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.inf.ICommListener;
import com.pax.gl.extprinter.inf.IExtPrinter;

public class GLExtPrinter {
    /**
     * create EscPos Printer
     */
    public static IExtPrinter createEscPosPrinter(ICommListener listener, int commIndex) {
        return new EscPosPrinter(listener, commIndex);
    }
}
