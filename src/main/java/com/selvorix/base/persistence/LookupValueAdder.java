/*
 * Adds one key/value entry with its initial state to the domain's lookup and returns that same
 * lookup, so a further CreateValue call can be chained onto the result.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pEnum;

public final class LookupValueAdder {
    public static fpDataDomainLookUp addLookupValue(fpDataDomain domain, String key, String value, pEnum.gsDataDomainLookUpValueStatEnum initialState) {
        domain.getDomain_Lookup().CreateValue(key,value, initialState);
        return domain.getDomain_Lookup();
    }
}
