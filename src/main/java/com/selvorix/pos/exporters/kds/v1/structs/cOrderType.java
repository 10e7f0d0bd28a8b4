/*
 * Public-field record with only Nombre multilanguage; every other field is a String.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cOrderType {
    public String Codigo;
    public cGenericMultilanguage[] Nombre;
    public String Tipo;
    public String ServicioEntrega;
    public String Estado;
}
