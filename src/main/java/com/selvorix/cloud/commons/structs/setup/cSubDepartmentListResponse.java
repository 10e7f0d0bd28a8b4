/*
 * Pairs an elements count with an array of cSubDepartment values.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cSubDepartmentListResponse {
    public int elements;
    public cSubDepartment[] values;
}
