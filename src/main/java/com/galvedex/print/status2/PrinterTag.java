/*
 * Declares an empty interface with no methods or constants.
 */
package com.galvedex.print.status2;

public interface PrinterTag {
}
