/*
 * Holds everything a receipt print needs in one mutable object: business and customer details,
 * totals, item lines with supplements, discount, tax and payment rows, header and footer text, and
 * many switches kept as strings. Callers set the public fields directly and append repeated
 * entries through the Add/add methods. Each of those methods creates its list on first use, so an
 * untouched list stays null, and the get...Count methods report such a list as 0. Most entry types
 * are inner classes bound to a TicketData instance. Nothing here computes, checks or rounds a
 * value; every total and switch is kept exactly as a caller set it.
 */
package com.selvorix.pos.commons.structs;

import java.util.ArrayList;

public class TicketData {
	public String BetType = null;

    public String NombreFiscal = null;
    public String NombreEmpresa = null;
    public String Direccion = null;
    public String Poblacion = null;
    public String Provincia = null;
    public String CPostal = null;
    public String Telefono = null;
    public String Fax = null;
    public String Email = null;
    public String NIF = null;

    public String NumFactura = null;
    public String NumCocina = null;
    public String FechaHora = null;
    public String Articulos = null;
    public String Gracias = null;

    /**
     * Stays null unless a caller assigns image bytes.
     */
    public byte[] Logotipo = null;

    /**
     * Amounts here and below are plain doubles, so sums such as 0.1 + 0.2 are not exact; any
     * rounding has to happen wherever these values are formatted.
     */
    public double Total = 0.0;
    public String Fecha = null;
    public String Hora = null;

    public String Empleado = null;
    public String imprimir_descuento = null;
    public String cortar_papel = null;


    public String cargar_logotipo = null;
    public String label_cliente = null;
    public String nombre_cliente = null;
    public String nif_cliente = null;
    public String nif2_cliente = null;
    public String direccion_cliente = null;
    public String poblacion_cliente = null;
    public String cpostal_cliente = null;
    public String provincia_cliente = null;
    public String telefono_cliente = null;
    public String is_nif2_cliente = null;
    public String isnot_nif2_cliente = null;

    public String label_articulos = null;
    public double total_subtotal = 0.0;
    public double total_subtotal_con_descuento = 0.0;
    public double total_descuento = 0.0;
    public String label_descuento = null;
    public String label_impuesto = null;

    public double total_entregado = 0.0;
    public double total_cambio = 0.0;
    public double total_cuota = 0.0;
    public double total_cuota_otros = 0.0;

    public String imprimir_cliente = null;
    public String no_imprimir_cliente = null;

    public String imprimir_puesto = null;
    public String nombre_puesto = null;
    public String label_facturaabono = null;

    /**
     * Wraps one name string so it can sit in the Nombres_Articulo lists of legs and supplements.
     * As an inner class it needs an enclosing TicketData, which the AddNombreArticulo methods
     * supply implicitly.
     */
    public class NombresArticulos
    {
    	public String Nombre_Articulo_S;
    	public NombresArticulos()
        {
    	}
    	public NombresArticulos(String Nombre_Articulo)
        {
    		Nombre_Articulo_S = Nombre_Articulo;
    	}
    }
    
    public class ReceiptLegDataList extends ArrayList<ReceiptLegData>
    {
    }
    /**
     * Typed as a plain ArrayList and created by AddLeg on its first call. It is null until then,
     * so readers iterate only after a null check or through getLegsCount.
     */
    public ArrayList<ReceiptLegData> Legs = null;
    /**
     * One item line with quantity, prices, tax letter and discount, plus optional supplements and
     * extra names. Is_Descuento starts as "No", Is_Not_Descuento as "Yes" and ISWITHTARE as "No";
     * they keep those values until a caller changes them, and changing one of the pair does not
     * change the other.
     */
    public class ReceiptLegData
    {
        public double Unidades;
        public String TextoUnidades;
        public String Nombre_Articulo;
        public String Codigo_Articulo;
        public double Precio_Unitario;
        public double Precio_Total;
        public double Precio_Bruto;
        public String Letra_Impuesto;
        public double Importe_Descuento;

        public String ISWITHDECIMALS;
        public String ISWITHOUTDECIMALS;

        public String TicketDescription = null;
        public String imprime_descuento = null;
        public String Texto_Bruto = null;
        public String Porcentaje_Descuento;
        public String Is_Descuento = "No";
        public String Is_Not_Descuento = "Yes";

