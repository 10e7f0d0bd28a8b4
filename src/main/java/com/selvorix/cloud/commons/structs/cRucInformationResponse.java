/*
 * Plain container of thirteen string fields, with no behavior. A caller fills it, then reads it;
 * every field starts as null until it is assigned.
 */
package com.selvorix.cloud.commons.structs;

public class cRucInformationResponse {
    public String actividadExterior;
    public String condicion;
    public String direccion;
    public String emisionElectronica;
    public String estado;
    public String inscripcion;
    public String nombreComercial;
    public String ple;
    public String razonSocial;
    public String ruc;
    public String sistemaContabilidad;
    public String sistemaEmision;
    public String tipo;
}
