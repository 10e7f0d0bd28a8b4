/*
 * Public-field record for one supplement, with an Integer Linea and string-typed dates and state.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cProductionOrderLineaGrupoSuplemento {
    public String Estado;
    public String CodigoArticulo;
    public String FechaCreacion;
    public Integer Linea;
    public String NombreArticulo;
}
