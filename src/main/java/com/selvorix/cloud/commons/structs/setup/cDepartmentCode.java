/*
 * Pairs a department id with its code, nothing more.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cDepartmentCode {
    public String id;
    public String code;
}
