/*
 * Four flags reporting which kinds of store setup are present.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cHasStoreData {
    public boolean hasEmployees;
    public boolean hasRegion;
    public boolean hasPriceLevels;
    public boolean hasInfoStore;
}