        public String ISWITHTARE = "No";
        public String TareText = "";

        /**
         * Null until the first AddSuplemento call; getSuplementosCount reports 0 in that state.
         */
        public ReceiptSuplementosDataList Suplementos = null;
        public ArrayList<NombresArticulos> Nombres_Articulo;

        
        /**
         * Appends to Nombres_Articulo, which only the no-argument constructor creates. The list
         * must exist before this call, so a leg made with ReceiptLegData(String) needs the list
         * assigned first.
         */
        public void AddNombreArticulo(String Nombre)
        {
        	NombresArticulos n = new NombresArticulos(Nombre);
        	Nombres_Articulo.add(n);
        }
        
        /**
         * Creates the list on the first call and then appends, so supplements keep the order in
         * which they were added. Adding the same object twice stores it twice.
         */
        public void AddSuplemento(ReceiptSuplementosData Suplemento)
        {
            if (this.Suplementos == null)
            {
                this.Suplementos = new ReceiptSuplementosDataList();
            }
            this.Suplementos.add(Suplemento);
        }

        public void AddSuplemento(String texto)
        {
            AddSuplemento(new ReceiptSuplementosData(texto));
        }

        public int getSuplementosCount()
        {
            if (this.Suplementos == null) return 0;
            return this.Suplementos.size();
        }

        public ReceiptLegData()
        {
        	Nombres_Articulo = new ArrayList<NombresArticulos>();
        }

        /**
         * Sets only TicketDescription. The numeric fields stay 0, and Suplementos and
         * Nombres_Articulo stay null.
         */
        public ReceiptLegData(String texto)
        {
            TicketDescription = texto;
        }
    }
    /**
     * Legs keep insertion order, so the order of AddLeg calls is the order of the lines.
     */
    public void AddLeg(ReceiptLegData Leg)
    {
        if (Legs == null)
        {
            Legs = new ArrayList<TicketData.ReceiptLegData>();
        }
        Legs.add(Leg);
    }

    //Suplementos
    public class ReceiptSuplementosDataList extends ArrayList<ReceiptSuplementosData>
    {
    }
    /**
     * One supplement attached to a leg, with its own quantity, prices and tax letter. As on the
     * leg, only the no-argument constructor creates the Nombres_Articulo list that
     * AddNombreArticulo appends to.
     */
    public class ReceiptSuplementosData
    {
        public double Unidades;
        public double Precio_Unitario;
        public double Precio_Total;
        public double Precio_Bruto;

        public String Nombre_Articulo;
        public ArrayList<NombresArticulos> Nombres_Articulo;

        public String Codigo_Articulo;
        public String Letra_Impuesto;
        public String texto = null;
        
        public void AddNombreArticulo(String Nombre)
        {
        	NombresArticulos n = new NombresArticulos(Nombre);
        	Nombres_Articulo.add(n);
        }

        public ReceiptSuplementosData(String texto)
        {

        }

        public ReceiptSuplementosData()
        {
            this.Nombres_Articulo = new ArrayList<NombresArticulos>();
        }
    }
    /**
     * Builds the leg through the text constructor, so the new leg has TicketDescription set and no
     * Nombres_Articulo list.
     */
    public void AddLeg(String texto)
    {
        ReceiptLegData leg = new ReceiptLegData(texto);
        AddLeg(leg);
    }

 
    
    public class ReceiptDtoDataList extends ArrayList<ReceiptDtoData>
    {
    }
    /**
     * Discount rows, each with a label, an amount and a tax letter. The list is null until AddDto
     * runs, and getDtosCount covers that case.
     */
    public ReceiptDtoDataList Dtos = null;

    public class ReceiptDtoData
    {
        public String Label_Descuento = null;
        public double Descuento = 0;
        public String Letra_Impuesto = null;

        public ReceiptDtoData(String texto)
        {

        }

        public ReceiptDtoData()
        {

        }
    }


    public class ReceiptImpDataList extends ArrayList<ReceiptImpData>
    {
    }
    public ReceiptImpDataList Imps = null;

    /**
     * Declared static, unlike most entry types here, so it can be built as new
     * TicketData.ReceiptImpData() without a ticket instance. Rates are kept as text while the
     * amounts are doubles, and no amount is derived from another.
     */
    public static class ReceiptImpData
    {
        public double base_imponible = 0.0;
        public String porcentaje = null;
        public double cuota_impuesto = 0.0;
        public String nombre_impuesto = null;
        public String porcentaje_recargo = null;
        public double recargo_impuesto = 0.0;
        public String RECARGOPRESENT = null;

