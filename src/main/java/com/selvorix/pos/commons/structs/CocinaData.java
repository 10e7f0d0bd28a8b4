/*
 * Holds the data for one kitchen print: business and customer fields, totals, and print switches
 * kept as "Yes"/"No" strings, often in opposed pairs such as ISFULLCODEPRINTING and
 * ISNOTFULLCODEPRINTING. The header, footer, line and per-country text lists stay null until the
 * matching add method creates them, and the count getters return 0 while they are null. Each line
 * can carry its own supplements, modifiers and extra article names. All nested types are inner
 * classes, so they are built through an existing CocinaData instance, as in data.new
 * CocinaLegData().
 */
package com.selvorix.pos.commons.structs;

import com.selvorix.base.common.pBasics;

import java.util.ArrayList;

public class CocinaData {

    public String BetType = null, NombreFiscal = null, NombreEmpresa = null, Direccion = null, Poblacion = null, Provincia = null, CPostal = null, Telefono = null, Fax = null, Email = null, NIF = null, NumFactura = null, NumCocina = null, FechaHora = null, Articulos = null, Gracias = null;
    public byte[] Logotipo = null;
    public Double Total=0.0;
    public String Fecha = null, Hora = null, Empleado = null, imprimir_descuento = null, cortar_papel = null, label_cliente = null, nombre_cliente = null, nif_label=null, nif_cliente = null, nif2_cliente = null, direccion_cliente = null, poblacion_cliente = null, cpostal_cliente = null, provincia_cliente = null, telefono_cliente = null, label_articulos = null;
    public Double total_subtotal=0.0, total_descuento=0.0;
    public String label_descuento=null, label_impuesto=null;
    public Double total_entregado=0.0, total_cambio=0.0;
    public String imprimir_cliente = null, no_imprimir_cliente = null, is_nif2_cliente = null, isnot_nif2_cliente = null, imprimir_puesto = null, nombre_puesto = null, label_facturaabono = null;
    public String nombre_puesto_preparacion;
    /**
     * Null until AddLeg or AddLegOnlyOne stores the first line, so iterate only after checking
     * getLegsCount or null.
     */
    public CocinaLegDataList Legs = null;
    public String imprimir_comensales = null, imprimir_division = null;
    public Integer comensales = 0;
    public Double dividirentre = 0.0, importedividir = 0.0;
    /**
     * Starts as "No" rather than null, unlike most switches in this class.
     */
    public String cargar_logotipo = "No";
    public String nombre_impresora =null, nombre_zona=null;
    public String ISIVAINCLUIDO = null, ISNOTIVAINCLUIDO = null;
    public String ISCABECERALIBRE = null, ISNOTCABECERALIBRE = null;
    public String MUSTPRINTLOGOTIPOCABECERA = null, MUSTNOTPRINTLOGOTIPOCABECERA = null;
    public String MUSTPRINTLOGOTIPOPIE = null, MUSTNOTPRINTLOGOTIPOPIE = null;
    public String MUSTOPENDRAWER = null;
    public String IMPRIMIRCOMENSALES = null, NOIMPRIMIRCOMENSALES = null;
    public String MUSTBEEP = null;
    /**
     * These two pairs start with opposite values: full-code printing defaults on, and the named
     * pair defaults to ISNAMED "No" and ISNOTNAMED "Yes".
     */
    public String ISFULLCODEPRINTING = "Yes", ISNOTFULLCODEPRINTING = "No";
    public String ISNAMED= "No", ISNOTNAMED = "Yes";
    public String NAMETITLE = null, NAMEVALUE = null;
    public String MUSTPRINTTARIFA = null, MUSTNOTPRINTTARIFA = null;
    public String tarifa = null;
    public String INVERTED_ENABLED= null, INVERTED_DISABLED= null;
    public CocinaCabDataList Cabs = null;
    public CocinaPieDataList Pies = null;
    public String ISPRINTCABECERA = null;
    public String ISPRINTPRECIOS = null, ISNOTPRINTPRECIOS = null;
    public String ISHONDURASSUCURSAL = null, ISNOTHONDURASSUCURSAL = null;
    public String ISCOLOMBIASUCURSAL = null, ISNOTCOLOMBIASUCURSAL = null;
    /**
     * Both branch lists stay null until addCOLOMBIA_SUCURSAL or addHONDURAS_SUCURSAL runs; the
     * Honduras field is typed as a plain ArrayList but is filled with a SplittedDataList.
     */
    public SplittedDataList COLOMBIA_SUCURSAL;
    public ArrayList<SplittedData> HONDURAS_SUCURSAL;
    public String CLAIM_TO_KITCHEN="No";
    public String PASS_TO_KITCHEN="No";

