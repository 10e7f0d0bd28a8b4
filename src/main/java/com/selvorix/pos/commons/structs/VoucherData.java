/*
 * Holds the data for printing a payment voucher: business and customer details, header and footer
 * text lines, tip fields, card transaction details, EMV strings and an optional signature image.
 * Callers set the public fields directly. The header and footer lists are created on the first
 * AddCabecera or AddPie call and are counted as 0 while null. The entry classes are inner classes
 * bound to a VoucherData, which the string overloads supply. Nothing is validated or derived; for
 * example, transactionTotalWithGratuity is text set apart from transactionAmount and
 * transactionGratuity.
 */
package com.selvorix.pos.commons.structs;

import java.util.ArrayList;

public class VoucherData {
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
    public String Fecha = null;
    public String Hora = null;

    public byte[] Logotipo = null;

    public double Total = 0.0;

    public String Empleado = null;
    public String cortar_papel = null;


    public String cargar_logotipo = null;
    public String label_cliente = null;
    public String nombre_cliente = null;
    public String nif_cliente = null;
    public String direccion_cliente = null;
    public String poblacion_cliente = null;
    public String cpostal_cliente = null;
    public String provincia_cliente = null;

    public String imprimir_cliente = null;

    public class VoucherPieDataList extends ArrayList<VoucherPieData>
    {
    }
    public VoucherPieDataList   Pies = null;

    public class VoucherPieData
    {
        public VoucherPieData()
        {
            texto = null;
        }
        public VoucherPieData(String _texto)
        {
            texto = _texto;
        }

        public String texto;
    }

    public class VoucherCabeceraDataList extends ArrayList<VoucherCabeceraData>
    {
    }
    public VoucherCabeceraDataList  Cabs = null;

    public class VoucherCabeceraData
    {
        public VoucherCabeceraData()
        {
            texto = null;
        }
        public VoucherCabeceraData(String _texto)
        {
            texto = _texto;
        }

        public String texto;
    }

    
    /**
     * Both Add methods keep call order and accept repeats. Their string overloads wrap the text
     * with this voucher as the enclosing instance.
     */
    public void AddCabecera(VoucherCabeceraData cabecera)
    {
        if (Cabs == null)
        {
            Cabs = new VoucherCabeceraDataList();
        }
        Cabs.add(cabecera);
    }
    public void AddPie(VoucherPieData pie)
    {
        if (Pies == null)
        {
            Pies = new VoucherPieDataList() ;
        }
        Pies.add(pie);
    }
    
    /**
     * Both count getters return 0 for a list never created, so callers can loop without their own
     * null check.
     */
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
    
    public void AddCabecera(String cabecera)
    {
        AddCabecera(new VoucherCabeceraData(cabecera));
    }
    public void AddPie(String pie)
    {
        AddPie(new VoucherPieData(pie));
    }

    /**
     * Each IS/ISNOT pair is two independent strings, null by default; setting one side leaves the
     * other unchanged.
     */
    public String ISCABECERALIBRE = null;
    public String ISNOTCABECERALIBRE = null;

    public String MUSTPRINTLOGOTIPOCABECERA = null;
    public String MUSTNOTPRINTLOGOTIPOCABECERA = null;

    public String MUSTPRINTLOGOTIPOPIE = null;
    public String MUSTNOTPRINTLOGOTIPOPIE = null;

    public String codigobarras = null;

    public double tips_ammount = 0.0;
    public double total_with_tips = 0.0;
    public String tips_name = null;

    public String ISTIPENABLED =  null;
    public String ISTIPNOTENABLED =  null;
    public String ISTIPENTERED = null;
    public String ISTIPNOTENTERED = null;

    public String ISTIPNEEDED =  null;
    public String ISNOTTIPNEEDED =  null;

    /**
     * Most transaction fields start as empty strings. carholderExpires, carholderName,
     * carholderNumber, transactionTime, referenceNumber and traceNumber have no initialiser and
     * start null, so readers must handle both cases.
     */
    public String terminalID = "";
    public String merchantID = "";
    public String transactionStringDate = "";
    public String transactionStringTime = "";
    public String carholderExpires;
    public String carholderType =  "";
    public String transactionAmount = "";
    public String transactionGratuity = "";
    public String transactionTotalWithGratuity = "";
    public String authCode = "";
    public String RRN = "";
    public String AID = "";
    public String cardBrand = "";
    public String carholderName;
    public String carholderNumber;
    public String transactionType = "";
    public String transactionResult = "";
    public String entryMethod = "";
    public String purchaseSequence = "";
    public String ownerLiteral = "";
    public String transactionSymbol = "";
    public String transactionTime;
    public String referenceNumber;
    public String traceNumber;

    public String ISSIGNATURENEEDED =  null;
    public String ISNOTSIGNATURENEEDED =  null;

    public String ISEMBEDDED =  null;
    public String ISNOTEMBEDDED =  null;

    /**
     * Stays null unless signature bytes are assigned; nothing ties it to ISSIGNATURENEEDED.
     */
    public byte[] carholderSignature = null;

    public String EMV_APPLABEL = "";
    public String EMV_AID = "";
    public String EMV_ARC = "";
    public String EMV_ARQC = "";
    public String EMV_CVM = "";
    public String EMV_IAD = "";
    public String EMV_TSI = "";
    public String EMV_TVR = "";
    public String EMV_TC = "";
    public String EMV_ATC = "";

    /**
     * Unlike the null pairs above, ISEMV starts as "Yes" and ISNOEMV as "No", so a fresh voucher
     * already has this pair set.
     */
    public String ISEMV = "Yes";
    public String ISNOEMV = "No";

    public String ORDERID = null;
    public String PAYMENTID = null;
}
