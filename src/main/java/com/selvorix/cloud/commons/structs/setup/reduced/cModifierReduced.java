/*
 * Minimal modifier reference holding only an id and a code.
 */
package com.selvorix.cloud.commons.structs.setup.reduced;

public class cModifierReduced {
    public String id;
    public String code;
}
