/*
 * Exports a sale ticket as an XML document through the Simple XML Persister: buildTicket maps
 * header values, configuration and lines into the annotated Ticket, ticketLine and tax classes,
 * and convertTicketToXML serializes the result. Supplier data comes from CLNT configuration keys,
 * lines from fillTicketLines and the tax summary from fillTaxEntries, each of which clears and
 * refills the list it is given. The tax type label on lines and summary entries follows the CLNT
 * REGION setting. isActive requires both a client setting and a region setting to be on.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineTax;
import com.selvorix.pos.commons.persistence.sdTicketTax;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Builds and serializes the ticket XML; the nested classes define the element names and the fill
 * methods supply their values.
 */
public class cExporterDevoluiva extends cExporterSkeleton {

    @Override
    public String getFieldHeader() {
        return "DIVA_";
    }

    public cExporterDevoluiva() {
        super();
        defineFields();
    }

    @Override
    public void defineFields() {
    }

    @Override
    public String getConfigurationCaption() {
        return null;
    }

    public static boolean isActive() {
        // Only the exact value S passes; anything else is replaced by N and returns false before
        // the region setting is read.
        String s = fpConfigData.getConfig("CLNT", "DEVOLUIVA_ACTIVADO");
        if (!pBasics.isEquals(s, "S"))
            s = "N";
        if (!pBasics.isEquals(s, "S")) return false;
        // With the client setting on, the answer is whatever the region's DEVOLUIVA boolean holds.
        return fpRegionData.getConfigBoolean("DEVOLUIVA");
    }

