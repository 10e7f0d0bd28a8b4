/*
 * Builds kitchen tickets for a sales ticket, prints them, and then records how many units of each
 * line the kitchen has been sent. printTicketKitchen loads up to six kitchen printers and walks
 * the ticket lines under the ticket's line lock. distributeLine turns each line with unsent units
 * into legs inside PrintIndividual documents, either grouped per printer or split into one
 * document per unit. The documents are printed later on the main thread, but conciliateTicket runs
 * straight away and writes the kitchen units back, so the next run sends only the difference.
 * Static fields keep the ports that already printed a logo and the last order code used.
 */
package com.selvorix.pos.commons.persistence;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.base.components.printerlib.CustomPrinterEngine;
import com.selvorix.base.components.printerlib.TemplateManager;
import com.selvorix.base.data.ReadOnlyDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.TicketCustomerChecks;
import com.selvorix.pos.commons.structs.CocinaData;
import com.selvorix.pos.commons.structs.CocinaData.CocinaLegData;
import com.selvorix.pos.commons.structs.CocinaData.CocinaModificadoresData;
import com.selvorix.pos.commons.structs.CocinaData.CocinaSuplementosData;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

/**
 * Every member is static, so its three static fields keep their values from one print run to the
 * next within the process.
 */
public class cProduction {

    /**
     * Set to null at the start of each run that has kitchen languages. It is then set to the order
     * being distributed each time a line reaches the printer-routing step, so it stays null when
     * ordered printing is off.
     */
    public static String currentOrderCode;
    /**
     * Shared static flag; printTicketKitchen resets it to false at the start of every run that has
     * kitchen languages defined.
     */
    public static boolean printing;
    /**
     * Resolved printer ports that have already received a document since the last
     * clearPrintersLogo. It is null until the first register or clear call, and applyPrinterLogo
     * reads it to drop the logo on every document after the first for a port.
     */
    public static ArrayList<PrinterPort> registeredPorts;

    /**
     * Prints the whole ticket with the defaults used by most overloads: no order code filter, no
     * single line, no claim or pass marking, the core's printer language, and no forced full
     * conciliation.
     */
    public static void printTicketKitchen(sdTicket data,Boolean cortarpapel) throws IOException {
        printTicketKitchen(data, cortarpapel,null, null,false,false,cCore.INSTANCE.getLanguageIdPrinter());
    }

    /**
     * Replaces the registered-port list with an empty one, so the next document sent to each port
     * prints the logo again. When the list already exists the replacement happens while holding
     * the old list's monitor.
     */
    public static void clearPrintersLogo() {
        if (registeredPorts != null) {
            synchronized (registeredPorts) {
                registeredPorts = new ArrayList<com.selvorix.pos.commons.persistence.cProduction.PrinterPort>();
                return;
            }
        }
        registeredPorts = new ArrayList<com.selvorix.pos.commons.persistence.cProduction.PrinterPort>();
    }

    // Devuelve true si el puerto de la impresora ya estaba registrado; si no, lo registra
    public static boolean registerPrinterPort(fpDevicePrinter printer) {
        // Creates the list on first use, so the check below never sees null. The first call for a
        // port returns false and records it; later calls for the same port return true.
        if (registeredPorts == null) {
            registeredPorts = new ArrayList<com.selvorix.pos.commons.persistence.cProduction.PrinterPort>();
        }
        boolean registered;
        // Compares each stored port with printer.getResolvedPort(). Duplicate entries cannot arise
        // through this method, because an entry is only added after a miss.
        synchronized (registeredPorts) {
            ArrayList<PrinterPort> ports = registeredPorts;
            registered = false;
            if (ports != null && ports.size() > 0) {
                for (PrinterPort port : registeredPorts) {
                    if (pBasics.isEquals(port.port, printer.getResolvedPort())) {
                        registered = true;
                    }
                }
            }
        }
        // The add runs in a second synchronized block that is separate from the lookup, and the
        // method returns false to mean the port had not been seen yet.
        if (!registered) {
            synchronized (registeredPorts) {
                registeredPorts.add(new PrinterPort(printer.getResolvedPort()));
            }
            return registered;
        }
        return registered;
    }

    /**
     * Reads the FIELDTENDEREDRECEIPT setting of the CAJA section. buildCocinaData prints it as
     * NAMETITLE next to the kitchen code value.
     */
    public static String getKitchenCodeForTenderedTicketName() {
        return fpConfigData.getConfig("CAJA","FIELDTENDEREDRECEIPT");
    }

    /**
     * Returns the value of the ticket's CODE_KITCHEN extra info, or an empty string when the
     * ticket is null or has no such entry. The entry is looked up twice.
     */
    public static String getKitchenCodeForTenderedTicketValue(sdTicket data) {
        if (data != null && data.GetInfoExtraTicket("CODE_KITCHEN") != null) {
            return data.GetInfoExtraTicket("CODE_KITCHEN").getValor();
        }
        return "";
    }

    /**
     * Returns true only when the NAMEDTENDEREDRECEIPT setting is non-empty and equals "0" or the
     * second compared literal. A missing or empty setting always gives false.
     */
    public static boolean mustEnterCodeForTenderedTicket() {
        String temp = fpConfigData.getConfig("CAJA","NAMEDTENDEREDRECEIPT");
        if (pBasics.isNotNullAndEmpty(temp)) {
            if (pBasics.isEquals("0",temp)) return true;
            if (pBasics.isEquals("",temp)) return true;
            return false;
        } else
            return false;
    }

    /**
     * Controls the form of NumCocina: Full prints the whole formatted kitchen number, while
     * TwoDigits keeps only its last two characters.
     */
    public enum KitchenCodeKindEnum{
        Full,TwoDigits
    }

    /**
     * Falls back to Full when KITCHENORDERLENGTH is null or empty, or when it matches the compared
     * literal. Any other value selects TwoDigits.
     */
    public static KitchenCodeKindEnum getKitchenCodeKind() {
        String temp = fpConfigData.getConfig("CAJA","KITCHENORDERLENGTH");
        if (!pBasics.isNotNullAndEmpty(temp))
            return KitchenCodeKindEnum.Full;
        else {
            if (pBasics.isEquals("",temp))
                return KitchenCodeKindEnum.Full;
            return KitchenCodeKindEnum.TwoDigits;
        }
    }

    /**
     * One printable kitchen document: a template, the CocinaData whose legs get filled in, the
     * index (0 to 5) of the target printer, and the production group and order code that
     * getOrCreatePrintIndividual uses to reuse documents.
     */
    public static class PrintIndividual {
        public TemplateManager template;
        public CocinaData data;
        public int printerIndex;
        public String productionGroup;
        /**
         * Builds the template and the header data for one document. The orderCode field is
         * assigned here before data is built, so grouping lookups can match it straight away.
         */
        public PrintIndividual(Boolean cortarpapel, int languageToPrint, fpDevicePrinter CocinaPRT, int printerIndex,String grupoproduccion, String ordercode, sdTicket infoTicket) {

            this.printerIndex = printerIndex;
            this.productionGroup = grupoproduccion;
            this.orderCode = ordercode;

            template = new TemplateManager();
            template.PrintLanguage = languageToPrint;
            // With no printer, the generic InternationalChars.xml character map is used; otherwise
            // the printer's command-character asset is used. An IOException is swallowed, leaving
            // the template without that Init, and the print runnable calls Init again with the
            // printer's file anyway.
            try {
                if (CocinaPRT==null)
                    template.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
                else
                    template.Init(cCore.INSTANCE.getContext().getAssets().open(CocinaPRT.Get_Command_Characters()));
            } catch (IOException ioException) {

            }

            // Header data is built per production group, so the header and price flags come from
            // this document's group. In legacy mode one document per printer carries the group of
            // the first line that created it.
            data = buildCocinaData(infoTicket, productionGroup, languageToPrint);
            // The template reads cortar_papel as "Yes" or an empty string, never as a boolean; a
            // null cortarpapel would throw here when it is unboxed.
            if (cortarpapel) {
                data.cortar_papel = "Yes";
            } else {
                data.cortar_papel = "";
            }

        }

        /**
         * Looks up the production group row. A null row, or a null or empty TipoImpresion, gives
         * Normal. A TipoImpresion equal to the compared literal also gives Normal, and any other
         * value gives Large, which makes the runnable load CocinaLarge.xml instead of Cocina.xml.
         */
        public PrintIndividual.PrintKindEnum getPrintKind() {
            ContentValues values = cTicket.GetGrupoProduccionByCodigo(this.productionGroup);
            if (values!=null) {
                if (!pBasics.isNotNullAndEmpty(values.getAsString("TipoImpresion"))) {
                    return PrintKindEnum.Normal;
                } else {
                    if (pBasics.isEquals("",values.getAsString("TipoImpresion"))) {
                        return PrintKindEnum.Normal;
                    } else {
                        return PrintKindEnum.Large;
                    }
                }
            } else
                return PrintKindEnum.Normal;
        }

        /**
         * Order code of the first line that created this document. Non-legacy grouping compares it
         * only when ordered-and-cut printing is active.
         */
        public String orderCode;

        public enum PrintKindEnum {
            Normal,Large
        }
    }
    /**
     * Wraps one resolved port string for the registeredPorts list; equality is tested on port
     * through pBasics.isEquals.
     */
    public static class PrinterPort {
        public String port;

        public PrinterPort(String p) {
            port = p;
        }
    }

    /**
     * Result of constructKitchenRelatedUnits: units is how many units to print, and isDelete is
     * true when the kitchen had been sent more than the line now holds, so the leg is printed as a
     * removal.
     */
    public static class KitchenRelatedUnitsValue {
        public boolean isDelete;
        public double units;
    }

    /**
     * Same as the one-argument form, but lets the caller ask for conciliateTicket(data), which
     * writes kitchen units for every line instead of filtering by order or line.
     */
    public static void printTicketKitchen(sdTicket data, Boolean cortarpapel, boolean forcecompleteconciliation) throws IOException {
        printTicketKitchen(data, cortarpapel,null, null,false,false,cCore.INSTANCE.getLanguageIdPrinter(),forcecompleteconciliation);
    }

    public static void printTicketKitchen(sdTicket data, Boolean cortarpapel, String orderCode) throws IOException {
        printTicketKitchen(data, cortarpapel,orderCode, null,false,false,cCore.INSTANCE.getLanguageIdPrinter());
    }

    /**
     * Restricts printing to one line: shouldPrintLine accepts only the line identical to oneLine
     * once the state checks have passed, and conciliation then updates only that line.
     */
    public static void printTicketKitchen(sdTicket data, Boolean cortarpapel, sdTicketLine oneLine) throws IOException {
        printTicketKitchen(data, cortarpapel,null, oneLine,false,false,cCore.INSTANCE.getLanguageIdPrinter());
    }

    /**
     * claimToKitchen marks each document with CLAIM_TO_KITCHEN. The full method then skips
     * conciliation, so a claim does not change the stored kitchen units.
     */
    public static void printTicketKitchen(sdTicket data, Boolean cortarpapel, sdTicketLine oneLine, boolean claimToKitchen) throws IOException {
        printTicketKitchen(data, cortarpapel,null, oneLine, claimToKitchen,false,cCore.INSTANCE.getLanguageIdPrinter());
    }

    public static void printTicketKitchen(sdTicket data, Boolean cortarpapel, String ordercode, sdTicketLine oneLine) throws IOException {
        printTicketKitchen(data, cortarpapel,ordercode, oneLine,false,false,cCore.INSTANCE.getLanguageIdPrinter());
    }

    /**
     * passToKitchen marks documents with PASS_TO_KITCHEN. Unlike a claim, it still conciliates the
     * ticket afterwards.
     */
    public static void printTicketKitchen(sdTicket data, Boolean cortarpapel, String ordercode, sdTicketLine oneLine, boolean claimToKitchen,boolean passToKitchen) throws IOException {
        printTicketKitchen(data, cortarpapel,ordercode, oneLine, claimToKitchen,passToKitchen,cCore.INSTANCE.getLanguageIdPrinter());
    }

    public static void printTicketKitchen(sdTicket data, Boolean cortarpapel, String ordercode, sdTicketLine oneLine, boolean claimToKitchen,boolean passToKitchen, int languageToPrint) throws IOException {
        printTicketKitchen(data, cortarpapel,ordercode, oneLine, claimToKitchen,passToKitchen,languageToPrint,false);
    }

