/*
 * Sets the kind and the field size of a data domain. It then returns that domain's lookup object,
 * so the caller can go on to configure the lookup.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;

public final class DataDomainConfigurer {
    public static fpDataDomainLookUp configureDomain(fpDataDomain domain, pEnum.DataDomainKind kind, int size) {
        domain.setDomain_Kind(kind);
        domain.setDomain_FieldSize(size);
        return domain.getDomain_Lookup();
    }
}
