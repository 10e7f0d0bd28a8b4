/*
 * Pairs a store's parameters with its array of terminals.
 */
package com.selvorix.cloud.commons.structs;

public class cStoreInfo {
    public cStoreParams params;
    public cTerminal[] terminals;
}
