/*
 * Sets the kind on the lookup argument, and the name and source key on the domain's own lookup,
 * then returns the domain's lookup. The callers shown pass the domain's own lookup as the first
 * argument, so all three settings end up on one object.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pEnum;

public final class LookupConfigurer {
    public static fpDataDomainLookUp configureLookup(fpDataDomainLookUp lookup, pEnum.gsDataDomainLookUpKindEnum lookupKind, fpDataDomain domain, String lookupName,String lookupSourceKey) {
        lookup.setLookupKind(lookupKind);
        domain.getDomain_Lookup().setLookupName(lookupName);
        domain.getDomain_Lookup().setLookupSourceKey(lookupSourceKey);

        return domain.getDomain_Lookup();

    }
}