    @Override
    public String convertTicketToXML(sdTicket ticketData) {
        // A null ticket makes buildTicket return null, and this method then returns null without
        // serializing.
        Ticket ticket_data = buildTicket(ticketData);

        if (ticket_data != null) {
            Serializer serializer = new Persister();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // The XML is written to memory and decoded as UTF-8; a serialization failure is
                // printed and yields null rather than partial output.
                serializer.write(ticket_data, baos);
                return baos.toString("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else
            return null;
    }

    /**
     * Returns null for a null ticket; otherwise every export field is set, with empty strings
     * where the customer or a parseable creation time is missing.
     */
    public final Ticket buildTicket(sdTicket _new_ticketData) {
        if (_new_ticketData != null) {
            Ticket ticket = new Ticket();

            ticket.ticketNumber = _new_ticketData.GetCabecera().getNumticket().toString();

            // The customer comes from the ticket's DEVOLUIVA_CUSTOMER extra entry; without that
            // entry an empty id is sent.
            if (_new_ticketData.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
                ticket.customerId = _new_ticketData.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor();
            } else {
                ticket.customerId = "";
            }

            ticket.serviceType = fpConfigData.getConfig("CLNT", "DEVOLUIVA_SERVICE_TYPE");

            // Creation time is stored as yyyyMMddHHmmss; a parsed value is split into a yyyy/MM/dd
            // date and an HH:mm:ss time, and a value that fails to parse leaves both empty.
            DateFormat formatterIn = new SimpleDateFormat("yyyyMMddHHmmss");

            Date dateParsed = null;
            String dateString = _new_ticketData.GetCabecera().getFechaCreacion();
            try {
                dateParsed = formatterIn.parse(dateString);
            } catch (ParseException ex) {
                dateParsed = null;
            }

            if (dateParsed != null) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                ticket.date = new StringBuilder(dateFormat.format(dateParsed)).toString();
                dateFormat = new SimpleDateFormat("HH:mm:ss");
                ticket.time = new StringBuilder(dateFormat.format(dateParsed)).toString();
            } else {
                ticket.date = "";
                ticket.time = "";
            }

            ticket.posId = _new_ticketData.GetCabecera().getCajaFiscal();

            // Subtotal, tax and total are copied from the header as stored, not summed from the
            // exported lines.
            ticket.subtotal = _new_ticketData.GetCabecera().getBaseImponible();
            ticket.tax = _new_ticketData.GetCabecera().getImpuestos();
            ticket.total = _new_ticketData.GetCabecera().getImporte();
            ticket.taxIncluded = _new_ticketData.GetCabecera().getImpuestoIncluido();

            // Always handed a fresh object, so fillSupplier returns it filled rather than null
            // here.
            ticket.supplier = fillSupplier(new Ticket.supplier());

            ArrayList<ticketLine> ticketLines = new ArrayList<ticketLine>();

            // Lines are gathered in a list and then copied into the array the XML mapping expects;
            // the tax summary is built the same way.
            fillTicketLines(_new_ticketData,ticketLines);

            ticket.lines = ticketLines.toArray(new ticketLine[ticketLines.size()]);

            ArrayList<tax> taxLines = new ArrayList<tax>();

            fillTaxEntries(_new_ticketData,taxLines);

            ticket.taxSummary = taxLines.toArray(new tax[taxLines.size()]);

            return ticket;
        } else
            return null;

    }

    /**
     * Root element of the export; each annotated field becomes a child element with the given
     * name, and the two arrays become the Lines and TaxSummary elements.
     */
    @Root(name = "Ticket")
    public static class Ticket {
        @Element(name = "Supplier")
        public supplier supplier;

        @Element(name = "CustomerId")
        public String customerId;

        @Element(name = "TicketNumber")
        public String ticketNumber;

        @Element(name = "ServiceType")
        public String serviceType;

        @Element(name = "Date")
        public String date;

        @Element(name = "Time")
        public String time;

        @Element(name = "Subtotal")
        public Double subtotal;

        @Element(name = "Tax")
        public Double tax;

        @Element(name = "Total")
        public Double total;

        @Element(name = "PosId")
        public String posId;

        @Element(name = "TaxIncluded")
        public String taxIncluded;

        @ElementArray(name = "Lines")
        public ticketLine[] lines;

        @ElementArray(name = "TaxSummary")
        public tax[] taxSummary;

        /**
         * Supplier block, filled entirely from configuration by fillSupplier.
         */
        public static class supplier {
            @Element(name = "Id")
            public String id;

            @Element(name = "Name")
            public String name;

            @Element(name = "CompanyName")
            public String companyName;

            @Element(name = "TaxId")
            public String taxId;

            @Element(name = "Address")
            public String address;

            @Element(name = "City")
            public String city;

            @Element(name = "Province")
            public String province;

            @Element(name = "ZipCode")
            public String zipCode;

            @Element(name = "Country")
            public String country;
        }
    }

    /**
     * Copies the nine DEVOLUIVA_SUPPLIDER_ settings from CLNT into the given object and returns
     * it; a null argument returns null and reads nothing.
     */
    public final Ticket.supplier fillSupplier(Ticket.supplier supplierData) {
        if (supplierData != null) {

            supplierData.id = fpConfigData.getConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ID");
            supplierData.name = fpConfigData.getConfig("CLNT", "DEVOLUIVA_SUPPLIDER_NAME");
            supplierData.companyName = fpConfigData.getConfig("CLNT", "DEVOLUIVA_SUPPLIDER_COMPANYNAME");
            supplierData.taxId = fpConfigData.getConfig("CLNT", "DEVOLUIVA_SUPPLIDER_TAXID");
            supplierData.address = fpConfigData.getConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ADDRESS");
            supplierData.city = fpConfigData.getConfig("CLNT", "DEVOLUIVA_SUPPLIDER_CITY");
            supplierData.province = fpConfigData.getConfig("CLNT", "DEVOLUIVA_SUPPLIDER_PROVINCE");
            supplierData.zipCode = fpConfigData.getConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ZIPCODE");
            supplierData.country = fpConfigData.getConfig("CLNT", "DEVOLUIVA_SUPPLIDER_COUNTRY");

            return supplierData;
        } else
            return null;
    }

    /**
     * One exported line; fillTicketLines also builds one for each supplement of a ticket line.
     */
    @Root(name = "TicketLine")
    public static class ticketLine {
        @Element(name = "Description")
        public String description;

        @Element(name = "Quantity")
        public Double quantity;

        @Element(name = "UnitType")
        public String unitType;

        @Element(name = "UnitPrice")
        public Double unitPrice;

        @Element(name = "TaxRate")
        public Double taxRate;

        @Element(name = "TaxType")
        public String taxType;

        @Element(name = "TaxAmount")
        public Double taxAmount;

        @Element(name = "LineTotal")
        public Double lineTotal;
    }

    /**
     * Clears returnArray and refills it while holding the ticket's lineasLockObject for the whole
     * walk over the lines. Each line is followed directly by its supplements, so a line with two
     * supplements adds three entries in that order.
     */
    public final ArrayList<ticketLine> fillTicketLines(sdTicket _new_ticketData, ArrayList<ticketLine> returnArray) {
        // REGION is read once per call and used for every line and supplement.
        String REGION = fpConfigData.getConfig("CLNT", "REGION");
        ticketLine tl;

        returnArray.clear();

        synchronized (_new_ticketData.lineasLockObject) {
            for (sdTicketLine tln : _new_ticketData.GetLineasTicket()) {

                tl = new ticketLine();

                // Nombre va por partes. Si el nombre está vacío va el nombrearticulo y si no va el nombre.
                if (pBasics.isNotNullAndEmpty(tln.getNombre()))
                    tl.description = tln.getNombre();
                else
                    tl.description = tln.getNombreArticulo();

                tl.quantity = tln.getUnidades();
                tl.unitType = "Unidades";

                tl.unitPrice = tln.getImporteArticulo();

                tl.lineTotal = tln.getImporteTotal();

                // Por defecto sin impuesto; si la línea tiene impuestos se usa el primero
                tl.taxRate = 0.0;
                tl.taxAmount = 0.0;
                // Only the first tax of the line sets the rate, while the tax amount is the line
                // total minus ImporteTotalBase, so a total of 12.10 over a base of 10.00 gives
                // about 2.10 however many taxes the line has.
                if (tln.GetImpuestos() != null && tln.GetImpuestos().size() > 0) {
                    sdTicketLineTax ticketLineTax = tln.GetImpuestos().get(0);
                    if (ticketLineTax != null) {
                        tl.taxRate = ticketLineTax.getPorcentajeIVA();
                        tl.taxAmount = tln.getImporteTotal() - tln.ImporteTotalBase;
                    }
                }


                // Region 1 labels the tax IVA, region 2 IGIC, and any other value OTHER;
                // fillTaxEntries applies the same mapping.
                if (pBasics.isEquals(REGION, "1"))
                    tl.taxType = "IVA";
                else if (pBasics.isEquals(REGION, "2"))
                    tl.taxType = "IGIC";
                else
                    tl.taxType = "OTHER";

                returnArray.add(tl);

                // Supplements are built exactly like main lines and added right after their
                // parent; supplements of a supplement are not walked.
                if (tln.getSuplementos() != null) {

                    for (sdTicketLine tls : tln.GetSuplementos()) {
                        tl = new ticketLine();

                        if (pBasics.isNotNullAndEmpty(tls.getNombre()))
                            tl.description = tls.getNombre();
                        else
                            tl.description = tls.getNombreArticulo();

                        tl.quantity = tls.getUnidades();
                        tl.unitType = "Unidades";

                        tl.unitPrice = tls.getImporteArticulo();

                        tl.lineTotal = tls.getImporteTotal();

                        // Por defecto sin impuesto; si la línea tiene impuestos se usa el primero
                        tl.taxRate = 0.0;
                        tl.taxAmount = 0.0;
                        if (tls.GetImpuestos() != null && tls.GetImpuestos().size() > 0) {
                            sdTicketLineTax ticketLineTax = tls.GetImpuestos().get(0);
                            if (ticketLineTax != null) {
                                tl.taxRate = ticketLineTax.getPorcentajeIVA();
                                tl.taxAmount = tls.getImporteTotal() - tls.ImporteTotalBase;
                            }
                        }


                        if (pBasics.isEquals(REGION, "1"))
                            tl.taxType = "IVA";
                        else if (pBasics.isEquals(REGION, "2"))
                            tl.taxType = "IGIC";
                        else
                            tl.taxType = "OTHER";

                        returnArray.add(tl);
                    }

                }

            }

        }

        return returnArray;
    }

    /**
     * One TaxSummary entry, made for each ticket-level tax.
     */
    @Root(name = "Tax")
    public static class tax {

        @Element(name = "Type")
        public String type;

        @Element(name = "TaxableAmount")
        public Double taxableAmount;

        @Element(name = "Rate")
        public Double rate;

        @Element(name = "Amount")
        public Double amount;
    }

    /**
     * Clears returnArray and adds one entry per ticket-level tax, copying base, rate and amount as
     * stored; unlike fillTicketLines it takes no lock, and it reads REGION again for each entry.
     */
    public final ArrayList<tax> fillTaxEntries(sdTicket _new_ticketData, ArrayList<tax> returnArray) {
        returnArray.clear();
        tax te;
        for (sdTicketTax tx : _new_ticketData.GetImpuestosTicket()) {
            te = new tax();

            String REGION = fpConfigData.getConfig("CLNT", "REGION");
            if (pBasics.isEquals(REGION, "1"))
                te.type = "IVA";
            else if (pBasics.isEquals(REGION, "2"))
                te.type = "IGIC";
            else
                te.type = "OTHER";


            te.taxableAmount = tx.getBase_Imponible();
            te.rate = tx.getPorcentaje();
            te.amount = tx.getCuota();

            returnArray.add(te);

        }
        return returnArray;
    }

}
