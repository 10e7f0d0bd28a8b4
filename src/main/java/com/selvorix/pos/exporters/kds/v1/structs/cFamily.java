/*
 * Public-field record pairing a Codigo with multilanguage Nombre entries.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cFamily {
    public cGenericMultilanguage [] Nombre;
    public String Codigo;
}
