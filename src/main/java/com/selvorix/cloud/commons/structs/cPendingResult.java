/*
 * Holds a single flag that reports whether something was updated.
 */
package com.selvorix.cloud.commons.structs;

public class cPendingResult {
    public boolean isUpdated;
}
