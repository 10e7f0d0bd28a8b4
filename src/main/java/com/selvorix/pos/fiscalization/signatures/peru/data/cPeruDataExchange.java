/*
 * Mutable data holder for one fiscal document: header strings, monetary totals, advance-payment
 * and withholding amounts, line items, related documents, discrepancies, issuer and receiver,
 * extra code/content pairs and payment installments, all as public fields. The constructor sets
 * SistemaEmision to "POSG", FormaPago to an empty string and SaldoCredito to zero. It also creates
 * every list and both cEmisorReceptor objects, so callers can add to them without null checks.
 * Every other String stays null and every other double stays 0.0 until a caller assigns it.
 */
package com.selvorix.pos.fiscalization.signatures.peru.data;

import java.util.ArrayList;

public class cPeruDataExchange {

    public String SistemaEmision;
    public String IdDocumento;
    public String CodigoSucursal;
    public String FechaEmision;
    public String HoraEmision;
    public String Moneda;
    public String TipoDocumento;
    public String TipoOperacion;
    public String FormaPago;
    public double SaldoCredito;
    public double Gratuitas;
    public double Inafectas;
    public double Exoneradas;
    public double Gravadas;
    public double DescuentoGlobal;
    public double TotalVenta;
    public double TotalIsc;
    public double TotalIgv;
    public double TotalOtrosTributos;
    public String MontoEnLetras;

    public String DocAnticipo;
    public String TipoDocAnticipio;
    public double MontoAnticipo;
    public String MonedaAnticipo;
    public double MontoDetraccion;
    public double MontoPercepcion;
    public double CalculoIgv;
    public double CalculoIsc;
    public double CalculoDetraccion;
    public String PlacaVehiculo;
    public String DatosGuiaTransportista;
    /**
     * The only array field; the constructor leaves it null, so readers must check for null before
     * iterating.
     */
    public String[] OtrosDocumentosRelacionados;

    public ArrayList<cItem> Items;
    public ArrayList<cRelacionado> Relacionados;
    public ArrayList<cDiscrepancias> Discrepancias;

    /**
     * cEmisorReceptor is a non-static inner class, so each instance is tied to an enclosing
     * cPeruDataExchange; replacing these from outside needs the form doc.new cEmisorReceptor().
     */
    public cEmisorReceptor Emisor;
    public cEmisorReceptor Receptor;

    public ArrayList<cDatosAdicionales> DatoAdicionales;
    public ArrayList<cCuota> Cuotas;

    public cPeruDataExchange(){
        SistemaEmision="POSG";
        FormaPago="";
        SaldoCredito=0.0;
        Items=new ArrayList<>();
        Relacionados=new ArrayList<>();
        Discrepancias=new ArrayList<>();
        Emisor=new cEmisorReceptor();
        Receptor=new cEmisorReceptor();
        DatoAdicionales=new ArrayList<>();
        Cuotas=new ArrayList<>();
    }

    /**
     * Static nested code/content pair; the no-argument constructor leaves both fields null.
     */
    public static class cDatosAdicionales{
        public String Codigo;
        public String Contenido;

        public cDatosAdicionales(){}
        public cDatosAdicionales(String Codigo,String Contenido){
            this.Codigo=Codigo;
            this.Contenido=Contenido;
        }
    }

    /**
     * Non-static, unlike the other nested types, so it cannot be created without an enclosing
     * cPeruDataExchange instance.
     */
    public class cEmisorReceptor{
        public String Departamento;
        public String Provincia;
        public String Distrito;
        public String Ubigeo;
        public String Urbanizacion;
        public String TipoDocumento;
        public String NroDocumento;

        public String NombreLegal;
        public String NombreComercial;
        public String Email;
        public String Direccion;
    }

    public static class cRelacionado{

        public String TipoDocumento;
        public String NroDocumento;

        public cRelacionado(){}
        /**
         * The argument order is NroDocumento then TipoDocumento, the reverse of the field order
         * above, so both being Strings means a swapped call still compiles.
         */
        public cRelacionado(String NroDocumento,String TipoDocumento){
            this.NroDocumento=NroDocumento;
            this.TipoDocumento=TipoDocumento;
        }
    }

    public static class cDiscrepancias{
        public String NroReferencia;
        public String Tipo;
        public String Descripcion;

        public cDiscrepancias(){}
        public cDiscrepancias(String NroReferencia,String Tipo,String Descripcion){
            this.NroReferencia=NroReferencia;
            this.Tipo=Tipo;
            this.Descripcion=Descripcion;
        }
    }

    /**
     * One line item with no constructor: numeric fields start at 0 and Strings at null, so a
     * caller must set each one it needs.
     */
    public static class cItem{
        public int Id;
        public String Descripcion;
        public String TipoImpuesto;
        public String CodigoItem;
        public String CodigoSunat;
        public String UnidadMedida;
        public double Cantidad;
        public double ValorVenta;
        public double PrecioUnitario;
        public double TotalVenta;
        public double Suma;
        public double PrecioReferencial;
        public double Impuesto;
        public double ImpuestoSelectivo;
        public double ValorUnitario;
        public String PlacaVehiculo;
        public String TipoPrecio;
        public double OtroImpuesto;
        public double Descuento;
    }

    /**
     * One installment; NumCuota and MontoCuota default to 0 and FechaVencimiento to null.
     */
    public static class cCuota {
        public int NumCuota;
        public String FechaVencimiento;
        public double MontoCuota;
    }

}
