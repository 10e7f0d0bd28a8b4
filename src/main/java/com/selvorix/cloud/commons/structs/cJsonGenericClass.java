/*
 * Holds a class name, a version and a currency iso string.
 */
package com.selvorix.cloud.commons.structs;

public class cJsonGenericClass {
    public String classname;
    public String version;
    public String currencyiso;
}
