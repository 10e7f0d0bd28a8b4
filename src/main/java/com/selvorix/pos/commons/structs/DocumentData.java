/*
 * Holds the data for one printed document: company header, customer, totals, item lines, tax
 * breakdown rows and print switches kept as strings in opposed pairs. The header, line and tax
 * lists stay null until the matching add method creates them, and the count getters return 0 while
 * they are null. Nested types are inner classes, so they are built through an existing
 * DocumentData instance.
 */
package com.selvorix.pos.commons.structs;

import java.util.ArrayList;

public class DocumentData {

    public String Class = null;
    public String ClassAnalitica = null;
    public String BetType = null, NombreFiscal = null, NombreEmpresa = null, Direccion = null, Poblacion = null, Provincia = null, CPostal = null, Telefono = null, Fax = null, Email = null, NIF = null, NumFactura = null, FechaHora = null, Articulos = null, Gracias = null;
    public byte[] Logotipo = null;
    public Double Total=0.0;
    public String Fecha = null, Hora = null, Empleado = null, imprimir_descuento = null, label_cliente = null, nombre_cliente = null, nif_cliente = null, direccion_cliente = null, poblacion_cliente = null, cpostal_cliente = null, provincia_cliente = null, label_articulos = null;
    public Double total_subtotal=0.0, total_descuento=0.0;
    public String label_descuento=null, label_impuesto=null;
    public Double total_entregado=0.0, total_cambio=0.0;
    public String imprimir_analitica = null;
    /**
     * Starts null here, while CocinaData starts the same switch as "No".
     */
    public String cargar_logotipo = null;
    public DocumentLegDataList Legs = null;
    /**
     * Tax breakdown rows, null until the first AddImp call.
     */
    public DocumentImpDataList Imps = null;
    public String ISIVAINCLUIDO = null, ISNOTIVAINCLUIDO = null;
    public String ISCABECERALIBRE = null, ISNOTCABECERALIBRE = null;
    public String MUSTPRINTLOGOTIPOCABECERA = null, MUSTNOTPRINTLOGOTIPOCABECERA = null;
    public String MUSTPRINTLOGOTIPOPIE = null, MUSTNOTPRINTLOGOTIPOPIE = null;
    public DocumentCabDataList Cabs = null;
    public String ISHONDURASSUCURSAL = null, ISNOTHONDURASSUCURSAL = null;
    public String ISCOLOMBIASUCURSAL = null, ISNOTCOLOMBIASUCURSAL = null;
    /**
     * Both branch lists stay null until addCOLOMBIA_SUCURSAL or addHONDURAS_SUCURSAL runs.
     */
    public SplittedDataList COLOMBIA_SUCURSAL;
    public ArrayList<SplittedData> HONDURAS_SUCURSAL;

    public class DocumentCabDataList extends ArrayList<DocumentCabData> { }

    public class DocumentCabData {
        public String texto = null;
        public DocumentCabData() { super(); }
        public DocumentCabData(String pTexto) { super(); texto = pTexto; }
    }

    public class DocumentLegDataList extends ArrayList<DocumentLegData> { }

    /**
     * One item line; all amounts are boxed Doubles with no default, so each stays null until set,
     * while the discount percentage is kept as text.
     */
    public class DocumentLegData {
        public String Codigo_Articulo=null, Nombre_Articulo=null;
        public Double Unidades, Precio_Unitario, Precio_Bruto, Importe_Descuento, Precio_Total;
        public String Porcentaje_Descuento = null;
        public String TicketDescription = null;
        public String imprime_descuento = null;
        public DocumentLegData() {}
        public DocumentLegData(String pTicketDescription) { TicketDescription = pTicketDescription; }
    }

    public class DocumentImpDataList extends ArrayList<DocumentImpData> { }

    public class DocumentImpData {
        /**
         * Base and quota start at 0.0, while porcentaje stays null until assigned.
         */
        public Double base_imponible=0.0, cuota_impuesto=0.0;
        public String porcentaje;
        public DocumentImpData() {}
        public DocumentImpData(String pPorcentaje) {}
    }

    public class SplittedDataList extends ArrayList<SplittedData> { }

    public class SplittedData {
        public String texto = null;
        public SplittedData() { super(); }
        public SplittedData(String pTexto) { super(); texto = pTexto; }
    }

    /**
     * Each add method creates its list on first use and then appends in call order.
     */
    public void AddCabecera(DocumentCabData pCabecera) { if (Cabs==null) Cabs=new DocumentCabDataList();  Cabs.add(pCabecera); }
    public void AddImp(DocumentImpData pImp) { if (Imps==null) Imps=new DocumentImpDataList();  Imps.add(pImp); }
    public void AddLeg(DocumentLegData pLinea) { if (Legs==null) Legs=new DocumentLegDataList();  Legs.add(pLinea); }
    /**
     * These getters return 0 while the list is still null.
     */
    public int getCabecerasCount() { if (Cabs==null) return 0; else return Cabs.size(); }
    public int getImpsCount() { if (Imps==null) return 0; else return Imps.size(); }
    public int getLegsCount() { if (Legs==null) return 0; else return Legs.size(); }
    public void AddCabecera(String pCalc) { AddCabecera(new DocumentCabData(pCalc)); }
    public void AddImp(String pCalc) { AddImp(new DocumentImpData(pCalc)); }
    public void AddLeg(String pCalc) { AddLeg(new DocumentLegData(pCalc)); }

    /**
     * Appends one text entry per call, creating the branch list on first use.
     */
    public void addCOLOMBIA_SUCURSAL(String pTexto) { if (COLOMBIA_SUCURSAL==null) COLOMBIA_SUCURSAL=new SplittedDataList();   COLOMBIA_SUCURSAL.add(new SplittedData(pTexto)); }
    public void addHONDURAS_SUCURSAL(String pTexto) { if (HONDURAS_SUCURSAL==null) HONDURAS_SUCURSAL=new SplittedDataList();  HONDURAS_SUCURSAL.add(new SplittedData(pTexto)); }
}
