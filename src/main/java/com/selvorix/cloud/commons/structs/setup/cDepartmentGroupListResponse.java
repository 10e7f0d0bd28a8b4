/*
 * One page of department groups: the values array plus an elements count.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cDepartmentGroupListResponse {
    public int elements;
    public cDepartmentGroup [] values;
}
