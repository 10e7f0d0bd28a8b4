package com.selvorix.base.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;

/**
 * Gives an editor or field its own instance of a registered domain.
 */
public final class fpDataDomainWrapper {

    private fpDataDomainWrapper() {}

    /**
     * A non-master copy of the domain registered under that id (see fpDataDomain's copy
     * constructor), or null when no domain has that id. A database lookup's copy has its query's
     * rows bound (the source list the combo boxes read; fpGenericData.cleanUpResources closes it).
     */
    public static fpDataDomain InstanciaDomain(String domainId) {
        fpDataDomain master = fpCommonDomains.GetDataDomainFindById(domainId);
        if (master == null) return null;
        fpDataDomain domain = new fpDataDomain(master);
        fpDataDomainLookUp lookup = domain.getDomain_Lookup();
        if (domain.getDomain_Kind() == pEnum.DataDomainKind.LookupData && lookup.getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.Database
                && pBasics.isNotNullAndEmpty(lookup.getDataQuery())) {
            fpGenericDataSource source = new fpGenericDataSource(null);
            source.setConnectionId(lookup.getDataConnection());
            source.setQuery(lookup.getDataQuery());
            source.activateDataConnection(false);
            lookup.setLookBBDD(source);
            lookup.setLookSOURCE(source.getCursor());
            lookup.AttachBinding();
        }
        return domain;
    }
}
