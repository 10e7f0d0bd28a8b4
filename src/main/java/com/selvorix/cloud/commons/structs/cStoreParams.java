/*
 * Holds store-level settings, all as strings whose field names serve directly as the parameter
 * keys. Every field starts as null, so an absent setting is distinguishable from an empty one. The
 * code never converts or validates any value; readers must parse each one themselves.
 */
package com.selvorix.cloud.commons.structs;

public class cStoreParams {
    public String TIPOCOBRORAPIDO;
    public String AUTOPARK;

    public String USUARIOSINO;
    public String COMENSALESSINO;
    public String NUMCOCINAPRTICKET;


    public String KITCHEN_ONLY_TENDERED;

    public String COMENSALESPRCOCINA;
    public String COCINASINMESA;
    public String CONSOLIDARSINO;

    public String PROPINASPROFORMA;

    /**
     * These six settings share the USE_INFORMEZ prefix and are grouped together here.
     */
    public String USE_INFORMEZ;
    public String USE_INFORMEZAUTO;
    public String USE_INFORMEZHORA;
    public String USE_INFORMEZCAJA;
    public String USE_INFORMEZTRAINING;
    public String USE_INFORMEZTICKETS;


    public String HORA;
    public String INFORMEZ_SENDEMAIL;
    public String Z_DELETESALES;


    public String CODBARRCODIGO;
    public String CODBARRIMPORTE;
    public String ARTICULOCOMENSALES;

    public String QRCODE_VALES;

    public String COCINA_INVERTED;

    public String PRECIO0;

    public String TARIFAPORDEFECTO;
    public String FORZARMESASINO;
    public String ZONAPORDEFECTO;
    public String STOCKENVENTA;

    public String RESETKITCHENCODE;

    public String EMAIL_RECIPIENTS;
    public String TICKETLANG;

    public String BLOQUEO;


    public String USE_MARCAJES;

}
