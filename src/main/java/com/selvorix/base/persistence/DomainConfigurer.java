/*
 * Sets a domain's translate flag and field size, then returns that domain's lookup so callers can
 * start adding lookup values to it.
 */
package com.selvorix.base.persistence;

public final class DomainConfigurer {
    public static fpDataDomainLookUp configureDomain(fpDataDomain domain, Boolean translateValues, int fieldLength) {
        domain.setMustBeTranstated(translateValues);
        domain.setDomain_FieldSize(fieldLength);

        return domain.getDomain_Lookup();

    }
}
