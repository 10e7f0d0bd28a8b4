/*
 * Holds identifying fields of a ticket for PDF output.
 */
package com.selvorix.cloud.commons.structs;

public class cTicketPDF {
    public String id;
    public int codigo;
    public String fecha;
    public String caja;
    public String codigofiscal;
}
