/*
 * Minimal order reference holding only an id and a code.
 */
package com.selvorix.cloud.commons.structs.setup.reduced;

public class cOrderReduced {
    public String id;
    public String code;
}
