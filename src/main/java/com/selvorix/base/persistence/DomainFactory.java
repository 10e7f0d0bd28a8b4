/*
 * Creates a new domain that carries only the given id; the caller sets alignment, kinds and size
 * afterward.
 */
package com.selvorix.base.persistence;

public final class DomainFactory {
    public static fpDataDomain createDomain(String id) {
        fpDataDomain retValue = new fpDataDomain();
        retValue.setDomain_Id(id);
        return retValue;
    }
}