    /**
     * Each PRINT switch defaults to "No" and sits next to the text it governs, which starts as an
     * empty string rather than null.
     */
    public String PRINTSERVICEKIND="No";
    public String serviceKind="";
    public String PRINTEXTERNALID="No";
    public String externalID="";
    public String PRINTPLANNED="No";
    public String plannedInformation="";

    public class CocinaCabDataList extends ArrayList<CocinaCabData> { }

    public class CocinaCabData {
        public String texto = null;
        public CocinaCabData() { super(); }
        public CocinaCabData(String pTexto) { super(); texto = pTexto; }
    }

    public class CocinaPieDataList extends ArrayList<CocinaPieData> { }

    public class CocinaPieData {
        public String texto = null;
        public CocinaPieData() { super(); }
        public CocinaPieData(String pTexto) { super(); texto = pTexto; }
    }

    public class CocinaLegDataList extends ArrayList<CocinaLegData> { }

    /**
     * One line of the kitchen order; Suplementos and Modificadores stay null until the first add,
     * and their count getters return 0 until then.
     */
    public class CocinaLegData {
        public String Codigo_Articulo=null, Nombre_Articulo=null, TextoCocina=null, IsTextoCocina=null;
        public String ISWITHDECIMALS=null, ISWITHOUTDECIMALS=null;
        public String TextoUnidades=null;
        public String IsDelete=null;
        /**
         * Boxed with no default, so these stay null until a caller sets them.
         */
        public Double Unidades, Precio_Unitario;
        public String TicketDescription = null;
        public String ISPRINTPRECIOS = null, ISNOTPRINTPRECIOS = null;
        public String ISORDERTEXT;
        public CocinaSuplementosDataList Suplementos = null;
        public CocinaModificadoresDataList Modificadores = null;
        public ArrayList<NombresArticulos> Nombres_Articulo;

        public CocinaLegData() {
            Nombres_Articulo= new ArrayList<NombresArticulos>();
        }
        /**
         * Sets only the description; Nombres_Articulo is not created here, so AddNombreArticulo
         * needs a line made by the no-argument constructor.
         */
        public CocinaLegData(String pTicketDescription) {
            TicketDescription = pTicketDescription;
        }

        /**
         * Creates the supplement list on first use, then appends in call order.
         */
        public void AddSuplemento(CocinaSuplementosData pSuplemento) {
            if (Suplementos == null) Suplementos = new CocinaSuplementosDataList();
            Suplementos.add(pSuplemento);
        }

        public void AddNombreArticulo(String pNombreArticulo){
            Nombres_Articulo.add(new NombresArticulos(pNombreArticulo));
        }

        public void AddModificador(CocinaModificadoresData pModificador) {
            if (Modificadores == null) Modificadores = new CocinaModificadoresDataList();
            Modificadores.add(pModificador);
        }

        public int getSuplementosCount() { if (Suplementos == null) return 0; else return Suplementos.size(); }
        public int getModificadoresCount() { if (Modificadores == null) return 0; else return Modificadores.size(); }
        /**
         * Wraps the text in a new supplement and stores it through the object overload.
         */
        public void AddSuplemento(String pTicketDescription) { AddSuplemento(new CocinaSuplementosData(pTicketDescription)); }
        public void AddModificador(String pTicketDescription) { AddModificador(new CocinaModificadoresData(pTicketDescription)); }
    }

    public class CocinaSuplementosDataList extends ArrayList<CocinaSuplementosData> {}

    /**
     * A supplement attached to a line; its price switch pair defaults to not printing prices.
     */
    public class CocinaSuplementosData {
        public String Codigo_Articulo=null, Nombre_Articulo=null;
        public Double Unidades, Precio_Unitario, Precio_Total;
        public String ISPRINTPRECIOS = "No", ISNOTPRINTPRECIOS = "Yes";
        public String texto=null;
        public ArrayList<NombresArticulos> Nombres_Articulo;
        public CocinaSuplementosData() {
            Nombres_Articulo= new ArrayList<NombresArticulos>();
        }
        /**
         * Chains to the no-argument constructor first, so Nombres_Articulo exists before the text
         * is stored.
         */
        public CocinaSuplementosData(String pTexto) {
            this();
            texto = pTexto;
        }
        public void AddNombreArticulo(String pNombreArticulo){
            Nombres_Articulo.add(new NombresArticulos(pNombreArticulo));
        }
    }

