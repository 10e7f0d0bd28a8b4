/*
 * Pairs a product id with its code, nothing more.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cProductCode {
    public String id;
    public String code;
}
