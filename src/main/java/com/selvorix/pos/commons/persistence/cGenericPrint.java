/*
 * Builds and prints a generic receipt. It fills a GenericPrintData with company header data from
 * t0_Empresa, paper-cut and logo flags, the current date and time, and region-specific branch
 * masks. It prepares a TemplateManager from the device printer (or a default character asset when
 * no printer is configured) and loads the PruebaReceipt section of Generic.xml. It sends the data
 * to the printer through the print queue. Many template switches are set as Yes/"" pairs (IS… and
 * ISNOT…) so the template can branch on either state.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.base.components.forms.PrinterTemplateUtils;
import com.selvorix.base.components.printerlib.CustomPrinterEngine;
import com.selvorix.base.components.printerlib.TemplateManager;
import com.selvorix.base.data.ReadOnlyDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.structs.GenericPrintData;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class cGenericPrint {
    /**
     * Only regions "25" and "6" are handled; other regions leave the data unchanged. A null Data
     * is ignored.
     */
    public static void FillPrintWithLocalData(GenericPrintData Data) {
        if (Data!=null) {
            String regionSelected=fpRegionData.getSelectedRegion();
            if (pBasics.isEquals("25",regionSelected)) {
                String baseMask=fpConfigData.getConfig("","FSC_TAX_HONDURAS_SUCURSAL");
                if (pBasics.isNotNullAndEmpty(baseMask)) {
                    Data.ISHONDURASSUCURSAL="Yes";
                    Data.ISNOTHONDURASSUCURSAL="";
                    // The configured value is split into a list, and each entry is appended as a
                    // separate branch line.
                    List<String> masks= pBasics.StringToArrayList(baseMask);
                    for (String aMask : masks)
                        Data.addHONDURAS_SUCURSAL(aMask);
                }
                else {
                    Data.ISHONDURASSUCURSAL = "";
                    Data.ISNOTHONDURASSUCURSAL = "Yes";
                }
            }
            if (pBasics.isEquals("6",regionSelected)) {
                String baseMask=fpConfigData.getConfig("","FSC_TAX_COLOMBIA_SUCURSAL");
                if (pBasics.isNotNullAndEmpty(baseMask)) {
                    Data.ISCOLOMBIASUCURSAL="Yes";
                    Data.ISNOTCOLOMBIASUCURSAL="";
                    List<String> masks= pBasics.StringToArrayList(baseMask);
                    for (String aMask : masks)
                        Data.addCOLOMBIA_SUCURSAL(aMask);
                }
                else {
                    Data.ISCOLOMBIASUCURSAL = "";
                    Data.ISNOTCOLOMBIASUCURSAL = "Yes";
                }
            }
        }
    }
    /**
     * Setting printLanguage before loading the template is needed because later lookups use it.
     * This method throws IOException if an asset cannot be opened.
     */
    public static void GenericPrint (GenericPrintData GenericprintData, Boolean cortar_papel, int printLanguage) throws IOException {
        advCursor dEmpresa = null;
        CustomPrinterEngine cPrinter;

        // The company row is read once. Its cursor stays open while fields are copied and is
        // closed only at the end.
        fpGenericDataSource dTabla = ReadOnlyDataSourceOpener.open(null, "main", true,"SELECT * from t0_Empresa");

        advCursor aCursor = dTabla.getCursor().getCursor();
        if (aCursor.getCount() > 0) {
            aCursor.moveToFirst();
            dEmpresa = aCursor;
        }

        TemplateManager newINT = new TemplateManager();
        newINT.PrintLanguage = printLanguage;

        fpDevicePrinter dPrinter = dDevices.loadDevicePrinter();


        // With no configured printer, the template is initialised from the bundled international
        // characters asset instead of printer-specific settings.
        if (dPrinter==null) {
            newINT.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
        } else {
            PrinterTemplateUtils.initTemplate(dPrinter,cCore.INSTANCE.getContext().getAssets(), newINT);
        }

        newINT.DevicePRT=dPrinter;

        newINT.LoadTemplate(PrinterAssetOpener.openPrinterAsset(dPrinter, "Generic.xml", cCore.INSTANCE.getContext().getAssets()), "", "PruebaReceipt");



        // Forces the multiple bet type for every generic print.
        GenericprintData.BetType="multiple";


        if (cortar_papel)
        {
            GenericprintData.cortar_papel = "Yes";
        }
        else
        {
            GenericprintData.cortar_papel = "";
        }


        if (dEmpresa != null)
        {


            if (cTicket.isPrinterInitialized(dPrinter) == false) {
                GenericprintData.Logotipo = dEmpresa.getBlob(dEmpresa.getColumnIndex("Imagen"));
                GenericprintData.cargar_logotipo = "Yes";
            }
            else
            {
                GenericprintData.Logotipo = null;
                GenericprintData.cargar_logotipo = "";
            }

            if (dPrinter != null)
            {
               // A printer that does not support the logo command clears the logo even on the
               // first print.
               if (dPrinter.Get_Command_PrintLogotipo()==false) {
                   GenericprintData.Logotipo = null;
                   GenericprintData.cargar_logotipo = "";
               }

            }

            // A free-form header replaces the individual company fields with the lines of the
            // CabeceraLibre column.
            if (CursorColumnMatcher.columnEquals(dEmpresa, "UsaCabeceraLibre", "")) {
                GenericprintData.ISCABECERALIBRE = "Yes";
                GenericprintData.ISNOTCABECERALIBRE = "";
                Iterator<String> stringIterator = CursorListIterators.iterateColumnList(dEmpresa, "CabeceraLibre");
                while (stringIterator.hasNext()) {
                    GenericprintData.AddCabecera(stringIterator.next());
                }
            } else {
                GenericprintData.ISCABECERALIBRE = "";
                GenericprintData.ISNOTCABECERALIBRE = "Yes";

                GenericprintData.NombreFiscal = dEmpresa.getString(dEmpresa.getColumnIndex("NombreFiscal"));
                GenericprintData.NombreEmpresa = dEmpresa.getString(dEmpresa.getColumnIndex("NombreComercial"));

                GenericprintData.Direccion = dEmpresa.getString(dEmpresa.getColumnIndex("Direccion"));
                GenericprintData.Poblacion = dEmpresa.getString(dEmpresa.getColumnIndex("Poblacion"));
                GenericprintData.CPostal = dEmpresa.getString(dEmpresa.getColumnIndex("CPostal"));
                GenericprintData.Provincia = dEmpresa.getString(dEmpresa.getColumnIndex("Provincia"));
                GenericprintData.Telefono = dEmpresa.getString(dEmpresa.getColumnIndex("Telefono"));
                GenericprintData.Fax = dEmpresa.getString(dEmpresa.getColumnIndex(""));

                // The NIF text is a translated label followed by a space, with the cursor column
                // appended. It is empty when the region setting is off.
                if (fpRegionData.getConfigBoolean(""))
                    GenericprintData.NIF = CursorColumnAppender.appendCursorColumn(dEmpresa, "",
                            new StringBuilder().append(cCore.INSTANCE.getMasterLanguageString("", printLanguage)).append(" "));
                else
                    GenericprintData.NIF = "";

            }

            // If formatting through pBasics throws, a helper supplies the date string instead. The
            // same applies to the time below.
            try {
                GenericprintData.Fecha=pBasics.getStringFromDate(new Date());
            }
            catch (Exception ex) {
                GenericprintData.Fecha=DateStringHelper.currentDateString();
            }
            try {
                GenericprintData.Hora=pBasics.getStringFromTime(new Date());
            }
            catch (Exception ex) {
                GenericprintData.Hora=TimeStringHelper.currentTimeString();
            }

        }
        else {
            // Without a company row, no header fields or date and time are set, and the template
            // is told to use the standard header layout.
            GenericprintData.ISCABECERALIBRE = "";
            GenericprintData.ISNOTCABECERALIBRE = "Yes";
        }

        FillPrintWithLocalData(GenericprintData);

        // Printing happens only with a configured printer. Without one, the data is built but not
        // sent.
        if (dPrinter!=null) {
            if (dPrinter.getPrintHeader()) {
                GenericprintData.MUSTPRINTLOGOTIPOCABECERA="Yes";
                GenericprintData.MUSTNOTPRINTLOGOTIPOCABECERA="";
            } else {
                GenericprintData.MUSTPRINTLOGOTIPOCABECERA="";
                GenericprintData.MUSTNOTPRINTLOGOTIPOCABECERA="Yes";
            }
            if (dPrinter.getPrintFooter()) {
                GenericprintData.MUSTPRINTLOGOTIPOPIE="Yes";
                GenericprintData.MUSTNOTPRINTLOGOTIPOPIE="";
            } else {
                GenericprintData.MUSTPRINTLOGOTIPOPIE="";
                GenericprintData.MUSTNOTPRINTLOGOTIPOPIE="Yes";
            }


            fpPrintQueueManager.QueueItemCallback q;

            // The engine is opened on the printer's resolved port, with the baud rate converted
            // from its configured speed setting.
            cPrinter = new CustomPrinterEngine(dPrinter.getResolvedPort(),pBasics.BaudFromEnum(dPrinter.getPortSpeed()),dPrinter);

            cPrinter.setDataToPrint(GenericprintData);

            q = fpPrintQueueManager.QManagerNewInstance();

            cPrinter.Print(newINT, "", "PruebaReceipt", q);
        }

        // Reached even when nothing was printed, so a missing printer still marks the printer as
        // initialized.
        cTicket.setPrinterInitialized(true);
        dTabla.closeDataConnection();
        dTabla.destroy();

    }

}
