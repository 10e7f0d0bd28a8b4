package com.selvorix.base.persistence;

/**
 * Gives an editor or field its own instance of a registered domain.
 */
public final class fpDataDomainWrapper {

    private fpDataDomainWrapper() {}

    /**
     * A non-master copy of the domain registered under that id (see fpDataDomain's copy
     * constructor), or null when no domain has that id.
     */
    public static fpDataDomain InstanciaDomain(String domainId) {
        fpDataDomain master = fpCommonDomains.GetDataDomainFindById(domainId);
        if (master == null) return null;
        // Each call builds a new instance from the registered one. The registered instance itself
        // is never returned.
        return new fpDataDomain(master);
    }
}