    /**
     * Full entry point. Distribution runs on the caller's thread, printing is posted to the main
     * thread, and conciliation runs before that post has executed. The conciliation therefore
     * never races with the data already copied into the documents.
     */
    public static void printTicketKitchen(sdTicket data, Boolean cortarpapel, String ordercode, sdTicketLine oneLine, boolean claimToKitchen,boolean passToKitchen, int languageToPrint, boolean forcecompleteconciliation) throws IOException {

        // When no kitchen languages are defined nothing happens at all: no printing and no
        // conciliation, so the kitchen units stay as they were.
        if (cTranslations.GetDefinedLanguagesForKitchen().size()>0) {

            printing = false;

            // Datos generales de la impresión de la cocina; todas las líneas
            //
            // Datos de la cocina
            //
            final ArrayList<PrintIndividual> byGrupoProduccion = new ArrayList<PrintIndividual>();
            final ArrayList<PrintIndividual> byIndividual = new ArrayList<PrintIndividual>();
            // Slot i holds kitchen printer i+1, or null if it is not configured. The array only
            // feeds the PrintIndividual constructors; the runnable loads the printers again.
            final fpDevicePrinter printers[] = new fpDevicePrinter[6];
            //
            // Lo primero es cargar las impresoras definidas
            //
            for (int index = 0;index<=5;index++) {
                // Each index maps to one fixed loader, and the same mapping is repeated in the
                // runnable, so printerIndex values stay consistent between distribution and
                // printing.
                fpDevicePrinter KPRTImpresora01 = null;
                switch (index) {
                    case 0: // Impresora 1
                        KPRTImpresora01 = dDevices.loadDeviceKitchen01();
                        break;
                    case 1: // Impresora 2
                        KPRTImpresora01 = dDevices.loadDeviceKitchen02();
                        break;
                    case 2: // Impresora 3
                        KPRTImpresora01 = dDevices.loadDeviceKitchen03();
                        break;
                    case 3: // Impresora 4
                        KPRTImpresora01 = dDevices.loadDeviceKitchen04();
                        break;
                    case 4: // Impresora 5
                        KPRTImpresora01 = dDevices.loadDeviceKitchen05();
                        break;
                    case 5: // Impresora 6
                        KPRTImpresora01 = dDevices.loadDeviceKitchen06();
                        break;
                }
                printers[index] = KPRTImpresora01;
            }
            //
            // Precarga de los datos
            //
            final CocinaData globalData = new CocinaData();

            currentOrderCode = null;

            // Holding the ticket's line lock keeps the line list stable while distributeLine
            // iterates it, often several times per line, for units and pack lookups.
            synchronized (data.lineasLockObject) {
                // Without ordered printing each line is distributed once, with currentOrder null,
                // and one consolidation list covers the whole ticket.
                if (cProduction.isPrintKitchenOrdered() == false) {
                    ArrayList<ConsolidatedData> consolidatedlist = new ArrayList<ConsolidatedData>();
                    Iterator<sdTicketLine> it = data.GetLineasTicket().iterator();
                    while (it.hasNext()) {
                        sdTicketLine l = it.next();
                        distributeLine(printers,globalData,cortarpapel, languageToPrint,byIndividual, byGrupoProduccion, data, l, claimToKitchen, passToKitchen, ordercode, oneLine, null,forcecompleteconciliation,consolidatedlist);
                    }
                } else {
                    // With ordered printing the whole line list is walked once per defined order.
                    // Only lines whose kitchen order equals that order are routed, and each leg
                    // group gets an order heading leg.
                    Iterator<cPersistOrder.cOrder> it2 = cPersistOrder.getOrders().iterator();
                    while (it2.hasNext()) {
                        cPersistOrder.cOrder order = it2.next();
                        // A fresh consolidation list per order lets an item that appears in two
                        // orders be printed under both headings.
                        ArrayList<ConsolidatedData> consolidatedlist = new ArrayList<ConsolidatedData>();
                        Iterator<sdTicketLine> it = data.GetLineasTicket().iterator();
                        while (it.hasNext()) {
                            sdTicketLine l = it.next();
                            distributeLine(printers,globalData,cortarpapel, languageToPrint,byIndividual, byGrupoProduccion, data, l, claimToKitchen, passToKitchen, ordercode, oneLine, order.codigo,forcecompleteconciliation,consolidatedlist);
                        }
                    }
                }
            }
            //
            // Impresión conjunta
            //
            final Handler ui = new Handler(Looper.getMainLooper());
            // Printing happens later on the main looper. The two PrintIndividual lists are final
            // locals that the runnable captures, and they are not changed after this point.
            ui.post(new Runnable() {
                @Override
                public void run() {
                    // For each printer index, the grouped documents are printed first and then the
                    // per-unit documents. Documents whose index maps to a printer that now loads
                    // as null are not printed.
                    for (int index = 0; index <= 5; index++) {
                        fpDevicePrinter CocinaPRT = null;
                        switch (index) {
                            case 0: // Impresora 1
                                CocinaPRT = dDevices.loadDeviceKitchen01();
                                break;
                            case 1: // Impresora 2
                                CocinaPRT = dDevices.loadDeviceKitchen02();
                                break;
                            case 2: // Impresora 3
                                CocinaPRT = dDevices.loadDeviceKitchen03();
                                break;
                            case 3: // Impresora 4
                                CocinaPRT = dDevices.loadDeviceKitchen04();
                                break;
                            case 4: // Impresora 5
                                CocinaPRT = dDevices.loadDeviceKitchen05();
                                break;
                            case 5: // Impresora 6
                                CocinaPRT = dDevices.loadDeviceKitchen06();
                                break;
                        }
                        // Any exception, such as a missing template asset, leaves the rest of this
                        // index's documents unprinted; the loop then carries on with the next
                        // index.
                        try {
                            Iterator<PrintIndividual> itpi = byGrupoProduccion.iterator();
                            while (itpi.hasNext()) {
                                PrintIndividual pi = itpi.next();
                                if (CocinaPRT != null) {
                                    if (pi.printerIndex == index) {
                                        pi.template.DevicePRT = CocinaPRT;
                                        // MUSTBEEP and MUSTOPENDRAWER both follow getPortDrawer,
                                        // so a printer either gets both flags as "Yes" or both as
                                        // empty.
                                        if (CocinaPRT.getPortDrawer()) {
                                            pi.data.MUSTBEEP = "Yes";
                                        } else {
                                            pi.data.MUSTBEEP = "";
                                        }
                                        if (CocinaPRT.getPortDrawer()) {
                                            pi.data.MUSTOPENDRAWER = "Yes";
                                        } else {
                                            pi.data.MUSTOPENDRAWER = "";
                                        }
                                        // The claim and pass marks are applied per document at
                                        // print time, not during distribution.
                                        if (claimToKitchen) {
                                            markClaimToKitchen(pi.data);
                                        }
                                        if (passToKitchen) {
                                            markPassToKitchen(pi.data);
                                        }

                                        // The template file name goes through constructPath with
                                        // the printer and the region prefix, so the same logical
                                        // name can resolve to different assets per printer and
                                        // region.
                                        if (pi.getPrintKind().equals(PrintIndividual.PrintKindEnum.Normal))
                                            pi.template.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath(CocinaPRT, "Cocina.xml", cTicket.getRegionPrefixForPrinting())), "", "PruebaReceipt");
                                        else
                                            pi.template.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath(CocinaPRT, "CocinaLarge.xml", cTicket.getRegionPrefixForPrinting())), "", "PruebaReceipt");

                                        // Init runs after LoadTemplate with this printer's
                                        // character map, replacing the map chosen when the
                                        // document was built.
                                        pi.template.Init(cCore.INSTANCE.getContext().getAssets().open(CocinaPRT.Get_Command_Characters()));

                                        // The engine is bound to the resolved port and to the baud
                                        // rate derived from the printer's speed setting.
                                        CustomPrinterEngine pe = new CustomPrinterEngine(CocinaPRT.getResolvedPort(), pBasics.BaudFromEnum(CocinaPRT.getPortSpeed()), CocinaPRT);
                                        // Hay que determinar si se imprime el logo para esta impresora
                                        applyPrinterLogo(pi.data, CocinaPRT);
                                        // Price flags are copied from the header onto the legs
                                        // just before printing, because legs were built with
                                        // globalData and did not carry the document's flags.
                                        propagatePrintPrices(pi.data);
                                        pe.setDataToPrint(pi.data);
                                        pe.Print(pi.template, "", "PruebaReceipt", fpPrintQueueManager.QueueItemDocumentKind.Kitchen, fpPrintQueueManager.QManagerNewInstance());
                                    }
                                }
                            }
                            // Per-unit documents get exactly the same preparation as grouped ones:
                            // device, beep and drawer flags, marks, template, logo and prices.
                            itpi = byIndividual.iterator();
                            while (itpi.hasNext()) {
                                PrintIndividual pi = itpi.next();
                                if (CocinaPRT != null) {
                                    if (pi.printerIndex == index) {
                                        pi.template.DevicePRT = CocinaPRT;
                                        if (CocinaPRT.getPortDrawer()) {
                                            pi.data.MUSTBEEP = "Yes";
                                        } else {
                                            pi.data.MUSTBEEP = "";
                                        }
                                        if (CocinaPRT.getPortDrawer()) {
                                            pi.data.MUSTOPENDRAWER = "Yes";
                                        } else {
                                            pi.data.MUSTOPENDRAWER = "";
                                        }
                                        if (claimToKitchen) {
                                            markClaimToKitchen(pi.data);
                                        }
                                        if (passToKitchen) {
                                            markPassToKitchen(pi.data);
                                        }

                                        if (pi.getPrintKind().equals(PrintIndividual.PrintKindEnum.Normal))
                                            pi.template.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath(CocinaPRT, "Cocina.xml", cTicket.getRegionPrefixForPrinting())), "", "PruebaReceipt");
                                        else
                                            pi.template.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath(CocinaPRT, "CocinaLarge.xml", cTicket.getRegionPrefixForPrinting())), "", "PruebaReceipt");

                                        pi.template.Init(cCore.INSTANCE.getContext().getAssets().open(CocinaPRT.Get_Command_Characters()));

                                        CustomPrinterEngine pe = new CustomPrinterEngine(CocinaPRT.getResolvedPort(), pBasics.BaudFromEnum(CocinaPRT.getPortSpeed()), CocinaPRT);
                                        // Hay que determinar si se imprime el logo para esta impresora
                                        applyPrinterLogo(pi.data, CocinaPRT);
                                        propagatePrintPrices(pi.data);
                                        pe.setDataToPrint(pi.data);
                                        pe.Print(pi.template, "", "PruebaReceipt", fpPrintQueueManager.QueueItemDocumentKind.Kitchen, fpPrintQueueManager.QManagerNewInstance());
                                    }
                                }
                            }
                        } catch (Exception ee) {

                        }
                    }
                }
            });

            // Claims leave the kitchen units alone, while passes and normal prints conciliate by
            // order code or single line through the three-argument overload.
            if (!forcecompleteconciliation) {
                if (claimToKitchen==false) {
                    conciliateTicket(data,ordercode,oneLine);
                }
            } else {
                // A forced run marks every line as fully sent, whatever its order or the oneLine
                // argument.
                conciliateTicket(data);
            }

        }
    }

    /**
     * A null data is ignored; otherwise the template's CLAIM_TO_KITCHEN field is set to "Yes".
     */
    public static void markClaimToKitchen(CocinaData data) {
        if (data != null) {
            data.CLAIM_TO_KITCHEN = "Yes";
        }
    }

    /**
     * A null data is ignored; otherwise the template's PASS_TO_KITCHEN field is set to "Yes".
     */
    public static void markPassToKitchen(CocinaData data) {
        if (data != null) {
            data.PASS_TO_KITCHEN = "Yes";
        }
    }

    // Quita el logo si ya se imprimió en este puerto o si la impresora no imprime logotipo
    public static void applyPrinterLogo(CocinaData data, fpDevicePrinter printer) {
        // registerPrinterPort records the port on first sight, so only the first document per port
        // since the last clearPrintersLogo keeps the logo. For example, three documents for one
        // port print the logo once.
        if (registerPrinterPort(printer)) {
            data.Logotipo = null;
            data.cargar_logotipo = "";
        }
        // The second check is separate, so a printer without the PrintLogotipo command never
        // prints the logo, even on its first document.
        if (printer != null && !printer.Get_Command_PrintLogotipo()) {
            data.Logotipo = null;
            data.cargar_logotipo = "";
        }
    }

    // Copia la visibilidad de precios de la cabecera a las líneas y sus suplementos
    public static void propagatePrintPrices(CocinaData data) {
        // A null data or a null Legs collection is ignored. Legs that are shared between documents
        // take the flags of whichever document was processed last.
        if (data != null) {
            if (data.Legs != null) {
                // Legs and Suplementos are cast to AbstractCollection to be iterated, so their
                // runtime types must extend it.
                for (CocinaLegData leg : (AbstractCollection<CocinaLegData>) data.Legs) {
                    leg.ISPRINTPRECIOS = data.ISPRINTPRECIOS;
                    leg.ISNOTPRINTPRECIOS = data.ISNOTPRINTPRECIOS;
                    if (leg.Suplementos != null) {
                        for (CocinaSuplementosData sup : (AbstractCollection<CocinaSuplementosData>) leg.Suplementos) {
                            sup.ISPRINTPRECIOS = data.ISPRINTPRECIOS;
                            sup.ISNOTPRINTPRECIOS = data.ISNOTPRINTPRECIOS;
                        }
                    }
                }
            }
        }
    }

    /**
     * A pack line ("2") returns its own article code. Any other line returns the code of the first
     * pack line whose Linea equals its PerteneceA, or null when there is no such pack.
     */
    public static String findPackCode(sdTicket data, sdTicketLine l) {
        if (pBasics.isEquals("2", l.getTipo())) return l.getCodigoArticulo();
        // Buscamos el padre
        Iterator<sdTicketLine> itL = data.GetLineasTicket().iterator();
        while (itL.hasNext()) {
            sdTicketLine ct = itL.next();
            if (pBasics.isEquals("2", ct.getTipo())) {
                if (pBasics.isEquals(ct.getLinea(), l.getPerteneceA())) return ct.getCodigoArticulo();
            }
        }
        return null;
    }

    /**
     * Works out how many units a line should print and whether they are a removal. Without
     * consolidation it looks only at this line; with consolidation it sums every matching line in
     * the ticket. The parent argument is not read.
     */
    public static KitchenRelatedUnitsValue constructKitchenRelatedUnits(sdTicket data, sdTicketLine line, sdTicketLine parent, boolean claimToKitchen, boolean passToKitchen, String ordercode, sdTicketLine oneLine, String currentOrder, boolean forceCompleteConciliation) {
        boolean tmpDelete = false;
        double tmpUnits = 0;
        // Consolidated example: two identical coffee lines with 2 and 1 unsent units give 3 on the
        // first one. The second is later skipped by isConsolidated because addConsolidatedProduct
        // has already recorded it.
        if (isKitchenConsolidated()) {
            // The direction of the reference line decides which matching lines count: removals are
            // summed only with removals, and additions only with additions.
            tmpDelete = hasPendingUnits(data, line);
            Iterator<sdTicketLine> it = data.GetLineasTicket().iterator();
            while (it.hasNext()) {
                sdTicketLine l = it.next();
                switch (l.getTipo()) {
                    // Pack lines are summed with no order or shouldPrintLine filter, since the
                    // pack itself is not assigned to an order.
                    case "2":
                        if (isSameKitchenLine(data, line, l)) {
                            if (tmpDelete == hasPendingUnits(data, l)) {
                                tmpUnits = tmpUnits + computeUnits(data, l, claimToKitchen, passToKitchen);
                            }
                        }
                        break;
                    default:
                        // no es un pack
                        if (shouldPrintLine(data, line, ordercode, oneLine, forceCompleteConciliation)) {
                            if (currentOrder == null || pBasics.isEquals(currentOrder, l.getOrderCocina())) {
                                if (isSameKitchenLine(data, line, l)) {
                                    if (tmpDelete == hasPendingUnits(data, l)) {
                                        tmpUnits = tmpUnits + computeUnits(data, l, claimToKitchen, passToKitchen);
                                    }
                                }
                            }
                        }
                        break;
                }
            }
            KitchenRelatedUnitsValue retorno = new KitchenRelatedUnitsValue();
            retorno.isDelete = tmpDelete;
            retorno.units = tmpUnits;
            return retorno;
        } else {
            tmpDelete = hasPendingUnits(data, line);
            tmpUnits = computeUnits(data, line, claimToKitchen, passToKitchen);
            KitchenRelatedUnitsValue retorno = new KitchenRelatedUnitsValue();
            retorno.isDelete = tmpDelete;
            retorno.units = tmpUnits;
            return retorno;
        }
    }

    /**
     * Returns true when any child ("3") of the pack has something to send. When the state test
     * passes, that means units differ from kitchen units; otherwise it means any non-zero kitchen
     * units. The claim and pass arguments are not used.
     */
    public static boolean hasPendingChildUnits(sdTicket data, sdTicketLine line, boolean claimToKitchen, boolean passToKitchen) {
        // Verifica si hay unidades pendientes en los hijos
        Iterator<sdTicketLine> it = data.GetLineasTicket().iterator();
        while (it.hasNext()) {
            sdTicketLine l = it.next();
            if (pBasics.isEquals(l.getTipo(), "3")) {
                if (pBasics.isEquals(l.getPerteneceA(),line.getLinea())) {
                    if (!pBasics.isEquals(l.getEstado(), "") && !TicketStateUtils.hasState(data, "")) {
                        if (!pBasics.isEquals(l.getUnidades(), l.getUnidadesCocina())) {
                            return true;
                        }
                    } else {
                        if (!pBasics.isEquals(l.getUnidadesCocina(), 0.0)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Units to print for one line. When the state test passes it is the absolute difference
     * between units and kitchen units, for example 5 and 3 give 2, and 2 and 3 give 1. Otherwise
     * it is the absolute kitchen units, for example -3 gives 3 and 0 gives 0.
     */
    public static double computeUnits(sdTicket data, sdTicketLine line, boolean claimToKitchen, boolean passToKitchen) {
        double tmpUnits = 0;
        // Primero comprobaremos si es un pack y si tenemos que imprimir ya los enlaces
        if (pBasics.isEquals("2",line.getTipo())) {
            // A pack with pending children starts from its full units. If its own count is
            // unchanged, for example 1 and 1, the later branch leaves that value, so the pack
            // still prints 1 with its changed children.
            if (hasPendingChildUnits(data,line, claimToKitchen, passToKitchen)) {
                tmpUnits = line.getUnidades();
            }
        }
        // When units and kitchen units are equal and the line is not a pack with pending children,
        // the result stays 0 and distributeLine emits nothing.
        if (!pBasics.isEquals(line.getEstado(), "") && !TicketStateUtils.hasState(data, "")) {
            if (line.getUnidades() > line.getUnidadesCocina()) {
                tmpUnits = line.getUnidades() - line.getUnidadesCocina();
            }
            if (line.getUnidades() < line.getUnidadesCocina()) {
                tmpUnits = line.getUnidadesCocina() - line.getUnidades();
            }
        } else {
            if (line.getUnidadesCocina()!=0) {
                tmpUnits = Math.abs(line.getUnidadesCocina());
            }
        }
        // For claims and passes, lines other than type "22" print their full units when the state
        // test passes and 0 otherwise, overriding the difference computed above.
        if (pBasics.isEquals("22",line.getTipo())==false) {
            if( (claimToKitchen) || (passToKitchen) ) {
                if (!pBasics.isEquals(line.getEstado(), "") && !TicketStateUtils.hasState(data, "")) {
                    tmpUnits = line.getUnidades();
                } else {
                    tmpUnits = 0;
                }
            }
        }
        return tmpUnits;
    }

    /**
     * true means a removal. When the state test passes, that is fewer units now than the kitchen
     * holds, for example 2 against 3. Otherwise any non-zero kitchen units count as a removal.
     */
    public static boolean hasPendingUnits(sdTicket data, sdTicketLine line) {
        if (!pBasics.isEquals(line.getEstado(), "") && !TicketStateUtils.hasState(data, "")) {
            return line.getUnidades() < line.getUnidadesCocina();
        }
        return line.getUnidadesCocina() != 0;
    }

    /**
     * Finds the document a grouped leg should join, creating and appending one on a miss. When
     * several documents match, the last one in the list wins.
     */
    public static PrintIndividual getOrCreatePrintIndividual(final ArrayList<PrintIndividual> list, Boolean cortarpapel, int languageToPrint, fpDevicePrinter CocinaPRT, int printerIndex, String grupoproduccion, String ordercode, sdTicket infoTicket) {
        PrintIndividual lista1 = null;
        // Legacy mode is on when LEGACYKITCHEN matches the compared literal. It merges everything
        // for one printer into a single document, whatever the production group or order.
        boolean isLegacy = pBasics.isEquals("",fpConfigData.getConfig("CAJA","LEGACYKITCHEN"));
        if (isLegacy) {
            Iterator<PrintIndividual> it = list.iterator();
            while (it.hasNext()) {
                PrintIndividual pI = it.next();
                if (pI.printerIndex == printerIndex) {
                    lista1 = pI;
                }
            }
            if (lista1 == null) {
                lista1 = new PrintIndividual(cortarpapel, languageToPrint, CocinaPRT, printerIndex,grupoproduccion, ordercode, infoTicket);
                list.add(lista1);
            }
        } else {
            Iterator<PrintIndividual> it = list.iterator();
            while (it.hasNext()) {
                PrintIndividual pI = it.next();
                // Without ordered-and-cut printing, documents are shared per production group and
                // printer. With it, the order code must match too, so each order comes out as its
                // own ticket.
                if (!isPrintKitchenOrderedAndCut()) {
                    if (pBasics.isEquals(pI.productionGroup,grupoproduccion)) {
                        if (pI.printerIndex == printerIndex) {
                            lista1 = pI;
                        }
                    }
                } else {
                    if (pBasics.isEquals(pI.productionGroup,grupoproduccion)) {
                        if (pBasics.isEquals(pI.orderCode,ordercode)) {
                            if (pI.printerIndex == printerIndex) {
                                lista1 = pI;
                            }
                        }
                    }
                }
            }
            // A new document uses the line's own group and order code, which become the keys that
            // later lines are matched against.
            if (lista1 == null) {
                lista1 = new PrintIndividual(cortarpapel, languageToPrint, CocinaPRT, printerIndex,grupoproduccion, ordercode, infoTicket);
                list.add(lista1);
            }
        }
        return lista1;
    }

    /**
     * Routes one ticket line into documents. A pack ("2") emits a pack heading leg plus one leg
     * per child with unsent units. Types other than "2" and "3" emit a single leg. Children are
     * only reached through their pack.
     */
    public static void distributeLine(fpDevicePrinter printers[], CocinaData globalData,boolean cortarpapel, int languageToPrint, final ArrayList<PrintIndividual> byIndividual, final ArrayList<PrintIndividual> byGrupoProduccion, sdTicket data, sdTicketLine l, boolean claimToKitchen,boolean passToKitchen, String ordercode, sdTicketLine oneLine, String currentOrder, boolean forcecompleteconciliation, ArrayList<ConsolidatedData> consolidatedlist) {
        // Reparte la línea entre las impresoras de cocina
        if (pBasics.isEquals(l.getTipo(), "2")) {
            // Es un pack; procesaremos todos los hijos; pero primero hay que ver si el pack tiene cantidad para imprimir
            if (!isConsolidated(data,l,consolidatedlist,claimToKitchen,passToKitchen)) {
                // The pack is recorded before its units are known, so an identical pack later in
                // the list is skipped even when this one prints nothing.
                addConsolidatedPack(l,consolidatedlist);
                // The pack's own units feed the heading leg, while each child's units come from
                // its own call below.
                KitchenRelatedUnitsValue relatedUnitsValue = constructKitchenRelatedUnits(data, l, null, claimToKitchen, passToKitchen, ordercode, oneLine, currentOrder, forcecompleteconciliation);
                boolean isLineDelete = relatedUnitsValue.isDelete;
                double linesUnits = relatedUnitsValue.units;
                if (linesUnits != 0) {
                    // established[i] becomes true once the pack heading leg is in printer i's
                    // grouped document, so the heading appears once per printer however many
                    // children go there.
                    boolean established[] = new boolean[6];
                    for (int ii = 0; ii < 6; ii++) established[ii] = false;
                    // Procesa los hijos
                    Iterator<sdTicketLine> itl = data.GetLineasTicket().iterator();
                    while (itl.hasNext()) {
                        sdTicketLine lvO = itl.next();
                        if (pBasics.isEquals(lvO.getTipo(), "3")) {
                            // Non-consolidated mode links children through PerteneceA.
                            // Consolidated mode links any child whose pack has the same article
                            // code, which lets identical packs share their children.
                            if (belongsToLine(data, lvO, l)) {
                                if (shouldPrintLine(data, lvO, ordercode, oneLine, forcecompleteconciliation)) {
                                    if (currentOrder == null || pBasics.isEquals(currentOrder, lvO.getOrderCocina())) {
                                        // A child with the same pack, article, names, supplements,
                                        // modifiers and note as one already recorded is skipped,
                                        // because its units were already summed into the first
                                        // one.
                                        if (!isConsolidated(data, lvO, consolidatedlist,claimToKitchen, passToKitchen)) {
                                            KitchenRelatedUnitsValue relatedUnitsValueIn = constructKitchenRelatedUnits(data, lvO, l, claimToKitchen, passToKitchen, ordercode, oneLine, currentOrder, forcecompleteconciliation);
                                            boolean isLineDeleteIn = relatedUnitsValueIn.isDelete;
                                            double linesUnitsIn = relatedUnitsValueIn.units;
                                            // Only a child with units to print is recorded, so a
                                            // child with nothing pending does not stop a later
                                            // identical child from printing.
                                            if (linesUnitsIn != 0) {
                                                // Hay que consolidar esta línea y todo lo que cuelga
                                                addConsolidatedChild(l, lvO, consolidatedlist);
                                                // The child leg is one object added to every
                                                // selected printer's document, so changes made to it
                                                // later, such as Unidades, show in all of them.
                                                CocinaLegData leg = globalData.new CocinaLegData();
                                                leg.Codigo_Articulo = lvO.getCodigoArticulo();
                                                fillUnitsText(leg);
                                                if (pBasics.isNotNullAndEmpty(lvO.getNombre()))
                                                    fillArticleName(leg, lvO.getCodigoArticulo(), lvO.getNombre(), lvO.getTipo());
                                                else
                                                    fillArticleName(leg, lvO.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(lvO.getCodigoArticulo()), lvO.getTipo());
                                                if (pBasics.isNotNullAndEmpty(lvO.getTextoCocina())) {
                                                    leg.IsTextoCocina = "Yes";
                                                    leg.TextoCocina = lvO.getTextoCocina();
                                                } else {
                                                    leg.IsTextoCocina = "";
                                                    leg.TextoCocina = lvO.getTextoCocina();
                                                }
                                                leg.Unidades = linesUnitsIn;
                                                leg.Precio_Unitario = lvO.getImporteArticulo();
                                                if (isLineDeleteIn) {
                                                    leg.IsDelete = "Yes";
                                                } else {
                                                    leg.IsDelete = "";
                                                }
                                                // Supplement names take the child's type, so pack
                                                // children's supplements get the same "@" prefix as
                                                // the child itself.
                                                Iterator<sdTicketLine> its = lvO.getSuplementos().iterator();
                                                while (its.hasNext()) {
                                                    sdTicketLine lI = its.next();
                                                    CocinaSuplementosData cSD = globalData.new CocinaSuplementosData();
                                                    cSD.Codigo_Articulo = lI.getCodigoArticulo();
                                                    cSD.Precio_Unitario = lI.getImporteArticulo();
                                                    fillSupplementName(cSD, lI.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(lI.getCodigoArticulo()), lvO.getTipo());
                                                    cSD.Unidades = lI.getUnidades();
                                                    cSD.Precio_Total = lI.getImporteTotal();
                                                    leg.AddSuplemento(cSD);
                                                }
                                                Iterator<sdTicketLineModifier> itm = lvO.getModificadores().iterator();
                                                while (itm.hasNext()) {
                                                    sdTicketLineModifier lI = itm.next();
                                                    CocinaModificadoresData cMD = globalData.new CocinaModificadoresData();
                                                    cMD.Modificador = lI.getNombreModificadorValor();
                                                    fillModifierNames(cMD, lI.getCodigoModificador(), lI.getCodigoModificadorValor(), lI.getNombreModificadorValor());
                                                    leg.AddModificador(cMD);
                                                }
                                                // The printer code comes from the article's
                                                // production group. -1 means no kitchen printer, and
                                                // the line is then skipped.
                                                int impresora = cTicket.GetImpresoraCocina(cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()));
                                                if (impresora != -1) {
                                                    // Codes below 1000 are a bit mask over the six
                                                    // printers, one grouped document each. For example,
                                                    // 5 sets bits 1 and 4 and sends the leg to printers
                                                    // 1 and 3 (index 0 and 2).
                                                    if (impresora < 1000) {
                                                        // 1  = Impresora 1
                                                        // 2  = Impresora 2
                                                        // 4  = Impresora 3
                                                        // 8  = Impresora 4
                                                        // 16 = Impresora 5
                                                        // 32 = Impresora 6
                                                        if ((impresora & 1) == 1) {
                                                            // The document is keyed by the child's production
                                                            // group and kitchen order, not the pack's.
                                                            PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[0], 0, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                            if (currentOrder != null) {
                                                                printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                                            }
                                                            // The heading leg copies the pack's code, name,
                                                            // price, direction and unit count, with no kitchen
                                                            // note.
                                                            if (established[0] == false) {
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = linesUnits;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                established[0] = true;
                                                            }
                                                            // The child leg is appended after the heading, so on
                                                            // the printed ticket the children follow their pack.
                                                            printName.data.AddLeg(leg);
                                                        }
                                                        if ((impresora & 2) == 2) {
                                                            PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[1], 1, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                            if (currentOrder != null) {
                                                                printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                                            }
                                                            if (established[1] == false) {
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = linesUnits;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                established[1] = true;
                                                            }
                                                            printName.data.AddLeg(leg);
                                                        }
                                                        if ((impresora & 4) == 4) {
                                                            PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[2], 2, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                            if (currentOrder != null) {
                                                                printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                                            }
                                                            if (established[2] == false) {
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = linesUnits;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                established[2] = true;
                                                            }
                                                            printName.data.AddLeg(leg);
                                                        }
                                                        if ((impresora & 8) == 8) {
                                                            PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[3], 3, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                            if (currentOrder != null) {
                                                                printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                                            }
                                                            if (established[3] == false) {
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = linesUnits;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                established[3] = true;
                                                            }
                                                            printName.data.AddLeg(leg);
                                                        }
                                                        if ((impresora & 16) == 16) {
                                                            PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[4], 4, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                            if (currentOrder != null) {
                                                                printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                                            }
                                                            if (established[4] == false) {
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = linesUnits;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                established[4] = true;
                                                            }
                                                            printName.data.AddLeg(leg);
                                                        }
                                                        if ((impresora & 32) == 32) {
                                                            PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[5], 5, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                            if (currentOrder != null) {
                                                                printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                                            }
                                                            if (established[5] == false) {
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = linesUnits;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                established[5] = true;
                                                            }
                                                            printName.data.AddLeg(leg);
                                                        }
                                                    } else {
                                                        // Codes of 1000 or more use the same mask after
                                                        // subtracting 1000, but every unit becomes its own
                                                        // document. For example, 1003 with 2 units gives two
                                                        // tickets on printer 1 and two on printer 2.
                                                        impresora = impresora - 1000;
                                                        //  1 = Impresora 1
                                                        //  2 = Impresora 2
                                                        //  4 = Impresora 3
                                                        //  8 = Impresora 4
                                                        // 16 = Impresora 5
                                                        // 32 = Impresora 6
                                                        double unidades = leg.Unidades;
                                                        // unidades is read before the loops because each
                                                        // loop sets leg.Unidades to 1.0, and the later
                                                        // printers still need the original count.
                                                        if ((impresora & 1) == 1) {
                                                            // The count comes from a double compared with an
                                                            // int: 2.5 units give i = 1 and 2, so two tickets
                                                            // are made and the fraction is dropped.
                                                            for (int i = 1; i <= unidades; i++) {
                                                                PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[0], 0, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = 1.0;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                // Each single-unit ticket shows one unit of the
                                                                // child. The same leg object is shared by every
                                                                // ticket created in these loops.
                                                                leg.Unidades = 1.0;
                                                                if (currentOrder != null) {
                                                                    // Hay que introducir el código del pedido antes de consolidar
                                                                    printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                                                }
                                                                printName.data.AddLeg(leg);
                                                                // Per-unit documents go straight into byIndividual
                                                                // and are never reused through
                                                                // getOrCreatePrintIndividual.
                                                                byIndividual.add(printName);
                                                            }
                                                        }
                                                        if ((impresora & 2) == 2) {
                                                            for (int i = 1; i <= unidades; i++) {
                                                                PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[1], 1, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = 1.0;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                leg.Unidades = 1.0;
                                                                if (currentOrder != null) {
                                                                    // Hay que introducir el código del pedido antes de consolidar
                                                                    printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                                                }
                                                                printName.data.AddLeg(leg);
                                                                byIndividual.add(printName);
                                                            }
                                                        }
                                                        if ((impresora & 4) == 4) {
                                                            for (int i = 1; i <= unidades; i++) {
                                                                PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[2], 2, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = 1.0;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                leg.Unidades = 1.0;
                                                                if (currentOrder != null) {
                                                                    // Hay que introducir el código del pedido antes de consolidar
                                                                    printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                                                }
                                                                printName.data.AddLeg(leg);
                                                                byIndividual.add(printName);
                                                            }
                                                        }
                                                        if ((impresora & 8) == 8) {
                                                            for (int i = 1; i <= unidades; i++) {
                                                                PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[3], 3, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = 1.0;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                leg.Unidades = 1.0;
                                                                if (currentOrder != null) {
                                                                    // Hay que introducir el código del pedido antes de consolidar
                                                                    printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                                                }
                                                                printName.data.AddLeg(leg);
                                                                byIndividual.add(printName);
                                                            }
                                                        }
                                                        if ((impresora & 16) == 16) {
                                                            for (int i = 1; i <= unidades; i++) {
                                                                PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[4], 4, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = 1.0;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                leg.Unidades = 1.0;
                                                                if (currentOrder != null) {
                                                                    // Hay que introducir el código del pedido antes de consolidar
                                                                    printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                                                }
                                                                printName.data.AddLeg(leg);
                                                                byIndividual.add(printName);
                                                            }
                                                        }
                                                        if ((impresora & 32) == 32) {
                                                            for (int i = 1; i <= unidades; i++) {
                                                                PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[5], 5, cTicket.GetGrupoProduccion(lvO.getCodigoArticulo()), lvO.getOrderCocina(), data);
                                                                CocinaLegData lv01 = printName.data.new CocinaLegData();
                                                                lv01.Codigo_Articulo = l.getCodigoArticulo();
                                                                fillUnitsText(lv01);
                                                                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                                                                else
                                                                    fillArticleName(lv01, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                                                                lv01.IsTextoCocina = "";
                                                                lv01.TextoCocina = "";
                                                                lv01.Unidades = 1.0;
                                                                lv01.Precio_Unitario = l.getImporteArticulo();
                                                                if (isLineDelete) {
                                                                    lv01.IsDelete = "Yes";
                                                                } else {
                                                                    lv01.IsDelete = "";
                                                                }
                                                                printName.data.AddLeg(lv01);
                                                                leg.Unidades = 1.0;
                                                                if (currentOrder != null) {
                                                                    // Hay que introducir el código del pedido antes de consolidar
                                                                    printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                                                }
                                                                printName.data.AddLeg(leg);
                                                                byIndividual.add(printName);
                                                            }
                                                        }
                                                    }
                                                    currentOrderCode = currentOrder;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Children ("3") are excluded here because they were handled with their pack; all
        // remaining types, including "1", follow the single-leg path.
        if ((!pBasics.isEquals(l.getTipo(), "2")) && (!pBasics.isEquals(l.getTipo(), "3"))) {
            if (shouldPrintLine(data, l, ordercode, oneLine, forcecompleteconciliation)) {
                if (currentOrder == null || pBasics.isEquals(currentOrder, l.getOrderCocina())) {
                    // The product is recorded before its units are computed, so in consolidated
                    // mode later identical lines are skipped even if this one prints 0 units.
                    if (!isConsolidated(data, l, consolidatedlist, claimToKitchen, passToKitchen)) {
                        addConsolidatedProduct(l,consolidatedlist);
                        KitchenRelatedUnitsValue relatedUnitsValue = constructKitchenRelatedUnits(data, l, null, claimToKitchen, passToKitchen, ordercode, oneLine, currentOrder, forcecompleteconciliation);
                        boolean isLineDelete = relatedUnitsValue.isDelete;
                        double linesUnits = relatedUnitsValue.units;
                        // A line with nothing to send, for example 3 units with 3 already sent,
                        // produces no leg and no document.
                        if (linesUnits!=0) {
                            // As with pack children, this leg may be shared by several printers'
                            // grouped documents.
                            CocinaLegData lv = globalData.new CocinaLegData();
                            lv.Codigo_Articulo = l.getCodigoArticulo();
                            fillUnitsText(lv);
                            if (pBasics.isNotNullAndEmpty(l.getNombre()))
                                fillArticleName(lv, l.getCodigoArticulo(), l.getNombre(), l.getTipo());
                            else
                                fillArticleName(lv, l.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(l.getCodigoArticulo()), l.getTipo());
                            if (pBasics.isNotNullAndEmpty(l.getTextoCocina())) {
                                lv.IsTextoCocina = "Yes";
                                lv.TextoCocina = l.getTextoCocina();
                            } else {
                                lv.IsTextoCocina = "";
                                lv.TextoCocina = l.getTextoCocina();
                            }
                            lv.Unidades = linesUnits;
                            lv.Precio_Unitario = l.getImporteArticulo();
                            if (isLineDelete) {
                                lv.IsDelete = "Yes";
                            } else {
                                lv.IsDelete = "";
                            }
                            Iterator<sdTicketLine> its = l.getSuplementos().iterator();
                            while (its.hasNext()) {
                                sdTicketLine lI = its.next();
                                CocinaSuplementosData cSD = globalData.new CocinaSuplementosData();
                                cSD.Codigo_Articulo = lI.getCodigoArticulo();
                                // Supplements take the parent line's type for their prefix. On
                                // this path that type is never "3", so they get no "@".
                                fillSupplementName(cSD, lI.getCodigoArticulo(), cTicket.GetArticuloNombreCocinaByCodigo(lI.getCodigoArticulo()), l.getTipo());
                                cSD.Unidades = lI.getUnidades();
                                cSD.Precio_Total = lI.getImporteTotal();
                                cSD.Precio_Unitario = lI.getImporteArticulo();
                                lv.AddSuplemento(cSD);
                            }
                            Iterator<sdTicketLineModifier> itm = l.getModificadores().iterator();
                            while (itm.hasNext()) {
                                sdTicketLineModifier lI = itm.next();
                                CocinaModificadoresData cMD = globalData.new CocinaModificadoresData();
                                fillModifierNames(cMD, lI.getCodigoModificador(), lI.getCodigoModificadorValor(), lI.getNombreModificadorValor());
                                lv.AddModificador(cMD);
                            }
                            // The same printer code scheme as for pack children: -1 skips the
                            // line, below 1000 is a grouped bit mask, 1000 or more gives per-unit
                            // tickets.
                            int impresora = cTicket.GetImpresoraCocina(cTicket.GetGrupoProduccion(l.getCodigoArticulo()));
                            if (impresora != -1) {
                                if (impresora < 1000) {
                                    // 1  = Impresora 1
                                    // 2  = Impresora 2
                                    // 4  = Impresora 3
                                    // 8  = Impresora 4
                                    // 16 = Impresora 5
                                    // 32 = Impresora 6
                                    if ((impresora & 1) == 1) {
                                        // When ordered printing is on, the order heading is added
                                        // through AddLegOnlyOne before the line's leg, so a shared
                                        // document opens with its order name.
                                        PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[0], 0, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                        if (currentOrder != null) {
                                            // Hay que introducir el código del pedido antes de consolidar
                                            printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                        }
                                        printName.data.AddLeg(lv);
                                    }
                                    if ((impresora & 2) == 2) {
                                        PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[1], 1, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                        if (currentOrder != null) {
                                            // Hay que introducir el código del pedido antes de consolidar
                                            printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                        }
                                        printName.data.AddLeg(lv);
                                    }
                                    if ((impresora & 4) == 4) {
                                        PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[2], 2, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                        if (currentOrder != null) {
                                            // Hay que introducir el código del pedido antes de consolidar
                                            printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                        }
                                        printName.data.AddLeg(lv);
                                    }
                                    if ((impresora & 8) == 8) {
                                        PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[3], 3, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                        if (currentOrder != null) {
                                            // Hay que introducir el código del pedido antes de consolidar
                                            printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                        }
                                        printName.data.AddLeg(lv);
                                    }
                                    if ((impresora & 16) == 16) {
                                        PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[4], 4, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                        if (currentOrder != null) {
                                            // Hay que introducir el código del pedido antes de consolidar
                                            printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                        }
                                        printName.data.AddLeg(lv);
                                    }
                                    if ((impresora & 32) == 32) {
                                        PrintIndividual printName = getOrCreatePrintIndividual(byGrupoProduccion, cortarpapel, languageToPrint, printers[5], 5, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                        if (currentOrder != null) {
                                            // Hay que introducir el código del pedido antes de consolidar
                                            printName.data.AddLegOnlyOne(createOrderLeg(printName.data, currentOrder));
                                        }
                                        printName.data.AddLeg(lv);
                                    }
                                } else {
                                    impresora = impresora - 1000;
                                    //  1 = Impresora 1
                                    //  2 = Impresora 2
                                    //  4 = Impresora 3
                                    //  8 = Impresora 4
                                    // 16 = Impresora 5
                                    // 32 = Impresora 6
                                    if ((impresora & 1) == 1) {
                                        // The loop runs once per whole unit of linesUnits, which
                                        // does not change inside the loop, so each printer bit
                                        // gets the same number of tickets.
                                        for (int i = 1; i <= linesUnits; i++) {
                                            PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[0], 0, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                            // The shared leg is set to one unit before it is
                                            // added, so every single-unit ticket shows 1.
                                            lv.Unidades = 1.0;
                                            if (currentOrder != null) {
                                                // Hay que introducir el código del pedido antes de consolidar
                                                printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                            }
                                            printName.data.AddLeg(lv);
                                            byIndividual.add(printName);
                                        }
                                    }
                                    if ((impresora & 2) == 2) {
                                        for (int i = 1; i <= linesUnits; i++) {
                                            PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[1], 1, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                            lv.Unidades = 1.0;
                                            if (currentOrder != null) {
                                                // Hay que introducir el código del pedido antes de consolidar
                                                printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                            }
                                            printName.data.AddLeg(lv);
                                            byIndividual.add(printName);
                                        }
                                    }
                                    if ((impresora & 4) == 4) {
                                        for (int i = 1; i <= linesUnits; i++) {
                                            PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[2], 2, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                            lv.Unidades = 1.0;
                                            if (currentOrder != null) {
                                                // Hay que introducir el código del pedido antes de consolidar
                                                printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                            }
                                            printName.data.AddLeg(lv);
                                            byIndividual.add(printName);
                                        }
                                    }
                                    if ((impresora & 8) == 8) {
                                        for (int i = 1; i <= linesUnits; i++) {
                                            PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[3], 3, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                            lv.Unidades = 1.0;
                                            if (currentOrder != null) {
                                                // Hay que introducir el código del pedido antes de consolidar
                                                printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                            }
                                            printName.data.AddLeg(lv);
                                            byIndividual.add(printName);
                                        }
                                    }
                                    if ((impresora & 16) == 16) {
                                        for (int i = 1; i <= linesUnits; i++) {
                                            PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[4], 4, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                            lv.Unidades = 1.0;
                                            if (currentOrder != null) {
                                                // Hay que introducir el código del pedido antes de consolidar
                                                printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                            }
                                            printName.data.AddLeg(lv);
                                            byIndividual.add(printName);
                                        }
                                    }
                                    if ((impresora & 32) == 32) {
                                        for (int i = 1; i <= linesUnits; i++) {
                                            PrintIndividual printName = new PrintIndividual(cortarpapel, languageToPrint, printers[5], 5, cTicket.GetGrupoProduccion(l.getCodigoArticulo()), l.getOrderCocina(), data);
                                            lv.Unidades = 1.0;
                                            if (currentOrder != null) {
                                                // Hay que introducir el código del pedido antes de consolidar
                                                printName.data.AddLeg(createOrderLeg(printName.data, currentOrder));
                                            }
                                            printName.data.AddLeg(lv);
                                            byIndividual.add(printName);
                                        }
                                    }
                                }
                                // Set for every routed line; after distribution it holds the order
                                // of the last line routed to a printer.
                                currentOrderCode = currentOrder;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks every line as fully sent: kitchen units become units when the state test passes, and 0
     * otherwise. The next run then finds nothing pending unless lines change.
     */
    public static void conciliateTicket(sdTicket data) {
        if (data != null) {
            // Freezes the ticket only if it was not already frozen, and unfreezes with
            // UnFreezeNoRecalc only in that case, so a caller's own freeze is kept.
            boolean isFreezed = data.IsFreezed;
            if (isFreezed == false) data.Freeze();
            synchronized (data.lineasLockObject) {
                Iterator<sdTicketLine> it = data.GetLineasTicket().iterator();
                while (it.hasNext()) {
                    sdTicketLine l = it.next();
                    l.Freeze();
                    // Supplements inherit the parent's units, not their own, when they are marked
                    // as sent.
                    if (!("").equals(l.getEstado()) && !("").equals(data.GetCabecera().getEstado())) {
                        l.setUnidadesCocina(l.getUnidades());
                        if (l.getSuplementos() != null) {
                            Iterator<sdTicketLine> im = l.getSuplementos().iterator();
                            while (im.hasNext()) {
                                sdTicketLine n = im.next();
                                n.setUnidadesCocina(l.getUnidades());
                            }
                        }
                    } else {
                        l.setUnidadesCocina(0.0);
                    }
                    l.UnFreezeNoMessage();
                }
            }
            if (isFreezed == false) data.UnFreezeNoRecalc();
        }
    }

    /**
     * Resets every line and, when the state test passes, its supplements to zero kitchen units.
     * With the state test passing, the next run then sends every unit again, for example 4 units
     * against 0 print 4.
     */
    public static void resetTicket(sdTicket data) {
        boolean recalcular = !data.IsFreezed;
        if (recalcular) data.Freeze();
        synchronized (data.lineasLockObject) {
            Iterator<sdTicketLine> itl = data.GetLineasTicket().iterator();
            while (itl.hasNext()) {
                sdTicketLine l = itl.next();
                l.Freeze();
                if (!("").equals(l.getEstado()) && !("").equals(data.GetCabecera().getEstado())) {
                    l.setUnidadesCocina(0.0);
                    if (l.getSuplementos() != null) {
                        Iterator<sdTicketLine> its = l.getSuplementos().iterator();
                        while (its.hasNext()) {
                            sdTicketLine ls = its.next();
                            ls.setUnidadesCocina(0.0);
                        }
                    }
                } else {
                    l.setUnidadesCocina(0.0);
                }
                l.UnFreezeNoMessage();
            }
        }
        if (recalcular) data.UnFreezeNoRecalc();
    }

    /**
     * Decides whether a line belongs to this run. The checks run in order, and the first one that
     * decides wins: ticket null, header state, line null, line state, single line, forced
     * conciliation, then the order rules.
     */
    public static boolean shouldPrintLine(sdTicket data, sdTicketLine l, String orderCodePrinting, sdTicketLine oneLine, boolean forcecompleteconciliation) {
        if (data == null) return false;
        // A header state equal to the compared literal lets every line print, even when oneLine is
        // set.
        if (("").equals(data.GetCabecera().getEstado())) return true;
        if ((("").equals(data.GetCabecera().getEstado())) && (("").equals(data.GetCabecera().getEstado()))) return true;
        // A null line only reaches this check when the header state did not already accept
        // everything.
        if (l == null) return false;
        if (("").equals(l.getEstado())) return true;
        // Si hay una línea en concreto solo se procesa esa
        if (oneLine != null) return l==oneLine;
        // Si estamos forzando la conciliación entonces todas las líneas se procesan
        if (forcecompleteconciliation) return true;
        // A line whose kitchen order is not found among the persisted orders is always printed.
        cPersistOrder.cOrder o = cPersistOrder.getOrderByCode(l.getOrderCocina());
        if (o==null) return true;
        // El pedido se envía bajo demanda
        if (o.isSentOnDemand) {
            return pBasics.isEquals(orderCodePrinting,l.getOrderCocina());
        } else {
            // Orders that are not on demand print with everything unless a specific order code was
            // requested, in which case only lines of that order pass.
            if (pBasics.isNotNullAndEmpty(orderCodePrinting)) {
                return pBasics.isEquals(orderCodePrinting, l.getOrderCocina());
            } else
                return true;
        }
    }

    /**
     * Tells whether child l belongs to pack lf; the test depends on whether kitchen consolidation
     * is on.
     */
    public static boolean belongsToLine(sdTicket data, sdTicketLine l, sdTicketLine lf) {
        // Vamos a ver que l pertenece a lo de lf
        if (isKitchenConsolidated()) {
            // When consolidated, any child of any pack with the same article code counts, so a
            // child can be printed under an equal pack elsewhere in the ticket.
            return pBasics.isEquals(findPackCode(data,l),lf.getCodigoArticulo());
	    } else {
            return Objects.equals(l.getPerteneceA(), lf.getLinea());
	    }
	}
	/**
	 * Two lines are the same kitchen item when type, article code, kitchen name, article name,
	 * supplements, modifiers and kitchen note all match. Children must also sit in packs with the
	 * same article code.
	 */
	public static boolean isSameKitchenLine(sdTicket data, sdTicketLine l,sdTicketLine lf) {
        if (pBasics.isEquals(l.getTipo(),lf.getTipo())==false) return false;
        if (pBasics.isEquals(l.getCodigoArticulo(),lf.getCodigoArticulo())==false) return false;
        if (pBasics.isEquals(l.getNombre(),lf.getNombre())==false) return false;
        if (pBasics.isEquals(l.getNombreArticulo(),lf.getNombreArticulo())==false) return false;
        if (pBasics.isEquals("3",l.getTipo())) {
            if (samePackCode(data,l,lf)==false) return false;
        }
        if (sameSuplements(l,lf)==false) return false;
        if (sameModifiers(l,lf)==false) return false;
        if (sameKitchenNote(l,lf)==false) return false;
        return true;
    }

	/**
	 * Compares the pack article codes of both lines through findPackCode, so two lines that both
	 * lack a pack (null) count as equal.
	 */
	public static boolean samePackCode(sdTicket data, sdTicketLine l,sdTicketLine lf) {
        if (pBasics.isEquals(findPackCode(data,l), findPackCode(data,lf)))
           return true;
        return false;
    }

    /**
     * A null note is treated as an empty string, so a null note and an empty note match.
     */
    public static boolean sameKitchenNote(sdTicketLine l,sdTicketLine lf) {
        String textococina_a = l.getTextoCocina();
        String textococina_b = lf.getTextoCocina();
        if (textococina_a==null) textococina_a="";
        if (textococina_b==null) textococina_b="";
        return pBasics.isEquals(textococina_a,textococina_b);
	}

	/**
	 * Compares modifier sets by code and value in both directions, without counting duplicates, so
	 * [A,A] against [A] matches. If only one side has a null list, they differ.
	 */
	public static boolean sameModifiers(sdTicketLine l,sdTicketLine lf) {
        if ((l.getModificadores() == null) && (lf.getModificadores() == null))
            return true;
        if ((l.getModificadores() != null) && (lf.getModificadores() != null)) {
            // Hay modificadores en ambos lados hay que comprobar que todo coincide
            boolean found=false;
            Iterator<sdTicketLineModifier> it1 = l.getModificadores().iterator();
            while (it1.hasNext()) {
                sdTicketLineModifier myMod = it1.next();
                found = false;
                Iterator<sdTicketLineModifier> it2 = lf.getModificadores().iterator();
                while (it2.hasNext()) {
                    sdTicketLineModifier myMod2 = it2.next();
                    if (pBasics.isEquals(myMod.getCodigoModificador(),myMod2.getCodigoModificador())) {
                        if (pBasics.isEquals(myMod.getCodigoModificadorValor(),myMod2.getCodigoModificadorValor())) {
                            found = true;
                        }
                    }
                }
                if (!found) return false;
            }
            it1 = lf.getModificadores().iterator();
            while (it1.hasNext()) {
                sdTicketLineModifier myMod = it1.next();
                found=false;
                Iterator<sdTicketLineModifier> it2 = l.getModificadores().iterator();
                while (it2.hasNext()) {
                    sdTicketLineModifier myMod2 = it2.next();
                    if (pBasics.isEquals(myMod.getCodigoModificador(),myMod2.getCodigoModificador())) {
                        if (pBasics.isEquals(myMod.getCodigoModificadorValor(),myMod2.getCodigoModificadorValor())) {
                            found = true;
                        }
                    }
                }
                if (!found) return false;
            }
            return true;
        } else
            return false;
    }

	/**
	 * Compares supplement article codes in both directions, ignoring order and duplicates. Only
	 * supplements whose state matches the compared literal are checked on each side.
	 */
	public static boolean sameSuplements(sdTicketLine l,sdTicketLine lf) {
        if ((l.getSuplementos() == null) && (lf.getSuplementos() == null))
            return true;
        if ((l.getSuplementos() != null) && (lf.getSuplementos() != null)) {
            // Hay suplementos en ambos lados hay que comprobar que todo coincide
            boolean found=false;
            Iterator<sdTicketLine> it1 = l.getSuplementos().iterator();
            while (it1.hasNext()) {
                sdTicketLine mySup = it1.next();
                // A supplement whose state does not match the literal is skipped, so a line that
                // has it still equals one that lacks it.
                if (pBasics.isEquals("",mySup.getEstado())) {
                    found=false;
                    Iterator<sdTicketLine> it2 = lf.getSuplementos().iterator();
                    while (it2.hasNext()) {
                        sdTicketLine mySup2 = it2.next();
                        if (pBasics.isEquals(mySup.getCodigoArticulo(),mySup2.getCodigoArticulo())) {
                            found=true;
                        }
                    }
                    if (!found) return false;
                }
            }
            it1 = lf.getSuplementos().iterator();
            while (it1.hasNext()) {
                sdTicketLine mySup = it1.next();
                if (pBasics.isEquals("",mySup.getEstado())) {
                    found=false;
                    Iterator<sdTicketLine> it2 = l.getSuplementos().iterator();
                    while (it2.hasNext()) {
                        sdTicketLine mySup2 = it2.next();
                        if (pBasics.isEquals(mySup.getCodigoArticulo(),mySup2.getCodigoArticulo())) {
                            found=true;
                        }
                    }
                    if (!found) return false;
                }
            }
            return true;
        } else
            return false;
	}

    /**
     * Tells distributeLine to skip a line that has already been emitted or that needs no print. It
     * is always false when kitchen consolidation is off, so every line is then judged only on its
     * own units.
     */
    public static boolean isConsolidated(sdTicket data, sdTicketLine l, ArrayList<ConsolidatedData> consolidatedlist, boolean claimToKitchen, boolean passToKitchen) {
        if (isKitchenConsolidated()) {
            switch (l.getTipo()) {
                // Type "1" goes on to the general product checks below, and so does any type other
                // than "2" and "3".
                case "1":
                    break;
                case "2":
                    Iterator<ConsolidatedData> iconsolidatedpacks = consolidatedlist.iterator();
                    while (iconsolidatedpacks.hasNext()) {
                        ConsolidatedData cD = iconsolidatedpacks.next();
                        if (pBasics.isEquals(cD.packCode,l.getCodigoArticulo())) {
                            // comprobar modificadores y suplementos
                            if (matchesConsolidated(cD,l)) {
                                return true;
                            }
                        }
                    }
                    return false;
                case "3":
                    Iterator<ConsolidatedData> iconsolidateddatachilds = consolidatedlist.iterator();
                    while (iconsolidateddatachilds.hasNext()) {
                        ConsolidatedData cD = iconsolidateddatachilds.next();
                        // A child matches an entry with the same pack code and article code. On
                        // the first such entry, a kitchen name or article name that differs ends
                        // the search with false.
                        if (pBasics.isEquals(cD.packCode,findPackCode(data,l))) {
                            if (pBasics.isEquals(cD.produceCode,l.getCodigoArticulo())) {
                                // Hay que comprobar además que tiene el mismo NombreCocina
                                if (pBasics.isEquals(l.getNombre(),cD.productName)) {
                                    // Hay que comprobar además que tiene el mismo Nombrearticulo
                                    if (pBasics.isEquals(l.getNombreArticulo(),cD.productNameArticulo)) {
                                        // comprobar modificadores y suplementos
                                        if (matchesConsolidated(cD,l)) {
                                            return true;
                                        }
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                    return false;
                default:
                    break;
            }
            // For products, the first entry with the same article code decides: a name mismatch
            // returns false at once, and a full match returns true only if supplements, modifiers
            // and note also agree.
            Iterator<ConsolidatedData> iconsolidateddata = consolidatedlist.iterator();
            while (iconsolidateddata.hasNext()) {
                ConsolidatedData cD = iconsolidateddata.next();
                if (pBasics.isEquals(cD.produceCode,l.getCodigoArticulo())) {
                    // Hay que comprobar además que tiene el mismo NombreCocina
                    if (pBasics.isEquals(l.getNombre(),cD.productName)) {
                        // Hay que comprobar además que tiene el mismo Nombrearticulo
                        if (pBasics.isEquals(l.getNombreArticulo(),cD.productNameArticulo)) {
                            // comprobar modificadores y suplementos
                            if (matchesConsolidated(cD,l)) {
                                return true;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }

                }
            }
            // In a normal print, a line already fully sent is skipped under these state
            // conditions. For a claim or pass, a line with zero kitchen units is skipped under the
            // same conditions.
            if ((!claimToKitchen) && (!passToKitchen)) {
                if (pBasics.isEquals(l.getUnidades(), l.getUnidadesCocina())) {
                    if (pBasics.isEquals("", l.getEstado())) {
                        if (!pBasics.isEquals("", data.GetCabecera().getEstado())) {
                            return true;
                        }
                    }
                }
            } else {
                if (pBasics.isEquals(0.0, l.getUnidadesCocina())) {
                    if (pBasics.isEquals("", l.getEstado())) {
                        if (!pBasics.isEquals("", data.GetCabecera().getEstado())) {
                            return true;
                        }
                    }
                }
            }
            // En el caso de que sea una línea que se haya eliminado
            if (pBasics.isEquals(0.0, l.getUnidadesCocina())) {
                // A line with zero kitchen units is also skipped when either the line state or the
                // header state matches the compared literal.
                if ((pBasics.isEquals("", l.getEstado())) || (pBasics.isEquals("", data.GetCabecera().getEstado()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks that a line and a recorded entry carry the same supplement codes and modifier code
     * and value pairs, in both directions, and the same kitchen note. A null argument gives false.
     */
    public static boolean matchesConsolidated(ConsolidatedData cD, sdTicketLine l) {
        if (cD==null) return false;
        if (l == null) return false;
        // En los suplementos todos los que tenga l tienen que estar en cD
        if (l.getSuplementos()!=null) {
            Iterator<sdTicketLine> itSup = l.getSuplementos().iterator();
            while (itSup.hasNext()) {
                sdTicketLine Scan = itSup.next();
                if (cD.supplements.contains(Scan.getCodigoArticulo())==false) return false;
            }
        }
        // En los suplementos todos los que tenga cD tienen que estar en l
        if (cD.supplements!=null) {
            Iterator<String> itSup = cD.supplements.iterator();
            while (itSup.hasNext()) {
                String code = itSup.next();
                boolean foundCode=false;
                Iterator<sdTicketLine> itsupX = l.getSuplementos().iterator();
                while (itsupX.hasNext ()) {
                    sdTicketLine Scan = itsupX.next();
                    if (pBasics.isEquals(code,Scan.getCodigoArticulo())) {
                        foundCode = true;
                    }
                }
                if (foundCode==false) return false;
            }
        }
        // En los modificadores todos los que tenga l tienen que estar en cD
        if (l.getModificadores()!=null) {
            Iterator<sdTicketLineModifier> itMod = l.getModificadores().iterator();
            while (itMod.hasNext()) {
                sdTicketLineModifier Scan = itMod.next();
                boolean contains = false;
                Iterator<ConsolidatedData.ConsolidatedModifierData> itModX = cD.modifiers.iterator();
                while (itModX.hasNext()) {
                    ConsolidatedData.ConsolidatedModifierData cMD = itModX.next();
                    if (pBasics.isEquals(cMD.modifier,Scan.getCodigoModificador())) {
                        if (pBasics.isEquals(cMD.modifierValue,Scan.getCodigoModificadorValor())) {
                            contains = true;
                        }
                    }
                }
                if (contains==false) return false;
            }
        }
        // En los modificadores todos los que tenga cD tienen que estar en l
        if (cD.modifiers!=null) {
            Iterator<ConsolidatedData.ConsolidatedModifierData> itModX = cD.modifiers.iterator();
            while (itModX.hasNext()) {
                ConsolidatedData.ConsolidatedModifierData itModh = itModX.next();
                boolean contains = false;
                Iterator<sdTicketLineModifier> itMod = l.getModificadores().iterator();
                while (itMod.hasNext()) {
                    sdTicketLineModifier Scan = itMod.next();
                    if (pBasics.isEquals(itModh.modifier,Scan.getCodigoModificador())) {
                        if (pBasics.isEquals(itModh.modifierValue,Scan.getCodigoModificadorValor())) {
                            contains = true;
                        }
                    }
                }
                if (contains==false) return false;
            }
        }
        // Hay que comprobar la nota de cocina
        if (l.getTextoCocina() == null) {
            // A null note matches only an entry whose note is the empty string, which is how the
            // add methods store a null note.
            if (pBasics.isEquals(cD.kitchenNote,"")==false) return false;
        } else {
            if (pBasics.isEquals(cD.kitchenNote,l.getTextoCocina())==false) return false;
        }
        return true;
    }

    /**
     * Record of one emitted item: packCode is null for plain products, while produceCode and the
     * names are null for pack records. Supplements keep only article codes, and modifiers keep
     * code and value pairs.
     */
    public static class ConsolidatedData {
        public String packCode;
        public String produceCode;
        public String productName;
        public String productNameArticulo;
        public String status;
        public ArrayList<String> supplements;
        public ArrayList<ConsolidatedModifierData> modifiers;
        public String kitchenNote;
        public static class ConsolidatedModifierData {
            public String modifier;
            public String modifierValue;
        }
    }

    /**
     * Records a pack child under its pack's article code, with an empty note when the child has
     * none, so isConsolidated can match later identical children.
     */
    public static void addConsolidatedChild(sdTicketLine packCode, sdTicketLine l, ArrayList<ConsolidatedData> consolidatedlist) {
        if (consolidatedlist==null) return;
        if (l==null) return;
        ConsolidatedData cD = new ConsolidatedData();
        //
        cD.produceCode = l.getCodigoArticulo();
        cD.productName = l.getNombre();
        cD.productNameArticulo = l.getNombreArticulo();
        // The key is the pack's article code, not its line number, so identical packs elsewhere
        // share this record.
        cD.packCode = packCode.getCodigoArticulo();
        cD.status = l.getEstado();
        cD.supplements = new ArrayList<String>();
        cD.modifiers = new ArrayList<ConsolidatedData.ConsolidatedModifierData>();
        if (l.getTextoCocina() == null) {
            cD.kitchenNote = "";
        } else {
            cD.kitchenNote = l.getTextoCocina();
        }
        if (l.getSuplementos()!=null) {
            Iterator<sdTicketLine> itsup = l.getSuplementos().iterator();
            while (itsup.hasNext()) {
                sdTicketLine current = itsup.next();
                cD.supplements.add(current.getCodigoArticulo());
            }
        }
        if (l.getModificadores()!=null) {
            Iterator<sdTicketLineModifier> itmod = l.getModificadores().iterator();
            while (itmod.hasNext()) {
                sdTicketLineModifier current = itmod.next();
                ConsolidatedData.ConsolidatedModifierData cMD = new ConsolidatedData.ConsolidatedModifierData();
                cMD.modifier = current.getCodigoModificador();
                cMD.modifierValue = current.getCodigoModificadorValor();
                cD.modifiers.add(cMD);
            }
        }
        consolidatedlist.add(cD);
    }

	/**
	 * Records a pack by article code, supplements and modifiers. kitchenNote is left null, which
	 * the pack branch of isConsolidated does not read.
	 */
	public static void addConsolidatedPack(sdTicketLine l, ArrayList<ConsolidatedData> consolidatedlist) {
        if (consolidatedlist==null) return;
        if (l==null) return;
        ConsolidatedData cD = new ConsolidatedData();
        //
        cD.produceCode = null;
        cD.packCode = l.getCodigoArticulo();
        cD.productName = null;
        cD.productNameArticulo = null;
        cD.status = l.getEstado();
        cD.supplements = new ArrayList<String>();
        cD.modifiers = new ArrayList<ConsolidatedData.ConsolidatedModifierData>();
        if (l.getSuplementos()!=null) {
            Iterator<sdTicketLine> itsup = l.getSuplementos().iterator();
            while (itsup.hasNext()) {
                sdTicketLine current = itsup.next();
                cD.supplements.add(current.getCodigoArticulo());
            }
        }
        if (l.getModificadores()!=null) {
            Iterator<sdTicketLineModifier> itmod = l.getModificadores().iterator();
            while (itmod.hasNext()) {
                sdTicketLineModifier current = itmod.next();
                ConsolidatedData.ConsolidatedModifierData cMD = new ConsolidatedData.ConsolidatedModifierData();
                cMD.modifier = current.getCodigoModificador();
                cMD.modifierValue = current.getCodigoModificadorValor();
                cD.modifiers.add(cMD);
            }
        }
        consolidatedlist.add(cD);
    }

	/**
	 * Records a plain product with its names, note (null stored as empty), supplement codes and
	 * modifier pairs. packCode stays null so pack lookups never match it.
	 */
	public static void addConsolidatedProduct(sdTicketLine l, ArrayList<ConsolidatedData> consolidatedlist) {
        if (consolidatedlist==null) return;
        if (l==null) return;
        ConsolidatedData cD = new ConsolidatedData();
        //
        cD.produceCode = l.getCodigoArticulo();
        cD.productName = l.getNombre();
        cD.productNameArticulo = l.getNombreArticulo();
        cD.packCode = null;
        cD.status = l.getEstado();
        cD.supplements = new ArrayList<String>();
        cD.modifiers = new ArrayList<ConsolidatedData.ConsolidatedModifierData>();
        if (l.getTextoCocina() == null) {
            cD.kitchenNote = "";
        } else {
            cD.kitchenNote = l.getTextoCocina();
        }
        if (l.getSuplementos()!=null) {
            Iterator<sdTicketLine> itsup = l.getSuplementos().iterator();
            while (itsup.hasNext()) {
                sdTicketLine current = itsup.next();
                cD.supplements.add(current.getCodigoArticulo());
            }
        }
        if (l.getModificadores()!=null) {
            Iterator<sdTicketLineModifier> itmod = l.getModificadores().iterator();
            while (itmod.hasNext()) {
                sdTicketLineModifier current = itmod.next();
                ConsolidatedData.ConsolidatedModifierData cMD = new ConsolidatedData.ConsolidatedModifierData();
                cMD.modifier = current.getCodigoModificador();
                cMD.modifierValue = current.getCodigoModificadorValor();
                cD.modifiers.add(cMD);
            }
        }
        consolidatedlist.add(cD);
	}

	/**
	 * Writes kitchen units after a normal or pass print. Lines that fail the state test go to 0.
	 * Otherwise they become fully sent depending on the order filter, or only the given line is
	 * updated.
	 */
	public static void conciliateTicket(sdTicket data, String orderCode, sdTicketLine line) {
        if (data==null) return;
        boolean isFreezed = data.IsFreezed;
        if (isFreezed==false) data.Freeze();
        synchronized (data.lineasLockObject) {
            // With no single line, every line is frozen, updated and unfrozen one at a time while
            // the line lock is held.
            if (line == null) {
                Iterator<sdTicketLine> it = data.GetLineasTicket().iterator();
                while (it.hasNext()) {
                        sdTicketLine l = it.next();
                        l.Freeze();
                        if (("").equals(l.getEstado())==false) {
                                if (("").equals(data.GetCabecera().getEstado())==false) {
                                        //
                                        // En este lado hay que filtrar por la orderCode para crear las conciliaciones
                                        //
                                        if (pBasics.isNotNullAndEmpty(orderCode) == false) {
                                                //
                                                // No hay ningún order code; hay que mirar si el pedido es de demanda o no
                                                //
                                                cPersistOrder.cOrder o = cPersistOrder.getOrderByCode(l.getOrderCocina());
                                                // Without an order code, lines of on-demand orders
                                                // stay pending for their own run. Lines of other
                                                // orders, or with no order found, are marked fully
                                                // sent.
                                                if (o != null) {
                                                        if (o.isSentOnDemand == false) {
                                                                l.setUnidadesCocina(l.getUnidades());
                                                                if (l.getSuplementos() != null) {
                                                                        Iterator<sdTicketLine> im = l.getSuplementos().iterator();
                                                                        while (im.hasNext()) {
                                                                                sdTicketLine n = im.next();
                                                                                n.setUnidadesCocina(l.getUnidades());
                                                                        }
                                                                }
                                                        }
                                                } else {
                                                        l.setUnidadesCocina(l.getUnidades());
                                                        if (l.getSuplementos() != null) {
                                                                Iterator<sdTicketLine> im = l.getSuplementos().iterator();
                                                                while (im.hasNext()) {
                                                                        sdTicketLine n = im.next();
                                                                        n.setUnidadesCocina(l.getUnidades());
                                                                }
                                                        }
                                                }
                                        } else {
                                                // With an order code, only that order's lines are
                                                // marked as sent. Others keep their kitchen units,
                                                // so they still count as pending later.
                                                if (pBasics.isEquals(l.getOrderCocina(), orderCode)) {
                                                        l.setUnidadesCocina(l.getUnidades());
                                                        if (l.getSuplementos() != null) {
                                                                Iterator<sdTicketLine> im = l.getSuplementos().iterator();
                                                                while (im.hasNext()) {
                                                                        sdTicketLine n = im.next();
                                                                        n.setUnidadesCocina(l.getUnidades());
                                                                }
                                                        }
                                                }
                                        }
                                } else {
                                        // Failing either state check resets kitchen units to zero
                                        // rather than leaving them untouched.
                                        l.setUnidadesCocina(0.);
                                }
                        } else {
                                l.setUnidadesCocina(0.);
                        }
                        l.UnFreezeNoMessage();
                    }
            } else {
                // Single-line mode sets only this line and its supplements to fully sent. It does
                // not check states and does not freeze the line.
                line.setUnidadesCocina(line.getUnidades());
                if (line.getSuplementos() != null) {
                        Iterator<sdTicketLine> im = line.getSuplementos().iterator();
                        while (im.hasNext()) {
                                sdTicketLine n = im.next();
                                n.setUnidadesCocina(line.getUnidades());
                        }
                }
            }
        }
        // Unfreezes only if this method froze the ticket, then posts the change notification to
        // the main thread, so listeners run after the print runnable posted earlier.
        if (isFreezed==false) data.UnFreezeNoRecalc();
        // Pedir un refresco de data.fireTicketChangedListener()
        final Handler ui = new Handler(Looper.getMainLooper());
        ui.post(new Runnable() {
            @Override
            public void run() {
              data.fireTicketChangedListener();
            }
        });


    }

    /**
     * Fills a modifier's printed name for each kitchen language. The first language sets
     * Modificador and each further language is appended with AddNombreModificador. With only one
     * translation language, the given kitchen name is used.
     */
    public static void fillModifierNames(CocinaModificadoresData cmd, String codMod,String codModValue,String cocina) {
        // In kiosk mode the given name is replaced by the name looked up from the modifier and
        // value codes before any translation.
        if (psCommon.currentPragma.isKiosk) {
            cocina = cTicket.GetNombreModificadorValor(codMod,codModValue);
        }
        if (cTranslations.GetCount() > 1) {
            ArrayList<ContentValues> idiomas = cTranslations.GetDefinedLanguagesForKitchen();
            ArrayList<ContentValues> trans = cTranslations.GetAllTranslations("MODV",codModValue);
            // Language code 0 takes the base name. Any other language scans the MODV translations
            // of the value code; the last matching row wins, and no match leaves the field
            // unchanged.
            if(pBasics.isEquals(idiomas.get(0).getAsInteger("Codigo"),0)) {
                // Es el idioma base; hay que traer el valor base
                cmd.Modificador = cocina;
            } else {
                // Otro idioma; se busca la traducción
                Iterator<ContentValues> its = trans.iterator();
                while (its.hasNext()) {
                    ContentValues nombres = its.next();
                    if (pBasics.isEquals(idiomas.get(0).getAsInteger("Codigo"),nombres.getAsInteger("trIdioma")))
                        cmd.Modificador = nombres.getAsString("Descripcion");
                }
            }
            // Further languages are appended in list order. A language with no translation appends
            // nothing, so the list of names can be shorter than the list of languages.
            for (int i=1;i<idiomas.size();i++) {
                if(pBasics.isEquals(idiomas.get(i).getAsInteger("Codigo"),0)) {
                    // Es el idioma base; hay que traer el valor base
                    cmd.AddNombreModificador(cocina);
                } else {
                    // Otro idioma; se busca la traducción
                    Iterator<ContentValues> its = trans.iterator();
                    while (its.hasNext()) {
                        ContentValues nombres = its.next();
                        if (pBasics.isEquals(idiomas.get(i).getAsInteger("Codigo"),nombres.getAsInteger("trIdioma")))
                            cmd.AddNombreModificador(nombres.getAsString("Descripcion"));
                    }
                }
            }
        } else {
            cmd.Modificador = cocina;
        }
    }

    /**
     * Fills an order heading leg: the order code becomes the article code and the order name, or
     * its translations, becomes the article name. The "" + concatenation turns values into
     * strings.
     */
    public static void fillOrderName(CocinaLegData lv, String currentOrder) {
        lv.Codigo_Articulo = currentOrder;
        // The order is read once and its nombre is used for the base language.
        cPersistOrder.cOrder o = cPersistOrder.getOrderByCode(currentOrder);
        // aquí hay que traducir el nombre
        if (cTranslations.GetCount() > 1) {
            ArrayList<ContentValues> idiomas = cTranslations.GetDefinedLanguagesForKitchen();
            ArrayList<ContentValues> trans = cTranslations.GetAllTranslations("ORDN",currentOrder);
            if(pBasics.isEquals(idiomas.get(0).getAsInteger("Codigo"),0)) {
                // Es el idioma base; hay que traer el nombre del pedido
                lv.Nombre_Articulo = ""+o.nombre;
            } else {
                // Otro idioma; se busca la traducción
                Iterator<ContentValues> its = trans.iterator();
                while (its.hasNext()) {
                    ContentValues nombres = its.next();
                    if (pBasics.isEquals(idiomas.get(0).getAsInteger("Codigo"),nombres.getAsInteger("trIdioma")))
                        lv.Nombre_Articulo = ""+nombres.getAsString("Descripcion");
                }
            }
            for (int i=1;i<idiomas.size();i++) {
                if(pBasics.isEquals(idiomas.get(i).getAsInteger("Codigo"),0)) {
                    // Es el idioma base; hay que traer el nombre del pedido
                    lv.AddNombreArticulo(""+o.nombre);
                } else {
                    // Otro idioma; se busca la traducción
                    Iterator<ContentValues> its = trans.iterator();
                    while (its.hasNext()) {
                        ContentValues nombres = its.next();
                        if (pBasics.isEquals(idiomas.get(i).getAsInteger("Codigo"),nombres.getAsInteger("trIdioma")))
                            lv.AddNombreArticulo(""+nombres.getAsString("Descripcion"));
                    }
                }
            }
        } else {
            lv.Nombre_Articulo = ""+o.nombre;
        }
    }

    /**
     * Fills a leg's kitchen name per kitchen language from the NCOC translations of the article
     * code. Pack children ("3") get "@" put in front of every name, translated or not.
     */
    public static void fillArticleName(CocinaLegData lv, String codigoArticulo, String nombreCocina, String tipo) {
        // The prefix also goes onto translated names, so a child shows as "@" followed by its name
        // in every language.
        String prefijo = "";
        if (pBasics.isEquals("3",tipo))
            prefijo="@";
        if (cTranslations.GetCount() > 1) {
            ArrayList<ContentValues> idiomas = cTranslations.GetDefinedLanguagesForKitchen();
            ArrayList<ContentValues> trans = cTranslations.GetAllTranslations("NCOC",codigoArticulo);
            if(pBasics.isEquals(idiomas.get(0).getAsInteger("Codigo"),0)) {
                // Es el idioma base; hay que traer el nombre del artículo
                lv.Nombre_Articulo = prefijo+nombreCocina;
            } else {
                // Otro idioma; se busca la traducción
                Iterator<ContentValues> its = trans.iterator();
                while (its.hasNext()) {
                    ContentValues nombres = its.next();
                    if (pBasics.isEquals(idiomas.get(0).getAsInteger("Codigo"),nombres.getAsInteger("trIdioma")))
                        lv.Nombre_Articulo = prefijo+nombres.getAsString("Descripcion");
                }
            }
            for (int i=1;i<idiomas.size();i++) {
                if(pBasics.isEquals(idiomas.get(i).getAsInteger("Codigo"),0)) {
                    // Es el idioma base; hay que traer el nombre del artículo
                    lv.AddNombreArticulo(prefijo+nombreCocina);
                } else {
                    // Otro idioma; se busca la traducción
                    Iterator<ContentValues> its = trans.iterator();
                    while (its.hasNext()) {
                        ContentValues nombres = its.next();
                        if (pBasics.isEquals(idiomas.get(i).getAsInteger("Codigo"),nombres.getAsInteger("trIdioma")))
                            lv.AddNombreArticulo(prefijo+nombres.getAsString("Descripcion"));
                    }
                }
            }
        } else {
            lv.Nombre_Articulo = prefijo+nombreCocina;
        }
    }

    /**
     * Creates the heading leg for an order: price and decimal flags are blanked and ISORDERTEXT is
     * "Yes", so the template can print it as a heading instead of an item.
     */
    public static CocinaLegData createOrderLeg(CocinaData data, String currentOrder) {
        CocinaLegData lv01 = data.new CocinaLegData();
        lv01.ISPRINTPRECIOS = "";
        lv01.ISNOTPRINTPRECIOS = "";
        lv01.ISWITHDECIMALS = "";
        lv01.ISWITHOUTDECIMALS = "";
        lv01.ISORDERTEXT = "Yes";
        fillOrderName(lv01,currentOrder);
        return lv01;
    }

    /**
     * Same language logic as fillArticleName, applied to a supplement's name; its "@" prefix
     * depends on the type passed in, which is the parent line's type.
     */
    public static void fillSupplementName(CocinaSuplementosData csd, String codigoArticulo, String nombreCocina, String tipo) {
        String prefijo = "";
        if (pBasics.isEquals("3",tipo))
            prefijo="@";

        if (cTranslations.GetCount() > 1) {
            ArrayList<ContentValues> idiomas = cTranslations.GetDefinedLanguagesForKitchen();
            ArrayList<ContentValues> trans = cTranslations.GetAllTranslations("NCOC",codigoArticulo);
            if(pBasics.isEquals(idiomas.get(0).getAsInteger("Codigo"),0)) {
                // Es el idioma base; hay que traer el nombre del artículo
                csd.Nombre_Articulo = prefijo+nombreCocina;
            } else {
                // Otro idioma; se busca la traducción
                Iterator<ContentValues> its = trans.iterator();
                while (its.hasNext()) {
                    ContentValues nombres = its.next();
                    if (pBasics.isEquals(idiomas.get(0).getAsInteger("Codigo"),nombres.getAsInteger("trIdioma")))
                        csd.Nombre_Articulo = prefijo+nombres.getAsString("Descripcion");
                }
            }
            for (int i=1;i<idiomas.size();i++) {
                if(pBasics.isEquals(idiomas.get(i).getAsInteger("Codigo"),0)) {
                    // Es el idioma base; hay que traer el nombre del artículo
                    csd.AddNombreArticulo(prefijo+nombreCocina);
                } else {
                    // Otro idioma; se busca la traducción
                    Iterator<ContentValues> its = trans.iterator();
                    while (its.hasNext()) {
                        ContentValues nombres = its.next();
                        if (pBasics.isEquals(idiomas.get(i).getAsInteger("Codigo"),nombres.getAsInteger("trIdioma")))
                            csd.AddNombreArticulo(prefijo+nombres.getAsString("Descripcion"));
                    }
                }
            }
        } else {
            csd.Nombre_Articulo = prefijo+nombreCocina;
        }
    }

    /**
     * Looks up the article's unit type and sets the two decimal flags as an either/or pair, plus
     * the unit literal. A null leg is ignored.
     */
    public static void fillUnitsText(CocinaLegData lv) {
        if (lv!=null) {
            String unidadL = cTicket.GetTipoUnidadesArticulo(lv.Codigo_Articulo);
            if (cUnitsText.getHasDecimals(unidadL)) {
                lv.ISWITHDECIMALS = "Yes";
                lv.ISWITHOUTDECIMALS = "";
            } else {
                lv.ISWITHDECIMALS = "";
                lv.ISWITHOUTDECIMALS = "Yes";
            }
            lv.TextoUnidades = cUnitsText.getLiteral(unidadL);
        }
    }

    /**
     * Reads PRINTEXTERNALID; when the result is true, buildCocinaData prints the ticket's
     * OrderCode extra info as the external ID.
     */
    public static boolean isPrintExternalId() {
        String key = fpConfigData.getConfig("CAJA","PRINTEXTERNALID");
        return key.equals("") || key.equals("");
    }

    /**
     * Reads PRINTSERVICEKIND; when the result is true, buildCocinaData prints the service type
     * name in the print language.
     */
    public static boolean isPrintServiceKind() {
        // PRINTSERVICEKIND
        String key = fpConfigData.getConfig("CAJA","PRINTSERVICEKIND");
        return key.equals("") || key.equals("");
    }

    /**
     * True only when PRINTKITCHENORDERED passes its check and at least one persisted order exists.
     * A null or empty order list gives false.
     */
    public static boolean isPrintKitchenOrdered() {
        String key = fpConfigData.getConfig("CAJA","PRINTKITCHENORDERED");
        if (!key.equals("")) return false;
        if (cPersistOrder.getOrders()==null) return false;
        if (cPersistOrder.getOrders().size()>0) return true;
        return false;
    }

    /**
     * Requires its own PRINTKITCHENORDEREDANDCUT check, existing orders and isPrintKitchenOrdered,
     * so the cut mode never applies without ordered printing.
     */
    public static boolean isPrintKitchenOrderedAndCut() {
        String key = fpConfigData.getConfig("CAJA","PRINTKITCHENORDEREDANDCUT");
        if (!key.equals("")) return false;
        if (cPersistOrder.getOrders()==null) return false;
        if (cPersistOrder.getOrders().size()>0) return isPrintKitchenOrdered();
        return false;
    }

    /**
     * Kitchen consolidation is on only when PRINTKITCHENCONSOLIDATED passes the equality check;
     * any other value turns it off.
     */
    public static boolean isKitchenConsolidated() {
        String key = fpConfigData.getConfig("CAJA","PRINTKITCHENCONSOLIDATED");
        if (!key.equals("")) return false;
        return true;
    }

    /**
     * Same result as buildCocinaData, passed straight through.
     */
    public static CocinaData buildKitchenData(sdTicket infoTicket, String grupoproduccion, int languageToPrint) {
        return buildCocinaData(infoTicket, grupoproduccion, languageToPrint);
    }

	/**
	 * Builds the header data of one kitchen document: company block, ticket and table info,
	 * customer, kitchen number, named-receipt fields, and the production group's header and price
	 * flags. The legs are added later by distributeLine.
	 */
	@SuppressLint("Range")
	public static CocinaData buildCocinaData(sdTicket infoTicket, String grupoproduccion, int languageToPrint) {
        // Datos desde la BBDD
        CocinaData data = new CocinaData();
        data.BetType = "multiple";
        advCursor c = null;
        // Opens a read-only query on the company table and uses only its first row; with no rows,
        // c stays null.
        fpGenericDataSource dso = ReadOnlyDataSourceOpener.open(null, "main", true, "SELECT * from t0_Empresa");
        advCursor cc = dso.getCursor().getCursor();
        if (cc.getCount() > 0) {
            cc.moveToFirst();
            c = cc;
        }

        // A company row turns the logo on with its image blob. Without a row cargar_logotipo is
        // never set, and only the free-header flags are filled.
        if (c != null) {
            data.Logotipo = c.getBlob(c.getColumnIndex("Imagen"));
            data.cargar_logotipo = "Yes";
            // A free header prints the configured header lines instead of the fiscal fields; the
            // footer lines are added in both cases.
            if (CursorColumnMatcher.columnEquals(c, "UsaCabeceraLibre", "")) {
                data.ISCABECERALIBRE = "Yes";
                data.ISNOTCABECERALIBRE = "";
                Iterator<String> itl = CursorListIterators.iterateColumnList(c, "CabeceraLibre");
                while (itl.hasNext()) {
                    data.AddCabecera(itl.next());
                }
            } else {
                data.ISCABECERALIBRE = "";
                data.ISNOTCABECERALIBRE = "Yes";
                data.NombreFiscal = c.getString(c.getColumnIndex("NombreFiscal"));
                data.NombreEmpresa = c.getString(c.getColumnIndex("NombreComercial"));
                data.Direccion = c.getString(c.getColumnIndex("Direccion"));
                data.Poblacion = c.getString(c.getColumnIndex("Poblacion"));
                data.CPostal = c.getString(c.getColumnIndex("CPostal"));
                data.Provincia = c.getString(c.getColumnIndex("Provincia"));
                data.Telefono = c.getString(c.getColumnIndex("Telefono"));
                data.Fax = c.getString(c.getColumnIndex(""));
                data.Email = c.getString(c.getColumnIndex("Email"));
                if (fpRegionData.getConfigBoolean("")) {
                    data.NIF = CursorColumnAppender.appendCursorColumn(c, "", new StringBuilder()
                            .append(cCore.INSTANCE.getMasterLanguageString("", languageToPrint)).append(" "));
                } else
                    data.NIF = "";
            }
            // Footer lines come from the PieLibre column whichever header mode is chosen.
            Iterator<String> itl2 = CursorListIterators.iterateColumnList(c, "PieLibre");
            while (itl2.hasNext()) {
                data.AddPie(itl2.next());
            }
        } else {
            data.ISCABECERALIBRE = "";
            data.ISNOTCABECERALIBRE = "Yes";
        }

        // The data source is closed only after every column has been read, because c comes from
        // its cursor.
        dso.closeDataConnection();
        dso.destroy();

        // PRINTSERVICEKIND
        if (isPrintServiceKind()) {
            // The service type name is looked up in the print language from the ticket header's
            // service type.
            data.PRINTSERVICEKIND = "Yes";
            data.serviceKind = cPersistTiposServicio.GetTipoServicioNombre(infoTicket.GetCabecera().getTipoServicio(),languageToPrint);
        } else {
            data.PRINTSERVICEKIND = "";
            data.serviceKind = "";
        }

        // PRINTEXTERNALID
        if (isPrintExternalId()) {
            // The external ID is taken from the OrderCode extra info of the ticket.
            data.PRINTEXTERNALID = "Yes";
            data.externalID = infoTicket.GetInfoExtraTicketValue("OrderCode");
        } else {
            data.PRINTEXTERNALID = "";
            data.externalID = "";
        }

        // Driver de impresión invertida
        String key = fpConfigData.getConfig("","COCINA_INVERTED");
        // The inverted and not-inverted flags are set as a pair, so exactly one of them is "Yes".
        if (pBasics.isEquals("", key)==false) {
            data.INVERTED_ENABLED = "Yes";
            data.INVERTED_DISABLED = "";
        } else {
            data.INVERTED_ENABLED = "";
            data.INVERTED_DISABLED = "Yes";
        }

        // NumFactura is the cash box text that appendCashBox writes, given "/", followed by the
        // formatted ticket number.
        StringBuilder sb = new StringBuilder();
        TicketCashBoxUtils.appendCashBox(infoTicket,sb,"/");

        // The format comes from the core, so the number's padding follows its configured pattern.
        data.NumFactura = sb.append(cCore.INSTANCE.getComputedDFormat().format(infoTicket.GetCabecera().getNumticket())).toString();
        //
        data.Fecha = android.text.format.DateFormat.getDateFormat(cCore.INSTANCE.getContext()).format(new Date());
        data.Hora = android.text.format.DateFormat.getTimeFormat(cCore.INSTANCE.getContext()).format(new Date());
        //
        // Nombre del cajero punto de venta
        data.Empleado = infoTicket.GetCabecera().getUsuarioCreacion_Nombre();
        // Names longer than 13 characters are cut to their first 12. For example, a 14-character
        // name prints 12 characters, and a 13-character name is unchanged.
        if (pBasics.isNotNullAndEmpty(data.Empleado)) {
            if (data.Empleado.length()>13) {
                data.Empleado = data.Empleado.substring(0,12);
            }
        }
        /*
         * Si el pedido es externo y no es de mesa no se imprime ni zona ni puesto.
         */
        if ((infoTicket.GetCabecera().isExternalOrderBoolean()) && (pBasics.isEquals(infoTicket.GetInfoExtraTicketValue("OrderIsTableOrder"),""))) {
            // An external order whose OrderIsTableOrder value matches the compared literal prints
            // no table, zone or seat.
            data.imprimir_puesto="";
            data.nombre_puesto="";
            data.nombre_zona="";
        } else if (!pBasics.isNotNullAndEmpty(infoTicket.GetCabecera().getPuesto())) {
            // Without a table, a parking name is printed in the table slot with an empty zone;
            // with neither, nothing is printed.
            if (pBasics.isNotNullAndEmpty(infoTicket.GetCabecera().getNombreParking())) {
                data.imprimir_puesto="Yes";
                data.nombre_puesto=infoTicket.GetCabecera().getNombreParking();
                data.nombre_zona="";
            } else {
                data.imprimir_puesto="";
                data.nombre_puesto="";
                data.nombre_zona="";
            }
        } else {
            // With a table, the header's table name is preferred, then the stored table row's
            // Nombre, then the raw table code.
            data.imprimir_puesto="Yes";
            String temp = infoTicket.GetCabecera().getPuesto_Nombre();
            if (pBasics.isNotNullAndEmpty(temp)) {
                data.nombre_puesto = temp;
            } else {
                ContentValues puesto = cTicket.GetPuestoByCodigo(infoTicket.GetCabecera().getZona(), infoTicket.GetCabecera().getPuesto());
               if (puesto!=null) {
                    data.nombre_puesto=puesto.getAsString("Nombre");
                } else {
                    data.nombre_puesto = infoTicket.GetCabecera().getPuesto();
                }
            }
            data.nombre_zona=cTicket.GetNombreZona(infoTicket.GetCabecera().getZona());
        }
        //
        // Datos generales de la impresión de la cocina
        //
        // Hay que ver si hay que imprimir los comensales
        key = fpConfigData.getConfig("","COMENSALESPRCOCINA");
        // The diner label flags come from COMENSALESPRCOCINA, while the diner count itself prints
        // only when it is above zero.
        if (pBasics.isEquals("", key)==false) {
            data.IMPRIMIRCOMENSALES="Yes";
            data.NOIMPRIMIRCOMENSALES="";
        } else {
            data.IMPRIMIRCOMENSALES="";
            data.NOIMPRIMIRCOMENSALES="Yes";
        }
        if(infoTicket.GetCabecera().getComensales()>0) {
            data.imprimir_comensales="Yes";
            data.comensales=infoTicket.GetCabecera().getComensales();
        } else {
            data.imprimir_comensales="";
        }
        // Any exception while reading the split values turns the split section off instead of
        // failing the whole document.
        try {
            if ((infoTicket.GetCabecera().getDividirEntre())!=null) {
                if(infoTicket.GetCabecera().getDividirEntre() !=0) {
                    data.imprimir_division="Yes";
                    data.dividirentre=infoTicket.GetCabecera().getDividirEntre();
                    data.importedividir = infoTicket.GetCabecera().getTotalDividir();
                } else {
                    data.imprimir_division="";
                }
            } else {
                data.imprimir_division="";
            }
        } catch (Exception ee) {
            data.imprimir_division="";
        }
        // A language of -1 uses the master language string with no language argument.
        if (languageToPrint==-1)
            data.label_articulos=cCore.INSTANCE.getMasterLanguageString("Articulos:");
        else
            data.label_articulos=cCore.INSTANCE.getMasterLanguageString("Articulos:", languageToPrint);

        // Only the first ticket discount's name is printed as the label; subtotal and discount
        // amounts come from the header totals.
        if (infoTicket.GetDtosTicket().size()>0) {
            data.imprimir_descuento="Yes";
            data.total_subtotal = infoTicket.GetCabecera().getImporte_Bruto();
            data.total_descuento = infoTicket.GetCabecera().getImporte_Descuentos();
            data.label_descuento=((sdTicketDto)infoTicket.GetDtosTicket().get(0)).getDescuento_Nombre();
        } else {
            data.imprimir_descuento="";
        }
        data.Total = infoTicket.GetCabecera().getImporte();
        data.nif_label = "";
        // External orders get a planned line: a parsed time, an unknown-time text when the field
        // cannot be parsed, or an as-soon-as-possible text when the field is missing.
        if (infoTicket.GetCabecera().isExternalOrderBoolean()) {
                data.PRINTPLANNED = "Yes";
                String dateLiteralPlanned = infoTicket.GetInfoExtraTicketValue("PlannedDateTime");
                if (pBasics.isNotNullAndEmpty(dateLiteralPlanned)) {
                    Date dPlanned = pBasics.getDateFromUtcField(dateLiteralPlanned);
                    if (dPlanned!=null) {
                        data.plannedInformation = cCore.INSTANCE.getMasterLanguageString("planned_date") + " " + android.text.format.DateFormat.getTimeFormat(cCore.INSTANCE.getContext()).format(dPlanned);
                    } else {
                        data.plannedInformation = cCore.INSTANCE.getMasterLanguageString("planned_date") + " "+ cCore.INSTANCE.getMasterLanguageString("planned_unknown");
                    }
                } else {
                    data.plannedInformation = cCore.INSTANCE.getMasterLanguageString("planned_asap");
                }
        } else {
            data.PRINTPLANNED = "";
            data.plannedInformation = "";
        }

        // External orders take the customer block from the order's extra info. The address joins
        // street and apartment with ", ", and the state is followed by the phone in parentheses.
        if (infoTicket.GetCabecera().isExternalOrderBoolean()) {
            data.nif_label = "";
            data.imprimir_cliente="Yes";
            data.no_imprimir_cliente="";
            data.is_nif2_cliente="";
            data.isnot_nif2_cliente = "Yes";
            data.nombre_cliente = infoTicket.GetInfoExtraTicketValue("OrderCustomerName");
            data.direccion_cliente = infoTicket.GetInfoExtraTicketValue("OrderCustomerAddress")+", "+infoTicket.GetInfoExtraTicketValue("OrderCustomerApartment");
            data.poblacion_cliente = infoTicket.GetInfoExtraTicketValue("OrderCustomerCity");
            data.cpostal_cliente = infoTicket.GetInfoExtraTicketValue("OrderCustomerZip");
            data.provincia_cliente = infoTicket.GetInfoExtraTicketValue("OrderCustomerState")+" - (" + infoTicket.GetInfoExtraTicketValue("OrderCustomerPhone") + ")";
            data.nif_cliente = infoTicket.GetInfoExtraTicketValue("OrderCustomerNIF");
            data.nif2_cliente = "";
            data.telefono_cliente = infoTicket.GetInfoExtraTicketValue("OrderCustomerPhone");
        } else {
            // Local customers are loaded from the stored customer row; if it cannot be found,
            // translated placeholder texts and zero-filled numbers are printed instead.
            if (TicketCustomerChecks.hasCustomer(infoTicket)) {
                ContentValues cliente = cTicket.GetClienteByCodigo(infoTicket.GetCabecera().getCliente());
                data.imprimir_cliente="Yes";
                data.no_imprimir_cliente="";
                data.nombre_cliente= infoTicket.GetCabecera().getCliente_Nombre();
                // The stored row overwrites the header's customer name taken just above.
                if (cliente!=null) {
                    data.nif_label = cCore.INSTANCE.getMasterLanguageString("");
                    data.nombre_cliente = cliente.getAsString("Nombre");
                    data.direccion_cliente = cliente.getAsString("Direccion");
                    data.poblacion_cliente = cliente.getAsString("Poblacion");
                    data.cpostal_cliente = cliente.getAsString("CPostal");
                    data.provincia_cliente = cliente.getAsString("Provincia");
                    data.nif_cliente = cliente.getAsString("");
                    data.nif2_cliente = cliente.getAsString("");
                    data.telefono_cliente = cliente.getAsString("Telefono");
                    if (!pBasics.isNotNullAndEmpty(cliente.getAsString(""))) {
                        data.is_nif2_cliente = "";
                        data.isnot_nif2_cliente = "Yes";
                    } else {
                        data.is_nif2_cliente = "Yes";
                        data.isnot_nif2_cliente = "";
                    }
                } else {
                    data.nombre_cliente = cCore.INSTANCE.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
                    data.direccion_cliente = cCore.INSTANCE.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
                    data.poblacion_cliente = cCore.INSTANCE.getMasterLanguageString("POBLACION_DEL_CLIENTE");
                    data.cpostal_cliente = "00000";
                    data.provincia_cliente = cCore.INSTANCE.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
                    data.nif_cliente = "000000000";
                    data.nif2_cliente = "";
                    data.telefono_cliente = "000000000";
                    data.is_nif2_cliente = "";
                    data.isnot_nif2_cliente = "Yes";
                }
            }else {
                data.imprimir_cliente="";
                data.no_imprimir_cliente="Yes";
                data.is_nif2_cliente = "";
                data.isnot_nif2_cliente = "Yes";
            }
        }

        // Region-specific branch data is added after the customer block and before the kitchen
        // number.
        cProduction.fillPrintWithLocalData(data);

        // The default is used when formatting the kitchen code throws, so TwoDigits then prints
        // "00".
        String numcocinaraw = "0000000";
        try {
            numcocinaraw = cCore.INSTANCE.getComputedDFormat().format(infoTicket.GetCabecera().getCodigoCocina());
        } catch (Exception ee) {

        }
        if (cProduction.getKitchenCodeKind() == KitchenCodeKindEnum.Full) {
            data.NumCocina = numcocinaraw;
            data.ISFULLCODEPRINTING="Yes";
            data.ISNOTFULLCODEPRINTING="";
        }else {
            // Keeps the last two characters, for example "0001234" becomes "34". A formatted value
            // shorter than two characters would throw here.
            data.NumCocina = numcocinaraw.substring(numcocinaraw.length() - 2);
            data.ISFULLCODEPRINTING="";
            data.ISNOTFULLCODEPRINTING="Yes";
        }

        // The name and value are printed only when the named-receipt setting is on and the ticket
        // has a CODE_KITCHEN value.
        if (cProduction.mustEnterCodeForTenderedTicket()) {
            if (pBasics.isNotNullAndEmpty(cProduction.getKitchenCodeForTenderedTicketValue(infoTicket))) {
                data.ISNAMED = "Yes";
                data.ISNOTNAMED = "";
                data.NAMETITLE = cProduction.getKitchenCodeForTenderedTicketName();
                data.NAMEVALUE = cProduction.getKitchenCodeForTenderedTicketValue(infoTicket);
            } else {
                data.ISNAMED = "";
                data.ISNOTNAMED = "Yes";
            }
        } else {
            data.ISNAMED = "";
            data.ISNOTNAMED = "Yes";
        }

        //
        ContentValues cv = cTicket.GetGrupoProduccionByCodigo(grupoproduccion);
        // When the group cannot be found, the preparation name and the header and price flags stay
        // unset.
        if (cv!=null) {
            data.nombre_puesto_preparacion = cv.getAsString("Nombre");
            // A Cabecera value equal to the compared literal gives "Yes"; any other value,
            // including null, gives an empty flag. Precios follows the same rule, and
            // propagatePrintPrices copies those flags onto the legs.
            if (("").equals(cv.getAsString("Cabecera"))) {
                data.ISPRINTCABECERA = "Yes";
            } else {
                data.ISPRINTCABECERA = "";
            }
            if (("").equals(cv.getAsString("Precios"))) {
                data.ISPRINTPRECIOS = "Yes";
                data.ISNOTPRINTPRECIOS = "";
            } else {
                data.ISPRINTPRECIOS = "";
                data.ISNOTPRINTPRECIOS = "Yes";
            }
        }
        //
        // Tarifas
        key = fpConfigData.getConfig("CAJA", "PRINTTARIFF");
        // When the tariff is printed, its name is looked up from the header's tariff code;
        // otherwise the tariff text is blank.
        if (key.equals("")||key.equals("")) {
            data.MUSTPRINTTARIFA = "Yes";
            data.MUSTNOTPRINTTARIFA = "";
            data.tarifa = cTicket.GetNombreTarifa(infoTicket.GetCabecera().getTarifa());
        }else {
            data.MUSTPRINTTARIFA = "";
            data.MUSTNOTPRINTTARIFA = "Yes";
            data.tarifa = "";
        }

        return data;
    }

    /**
     * Adds branch data for two specific region codes; other regions leave these fields unset, and
     * a null data is ignored.
     */
    public static void fillPrintWithLocalData(CocinaData data) {
        //
        if(data!=null) {
            String region = fpRegionData.getSelectedRegion();
            // For region code 25, the FSC_TAX_HONDURAS_SUCURSAL setting is split into a list and
            // each entry is added; an empty setting only sets the negative flag.
            if (pBasics.isEquals("25", region)) {
                // Es región de Honduras
                String cfgKey = fpConfigData.getConfig("", "FSC_TAX_HONDURAS_SUCURSAL");
                if (pBasics.isNotNullAndEmpty(cfgKey)) {
                    // Hay que cargar los RTN de la sucursal
                    data.ISHONDURASSUCURSAL = "Yes";
                    data.ISNOTHONDURASSUCURSAL = "";
                    Iterator<String> it = pBasics.StringToArrayList(cfgKey).iterator();
                    while (it.hasNext()) {
                        String Scan = it.next();
                        data.addHONDURAS_SUCURSAL(Scan);
                    }
                } else {
                    data.ISHONDURASSUCURSAL = "";
                    data.ISNOTHONDURASSUCURSAL = "Yes";
                }
            }
            // For region code 6, the FSC_TAX_COLOMBIA_SUCURSAL setting is split and added in the
            // same way.
            if (pBasics.isEquals("6", region)) {
                // Es región de Colombia
                String cfgKey = fpConfigData.getConfig("", "FSC_TAX_COLOMBIA_SUCURSAL");
                if (pBasics.isNotNullAndEmpty(cfgKey)) {
                    // Hay que cargar los datos de la sucursal
                    data.ISCOLOMBIASUCURSAL = "Yes";
                    data.ISNOTCOLOMBIASUCURSAL = "";
                    Iterator<String> it = pBasics.StringToArrayList(cfgKey).iterator();
                    while (it.hasNext()) {
                        String Scan = it.next();
                        data.addCOLOMBIA_SUCURSAL(Scan);
                    }
                } else {
                    data.ISCOLOMBIASUCURSAL = "";
                    data.ISNOTCOLOMBIASUCURSAL = "Yes";
                }
            }
        }
    }
}
