/*
 * Applies the same three settings as a lookup configuration and returns the domain's lookup. That
 * is the object that got the connection and query, and it need not be the lookup passed in.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;

public final class LookUpSourceConfigurer {
    public static fpDataDomainLookUp configureLookUpAndGet(fpDataDomainLookUp lookup, String display, fpDataDomain domain, String connection, String query) {
        lookup.setLookupSourceDisplay(display);
        domain.getDomain_Lookup().setDataConnection(connection);
        domain.getDomain_Lookup().setDataQuery(query);
        // The caller receives the object that holds the connection and query, even when lookup was
        // a different object.
        return domain.getDomain_Lookup();
    }
}
