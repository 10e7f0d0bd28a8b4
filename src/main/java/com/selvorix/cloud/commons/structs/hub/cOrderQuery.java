/*
 * Query description for fetching orders: paging offset and limit, a date range, company, user ISO
 * code, optional status and store selectors, and a list of sort entries. Sorting accumulates
 * across calls to addSorting, while each filter method replaces its selector.
 */
package com.selvorix.cloud.commons.structs.hub;

import java.util.ArrayList;

public class cOrderQuery {
    public int offset;
    public int limit;
    public cOrderQuerySelector status;
    public ArrayList<cOrderQueryOrder> orderBy;
    public cOrderQuerySelector storeId;
    public String companyId;
    public String from;
    public String to;
    public String userIso;

    public static class cOrderQueryOrder {
        public String value;
        public String sort;
    }
    public static class cOrderQuerySelector {
        public String operation;
        public String value;
        public String[] array;
    }

    /**
     * Creates orderBy on first use and appends to it, so entries stay in call order and repeated
     * calls with the same value add duplicates.
     */
    public void addSorting(String _value, String _sort) {
        cOrderQuery.cOrderQueryOrder cOQO = new cOrderQuery.cOrderQueryOrder();
        cOQO.value = _value;
        cOQO.sort = _sort;

        if (this.orderBy == null) this.orderBy = new ArrayList<cOrderQuery.cOrderQueryOrder>();
        this.orderBy.add(cOQO);
    }

    /**
     * Replaces any earlier status selector rather than combining with it; the array is stored by
     * reference, not copied.
     */
    public void addStatusFilter(String _operation, String _value, String [] _array) {
        cOrderQuery.cOrderQuerySelector cOQS = new cOrderQuery.cOrderQuerySelector();
        cOQS.operation = _operation;
        cOQS.value = _value;
        cOQS.array = _array;
        this.status = cOQS;
    }

    /**
     * Same replace-on-call rule as the status filter, applied to the store selector.
     */
    public void addStoreFilter(String _operation, String _value, String [] _array) {
        cOrderQuery.cOrderQuerySelector cOQS = new cOrderQuery.cOrderQuerySelector();
        cOQS.operation = _operation;
        cOQS.value = _value;
        cOQS.array = _array;
        this.storeId = cOQS;
    }

}
