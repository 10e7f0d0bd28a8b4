/*
 * Public-field record; Nombre is multilanguage, the rest are plain strings and one Integer.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cOrder {
    public cGenericMultilanguage[] Nombre;
    public String Codigo;
    public String Color;
    public Integer NumberOrder;
    public String Abreviatura;
}
