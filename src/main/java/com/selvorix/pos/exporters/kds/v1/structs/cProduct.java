/*
 * Public-field record whose Alergenos is a string array and whose NombreCocina, Nombre and
 * Preparacion are multilanguage arrays; TiempoPreparacion is held as a String, not a number.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cProduct {
    public String[] Alergenos;
    public String Codigo;
    public String Estado;
    public String Familia;
    public String GrupoProduccion;
    public String Imagen;
    public String ImagenHR;
    public String TiempoPreparacion;
    public String Color;
    public String Tipo;
    public cGenericMultilanguage[] NombreCocina;
    public cGenericMultilanguage[] Nombre;
    public cGenericMultilanguage[] Preparacion;
}
