/*
 * Wraps a created company under a single data field.
 */
package com.selvorix.cloud.commons.structs;

public class cCompanyCreationResult {
    public cCompany data;
}
