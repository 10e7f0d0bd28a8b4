/*
 * Paged department list query: limit, offset, and an ordered list of sort clauses built with
 * addSorting.
 */
package com.selvorix.cloud.commons.structs.setup;

import java.util.ArrayList;

public class cDepartmentListRequest {
    public static class cOrderClause {
        public String sort;
        public String value;
    }

    public int limit;
    public int offset;
    public ArrayList<cOrderClause> orderBy;
    public String userIso;
    public String idCompany;

    public cDepartmentListRequest()
    {
    }

    /**
     * Creates orderBy on first use, then appends. Calling with (k1, t1) then (k2, t2) gives
     * [{value k1, sort t1}, {value k2, sort t2}]; repeated keys are not checked.
     */
    public void addSorting (String key, String type)
    {
        cOrderClause lsort = new cOrderClause();
        lsort.value = key;
        lsort.sort = type;

        if (orderBy == null)
            orderBy = new ArrayList<cOrderClause>();
        orderBy.add(lsort);
    }
}