        public ReceiptImpData(String texto)
        {

        }

        public ReceiptImpData()
        {

        }
    }

    public class ReceiptEntDataList extends ArrayList<ReceiptEntData>
    {
    }
    public ReceiptEntDataList  Ents = null;

    /**
     * One payment row. The amount is held both as a double and as text; the two are set separately
     * and nothing keeps them in step.
     */
    public class ReceiptEntData
    {
        public String medio_pago = null;
        public double importe = 0.0;
        public String importe_cadena = null;

        public ReceiptEntData(String texto)
        {

        }

        public ReceiptEntData()
        {

        }
    }

    public class ReceiptPieDataList extends ArrayList<ReceiptPieData>
    {
    }
    public ReceiptPieDataList   Pies = null;

    /**
     * One text line of the Pies list; the no-argument form leaves texto null.
     */
    public class ReceiptPieData
    {
        public ReceiptPieData()
        {
            texto = null;
        }
        public ReceiptPieData(String _texto)
        {
            texto = _texto;
        }

        public String texto;
    }

    public class ReceiptCabeceraDataList extends ArrayList<ReceiptCabeceraData>
    {
    }
    public ReceiptCabeceraDataList  Cabs = null;

    /**
     * One text line of the Cabs list; the no-argument form leaves texto null.
     */
    public class ReceiptCabeceraData
    {
        public ReceiptCabeceraData()
        {
            texto = null;
        }
        public ReceiptCabeceraData(String _texto)
        {
            texto = _texto;
        }

        public String texto;
    }

    /**
     * These five Add methods follow one rule: create the list on the first call, then append. The
     * order of calls is therefore the order of entries, and duplicates are kept.
     */
    public void AddCabecera(ReceiptCabeceraData cabecera)
    {
        if (Cabs == null)
        {
            Cabs = new ReceiptCabeceraDataList();
        }
        Cabs.add(cabecera);
    }
    public void AddPie(ReceiptPieData pie)
    {
        if (Pies == null)
        {
            Pies = new ReceiptPieDataList() ;
        }
        Pies.add(pie);
    }
    public void AddEnt(ReceiptEntData ent)
    {
        if (Ents == null)
        {
            Ents = new ReceiptEntDataList();
        }
        Ents.add(ent);
    }
    public void AddImp(ReceiptImpData imp)
    {
        if (Imps == null)
        {
            Imps = new ReceiptImpDataList();
        }
        Imps.add(imp);
    }
    public void AddDto(ReceiptDtoData dto)
    {
        if (Dtos == null)
        {
            Dtos = new ReceiptDtoDataList();
        }
        Dtos.add(dto);
    }
    
    /**
     * Like the other count getters, this returns 0 for a list that was never created. A caller can
     * loop from 0 to the count without its own null check.
     */
    public int getLegsCount()
    {
        if (Legs == null) return 0;
        return Legs.size();
    }

    
    public int getCabecerasCount()
    {
        if (Cabs == null) return 0;
        return Cabs.size();
    }

    public int getPiesCount()
    {
        if (Pies == null) return 0;
        return Pies.size();
    }

    public int getEntsCount()
    {
        if (Ents == null) return 0;
        return Ents.size();
    }

    public int getDtosCount()
    {
        if (Dtos == null) return 0;
        return Dtos.size();
    }

    public int getImpsCount()
    {
        if (Imps == null) return 0;
        return Imps.size();
    }
    
    /**
     * AddCabecera and AddPie store the given text as the texto of the new entry, with this ticket
     * as its enclosing instance.
     */
    public void AddCabecera(String cabecera)
    {
        AddCabecera(new ReceiptCabeceraData(cabecera));
    }
    public void AddPie(String pie)
    {
        AddPie(new ReceiptPieData(pie));
    }

    public void AddEnt(String ent)
    {
        AddEnt(new ReceiptEntData(ent));
    }
    public void AddImp(String imp)
    {
        AddImp(new ReceiptImpData(imp));
    }

    public void AddDto(String dto)
    {
        AddDto(new ReceiptDtoData(dto));
    }

    public String imprimir_comensales = null;
    public String imprimir_division = null;
    public double comensales = 0.0;
    public double dividirentre = 0.0;
    public double importedividir = 0.0;

