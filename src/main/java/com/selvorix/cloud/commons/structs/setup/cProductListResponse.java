/*
 * Pairs an elements count with an array of cProduct values.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cProductListResponse {
    public int elements;
    public cProduct[] values;
}
