/*
 * Sets the display source on lookup, and sets the data connection and query on the domain's own
 * lookup. If domain's lookup is passed as lookup, all three settings land on one object.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;

public final class LookUpConfigurer {
    public static void configureLookUp(fpDataDomainLookUp lookup, String display, fpDataDomain domain, String connection, String query) {
        lookup.setLookupSourceDisplay(display);
        domain.getDomain_Lookup().setDataConnection(connection);
        domain.getDomain_Lookup().setDataQuery(query);
    }
}