    /**
     * Many switches come as an IS.../ISNOT... pair of independent strings, null here by default.
     * Nothing keeps a pair consistent, so a caller that sets one side must set the other as well.
     */
    public String ISIVAINCLUIDO = null;
    public String ISNOTIVAINCLUIDO = null;

    public String ISCABECERALIBRE = null;
    public String ISNOTCABECERALIBRE = null;

    public String MUSTPRINTLOGOTIPOCABECERA = null;
    public String MUSTNOTPRINTLOGOTIPOCABECERA = null;

    public String MUSTPRINTLOGOTIPOPIE = null;
    public String MUSTNOTPRINTLOGOTIPOPIE = null;

    /**
     * Unlike the null-initialised pairs above, these barcode and QR switches start as "No".
     */
    public String MUSTPRINTSALEBARCODE = "No";
    public String salebarcode = "";

    public String MUSTPRINTCODEBARCODE = "No";
    public String MUSTPRINTCODEQR = "No";
    public String codebarcode = "";

    public String IMPRIMIRNUMCOCINA = null;
    public String NOIMPRIMIRNUMCOCINA = null;

    public String codigobarras = null;

    /**
     * The total_with_* fields are stored as given; nothing here derives them from Total, the tip,
     * fee or cashdiscount amounts. A caller that changes one amount must update every related
     * total itself, for example both total_with_fees and total_with_fees_tips after a fee change.
     */
    public double tips_ammount = 0.0;
    public double total_with_tips = 0.0;
    public String tips_name = null;

    public double fees_ammount = 0.0;
    public double total_with_fees = 0.0;
    public double total_with_fees_tips = 0.0;
    public String fees_name = null;
    public String ISFEESENTERED = null;
    public String ISFEESNOTENTERED = null;
    public String ISFEESENABLED = null;
    public String ISFEESNOTENABLED = null;

    public String ISTIPENABLED =  null;
    public String ISTIPENTERED = null;
    public String ISTIPNOTENTERED = null;

    public String ISCASHDISCOUNTENABLED =  null;
    public String ISNOTCASHDISCOUNTENABLED =  null;
    public String ISCASHDISCOUNTENTERED = null;
    public String ISNOTCASHDISCOUNTENTERED = null;

    public double cashdiscount_amount = 0.0;
    public String cashdiscount_name = null;

    public double total_with_fees_cashdiscount = 0.0;
    public double total_with_fees_cashdiscount_tips = 0.0;

    public String imprimir_ss_empleado = null;
    public String ss_puesto = null;

    public String be_signature = null;
    public String plu_count = null;
    public String plu_hash = null;
    public String be_date = null;
    public String be_time = null;
    public String be_numticket = null;
    public String be_totaltickets = null;
    public String br_serialnumber = null;
    public String br_kindofticket = null;
    public String br_sioversion = null;
    public String br_controlemodule = null;
    public String br_vatsigningcard = null;
    public String br_num_plus_total_tickets = null;

    public String trainingticket = null;
    public String CajaCobro = null;
    public String NumFacturaSinCaja = null;

    public String ExtraParam0 = null;
    public String ExtraParam1 = null;

    // germanwork
    public ArrayList<SplittedData> germanwork_param1 = null;
    public ArrayList<SplittedData> germanwork_param2 = null;
    public ArrayList<SplittedData> germanwork_param3 = null;
    public ArrayList<SplittedData> germanwork_param4 = null;
    public String germanwork_caption_param1 = null;
    public String germanwork_caption_param2 = null;
    public String germanwork_caption_param3 = null;
    public String germanwork_caption_param4 = null;
    public String germanwork_caption_param5 = null;
    public String ISGERMANWORK = null;
    public String ISNOTGERMANWORK = null;
    public String ISGERMANWORKFILLED = null;
    public String ISNOTGERMANWORKFILLED = null;

    public String HONDURAS_CAI = null;
    public String HONDURAS_RANGO_DESDE = null;
    public String HONDURAS_RANGO_HASTA = null;
    public String HONDURAS_FECHA_LIMITE = null;
    /**
     * Multi-line text kept as SplittedData entries. It is null until addHONDURAS_SUCURSAL runs and
     * has no count getter, so readers must null-check it; the COLOMBIA_SUCURSAL list below works
     * the same way.
     */
    public ArrayList<TicketData.SplittedData> HONDURAS_SUCURSAL = null;
    public String ISHONDURASSUCURSAL = null;
    public String ISNOTHONDURASSUCURSAL = null;

