/*
 * Single flag reporting whether anything changed.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cOutOfStockCheckResult {
    public boolean changed;
}
