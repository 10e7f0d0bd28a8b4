/*
 * Public-field record for one order with its lines nested in TicketLineas; all timestamps and
 * states are kept as strings, while IdTicket, Numticket, Comensales and CodigoCocina are Integer.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cProductionOrder {
    public Integer IdTicket;
    public String PuestoNombre;
    public String NombreCocina;
    public Integer Numticket;
    public String FechaEntrada;
    public Integer Comensales;
    public Integer CodigoCocina;
    public String FechaFinalizacion;
    public String UsuarioCreacion_Nombre;
    public String Estado;
    public String FechaInicio;
    public String Zona;
    public String ZonaNombre;
    public String TimeControl;
    public String NombreCliente;
    public String UsuarioCreacion;
    public String Puesto;
    public String Cliente;
    public String TipoVenta;
    public String TipoServicio;
    public String EstadoPreparacion;
    public String Caja;
    public String MotivoDescarte;
    public String EstadoEntrega;
    public String FechaCreacion;
    public String FechaDescarte;
    public String FechaModificacion;
    /**
     * Each element carries its own production groups, modifiers and supplements.
     */
    public cProductionOrderLinea[] TicketLineas;
}
