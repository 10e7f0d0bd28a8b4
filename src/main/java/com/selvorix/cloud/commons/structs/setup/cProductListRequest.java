/*
 * Carries a paged product list query: company, userIso, limit and offset, plus optional sort
 * clauses added through addSorting.
 */
package com.selvorix.cloud.commons.structs.setup;

import java.util.ArrayList;

public class cProductListRequest {
    public String idCompany;
    public String userIso;
    public int limit;
    public int offset;
    public ArrayList<cOrderClause> orderBy;

    public static class cOrderClause {
        public String value;
        public String sort;
    }

    public void addSorting(String value,String sort) {
        cOrderClause item = new cOrderClause();
        item.value = value;
        item.sort = sort;
        // orderBy stays null until the first addSorting call, and each call appends, so clauses
        // keep their call order.
        if (this.orderBy == null) this.orderBy = new ArrayList<>();
        this.orderBy.add(item);
    }
}