    public String COLOMBIA_CAI = null;
    public String COLOMBIA_RANGO_DESDE = null;
    public String COLOMBIA_RANGO_HASTA = null;
    public String COLOMBIA_FECHA_LIMITE = null;
    public ArrayList<TicketData.SplittedData> COLOMBIA_SUCURSAL = null;
    public String ISCOLOMBIASUCURSAL = null;
    public String ISNOTCOLOMBIASUCURSAL = null;


    public String ISPRIMERAIMPRESION = null;
    public String ISNOTPRIMERAIMPRESION = null;

    public String NumCopia = null;

    public String printterminal =  null;

    public String ISFULLCODEPRINTING = "Yes";
    public String ISNOTFULLCODEPRINTING = "No";

    public String ISNAMED = "No";
    public String ISNOTNAMED = "Yes";


    /**
     * One text line of a multi-line value. Each add... method below wraps one string in it and
     * appends it to its own list, creating that list on first use.
     */
    public class SplittedData
    {
        public SplittedData()
        {
            texto = null;
        }
        public SplittedData(String _texto)
        {
            texto = _texto;
        }
        public String texto;
    }
    public void addHONDURAS_SUCURSAL(String texto)
    {
        if (HONDURAS_SUCURSAL==null)
        {
            HONDURAS_SUCURSAL = new ArrayList<TicketData.SplittedData>();
        }
        HONDURAS_SUCURSAL.add(new SplittedData(texto));
    }
    
    public void addCOLOMBIA_SUCURSAL(String texto)
    {
        if (COLOMBIA_SUCURSAL==null)
        {
            COLOMBIA_SUCURSAL = new ArrayList<TicketData.SplittedData>();
        }
        COLOMBIA_SUCURSAL.add(new SplittedData(texto));
    }
    public void addGermanWork_param1(String texto)
    {
        if (germanwork_param1==null)
        {
            germanwork_param1 = new ArrayList<TicketData.SplittedData>();
        }
        germanwork_param1.add(new SplittedData(texto));
    }
    public void addGermanWork_param2(String texto)
    {
        if (germanwork_param2==null)
        {
            germanwork_param2 = new ArrayList<TicketData.SplittedData>();
        }
        germanwork_param2.add(new SplittedData(texto));
    }
    public void addGermanWork_param3(String texto)
    {
        if (germanwork_param3==null)
        {
            germanwork_param3 = new ArrayList<TicketData.SplittedData>();
        }
        germanwork_param3.add(new SplittedData(texto));
    }
    public void addGermanWork_param4(String texto)
    {
        if (germanwork_param4==null)
        {
            germanwork_param4 = new ArrayList<TicketData.SplittedData>();
        }
        germanwork_param4.add(new SplittedData(texto));
    }
    public void addTotaltickettexto(String texto)
    {
        if (totaltickettexto==null)
        {
            totaltickettexto = new ArrayList<TicketData.SplittedData>();
        }
        totaltickettexto.add(new SplittedData(texto));
    }
    /**
     * Its place after the adder does not matter: the null initialiser runs at construction, before
     * any method can be called.
     */
    public ArrayList<SplittedData> totaltickettexto = null;


    public String ISVERIFACTU = "No";
    public String VERIFACTULOWERTEXT = "";

    public String MUSTPRINTTARIFA = null;
    public String MUSTNOTPRINTTARIFA = null;
    public String tarifa = null;

    public String ISPANAMA = "No";
    public String ISFISCALHASH3 = "No";

    /**
     * Like the other SplittedData lists, these are null until their adders run.
     */
    public ArrayList<SplittedData> DGI_AUTH = null;
    public ArrayList<SplittedData> DGI_CUFE = null;
    public void addDGI_AUTH(String texto)
    {
        if (DGI_AUTH==null)
        {
            DGI_AUTH = new ArrayList<TicketData.SplittedData>();
        }
        DGI_AUTH.add(new SplittedData(texto));
    }
    public void addDGI_CUFE(String texto)
    {
        if (DGI_CUFE==null)
        {
            DGI_CUFE = new ArrayList<TicketData.SplittedData>();
        }
        DGI_CUFE.add(new SplittedData(texto));
    }

