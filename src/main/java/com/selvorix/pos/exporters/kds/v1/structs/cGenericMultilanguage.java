/*
 * Public-field pair of Idioma and Texto strings, reused by other records.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cGenericMultilanguage {
    public String Idioma;
    public String Texto;
}
