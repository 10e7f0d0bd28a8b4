/*
 * One page of departments: the values array plus an elements count.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cDepartmentListResponse {
    public int elements;
    public cDepartment [] values;
}
