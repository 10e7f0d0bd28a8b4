/*
 * Single yes-or-no answer about whether values exist.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cHasData {
    public boolean hasValues;
}