    public String ISVALEUSINGQRCODE = "No";
    public String ISVALENOTUSINGQRCODE = "Yes";

    public String MUSTPRINTFISCALINFO = "No";

    public String fiscal_hash = null;
    public String fiscal_qrcode = null;

    public String fiscalhash = "";
    public String fiscalhash1= "";
    public String fiscalhash2= "";
    public String fiscalhash3= "";
    public String fiscalqrcode = "";

    public String dividir_secuencia = "";
    public String dividir_concepto = "";
    public double dividir_importe = 0.0;
    public String dividir_medio = "";

    public String ISMINIPRINTIVA = "No";

    public String MUSTPRINTTIMBREQR = "No";
    public String codebartimbre = "";

    public String PRINTPRODUCTSCOUNT = "No";
    public double productsCount =0.0;

    public String PRINTSERVICEKIND = "No";
    public String serviceKind = "";

    public String PRINTEXTERNALID = "No";
    public String externalID = "";

    public String PRINTPLANNED = "No";
    public String plannedInformation = "";

    /**
     * Starts as an empty list, unlike the other text lists, so it is not null on a fresh ticket.
     * Because the field is public, a caller can still set it to null; addFiscalNotice then creates
     * a new list.
     */
    public ArrayList<SplittedData> fiscal_notice = new ArrayList<TicketData.SplittedData>();
    public void addFiscalNotice(String texto)
    {
        if (fiscal_notice ==null)
        {
            fiscal_notice = new ArrayList<TicketData.SplittedData>();
        }
        fiscal_notice.add(new SplittedData(texto));
    }

    /**
     * The points and cashless values are stored as given; finalPoints is not computed here from
     * initialPoints, pointsEarned and pointsSpent. The ISPRINTPOINTS... switches start as "No",
     * and ISNOTPRINTPOINTSBALANCE starts as "Yes".
     */
    public String ISPRINTPOINTSBALANCE = "No";
    public String ISNOTPRINTPOINTSBALANCE = "Yes";
    public double initialPoints = 0.0;
    public double finalPoints = 0.0;
    public double pointsEarned = 0.0;
    public double pointsSpent = 0.0;
    public String ISPRINTPOINTSINITIAL = "No";
    public String ISPRINTPOINTSEARNED = "No";
    public String ISPRINTPOINTSSPENT = "No";

    public String ISPRINTCASHLESSSBALANCE = "No";

    public double cashless_initial_balance = 0.0;
    public double cashless_balance = 0.0;

    public String NAMETITLE;
    public String NAMEVALUE;

    /**
     * Inner class, so each entry needs a TicketData instance even though its list class below is
     * static. AddGratuityHeaderLine supplies this ticket.
     */
    public class ReceiptGrtHeaderData
    {
        public ReceiptGrtHeaderData()
        {
            texto = null;
        }
        public ReceiptGrtHeaderData(String _texto)
        {
            texto = _texto;
        }

        public String texto;
    }
    public static class ReceiptGrtHeaderDataList extends ArrayList<ReceiptGrtHeaderData>
    {
    }
    public ReceiptGrtHeaderDataList GRATUITYSUGGESTIONHEADER = null;
    /**
     * Creates the list on the first call and then appends one line per call, keeping call order.
     */
    public void AddGratuityHeaderLine(String texto)
    {
        if (this.GRATUITYSUGGESTIONHEADER == null)
        {
            this.GRATUITYSUGGESTIONHEADER = new ReceiptGrtHeaderDataList();
        }
        ReceiptGrtHeaderData rat = new ReceiptGrtHeaderData(texto);
        this.GRATUITYSUGGESTIONHEADER.add(rat);
    }

    /**
     * Static pair of a percentage and an amount. Nothing here checks that the amount matches the
     * percentage.
     */
    public static class ReceiptGrtData
    {
        public double percentage = 0.0;
        public double amount = 0.0;
    }
    public static class ReceiptGrtDataList extends ArrayList<ReceiptGrtData>
    {
    }
    /**
     * No adder exists for this list, so a caller must create it and fill it; it stays null
     * otherwise.
     */
    public ReceiptGrtDataList GRATUITYSUGGESTIONS = null;

    public String ISGRATUITYSUGGESTION = "No";

    public String PRINTHASH = "No";

}
