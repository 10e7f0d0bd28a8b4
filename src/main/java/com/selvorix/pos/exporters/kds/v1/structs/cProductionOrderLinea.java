/*
 * Public-field record for one order line, with three nested arrays for production groups,
 * modifiers and supplements; Linea and IdTicketLine are its only Integer fields.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cProductionOrderLinea {
    public String MotivoDescarte;
    public String NombreCocina;
    public String CodigoArticulo;
    public String FechaEntrada;
    public String OrdenPreparacion;
    public String NombreArticulo;
    public String Estado;
    public String FechaFinalizacion;
    /**
     * Boxed Integer fields stay null until assigned, so readers must check before unboxing.
     */
    public Integer Linea;
    public String UsuarioCreacion_Nombre;
    public String FechaInicio;
    public String Nombre;
    public String TimeControl;
    public String UsuarioCreacion;
    public Integer IdTicketLine;
    public String EstadoPreparacion;
    public String Tipo;
    public String FechaDescarte;
    public String LineId;
    public String EstadoEntrega;
    public String FechaCreacion;
    public cProductionOrderLineaGrupoProduccion[] GrupoProduccion;
    public cProductionOrderLineaGrupoModificador[] Modificadores;
    public cProductionOrderLineaGrupoSuplemento[] Suplementos;
}