    /**
     * A single name entry, used by lines, supplements and modifiers alike.
     */
    public class NombresArticulos{
        public String Nombre_Articulo_S;
        public NombresArticulos(String pNombre){
            Nombre_Articulo_S = pNombre;
        }

        public NombresArticulos() {

        }
    }

    public class CocinaModificadoresDataList extends ArrayList<CocinaModificadoresData> {}

    /**
     * A modifier attached to a line, with its own list of name entries.
     */
    public class CocinaModificadoresData {
        public String Modificador;
        public ArrayList<NombresArticulos> Nombres_Modificador;
        public CocinaModificadoresData() {
            Nombres_Modificador= new ArrayList<NombresArticulos>();
        }
        /**
         * Sets only Modificador; Nombres_Modificador stays null, so AddNombreModificador needs an
         * instance from the no-argument constructor.
         */
        public CocinaModificadoresData(String pTexto) {
            Modificador = pTexto;
        }
        public void AddNombreModificador(String pNombreModificador){
            Nombres_Modificador.add(new NombresArticulos(pNombreModificador));
        }
    }

    public class SplittedDataList extends ArrayList<SplittedData> { }

    /**
     * A single piece of text for the per-country branch lists.
     */
    public class SplittedData {
        public String texto = null;
        public SplittedData() { super(); }
        public SplittedData(String pTexto) { super(); texto = pTexto; }
    }


    /**
     * Each add method creates its list on first use and then appends, so stored order equals call
     * order.
     */
    public void AddCabecera(CocinaCabData pCabecera) { if (Cabs==null) Cabs=new CocinaCabDataList();  Cabs.add(pCabecera); }
    public void AddPie(CocinaPieData pPie) { if (Pies==null) Pies=new CocinaPieDataList();  Pies.add(pPie); }
    /**
     * Appends even when a line with the same article code already exists; AddLegOnlyOne is the
     * variant that skips such lines.
     */
    public void AddLeg(CocinaLegData pLinea) { if (Legs==null) Legs=new CocinaLegDataList();  Legs.add(pLinea); }
    // Skips the line when an order-text line with the same article code is already present
    public void AddLegOnlyOne(CocinaLegData pLinea) { if (Legs==null) Legs=new CocinaLegDataList();  boolean exists=false; for(CocinaLegData fila : Legs) { if (pBasics.isEquals("Yes",fila.ISORDERTEXT) && pBasics.isEquals(fila.Codigo_Articulo,pLinea.Codigo_Articulo)) { exists=true; break;}} if (!exists) Legs.add(pLinea); }
    /**
     * These getters return 0 while the list is still null, so callers need no null check.
     */
    public int getCabecerasCount() { if (Cabs==null) return 0; else return Cabs.size(); }
    public int getLegsCount() { if (Legs==null) return 0; else return Legs.size(); }
    public int getPiesCount() { if (Pies==null) return 0; else return Pies.size(); }
    /**
     * The String overloads wrap the text in a new entry and delegate to the object overloads, so
     * they share the lazy list creation.
     */
    public void AddCabecera(String pCalc) { AddCabecera(new CocinaCabData(pCalc)); }
    public void AddPie(String pCalc) { AddPie(new CocinaPieData(pCalc)); }
    public void AddLeg(String pCalc) { AddLeg(new CocinaLegData(pCalc)); }

    /**
     * Appends one text entry per call; several calls build the branch text in call order.
     */
    public void addCOLOMBIA_SUCURSAL(String pTexto) { if (COLOMBIA_SUCURSAL==null) COLOMBIA_SUCURSAL=new SplittedDataList();   COLOMBIA_SUCURSAL.add(new SplittedData(pTexto)); }
    public void addHONDURAS_SUCURSAL(String pTexto) { if (HONDURAS_SUCURSAL==null) HONDURAS_SUCURSAL=new SplittedDataList();  HONDURAS_SUCURSAL.add(new SplittedData(pTexto)); }

}
