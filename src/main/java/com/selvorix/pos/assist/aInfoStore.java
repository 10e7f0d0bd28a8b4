/*
 * Edits the company record stored in table t0_Empresa, shows a live ticket preview built from a
 * fixed sample ticket, and can print that sample as a test. The framework hooks run in stages:
 * createDataConnection and createFields declare the query, fields, editors and a six-button format
 * grid. viewInitialized then gives the grid its buttons, builds the preview and the sample ticket,
 * and draws the preview once. Later edits to the record, or a new format choice, reach
 * COLUMNCHANGE1 and redraw the preview; the chosen format is kept in config entry CLNT/FORMATO.
 * canClose validates the record, writes it back and pushes the logo to the printer, and the print
 * action does the same before printing the sample.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.printerlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditMemo;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.devices.printers.cDriverCITAQV1;
import com.selvorix.devices.printers.cDriverGraphicCITAQV1;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketDto;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.themes.api.cInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class aInfoStore extends fpGenericData {
    /**
     * Format buttons for the Grv_Formatos grid. fillFormats fills this list during createFields,
     * and viewInitialized hands it to the grid, so the list order is the display order.
     */
    protected ArrayList<pButtonSimple> buttons = new ArrayList<pButtonSimple>();
    public LinearLayout page;
    /**
     * Ticket preview widget. It stays null until viewInitialized creates it, and COLUMNCHANGE1
     * draws into it.
     */
    protected cTicketPreview CTICKETPREVIEW;

    /**
     * Last format number stored by setFormatValue; for example, it holds 3 after the value "3" is
     * chosen.
     */
    protected int FormatoActual;

    /**
     * Ticket printing helper. viewInitialized initializes it against "main", and the print action
     * uses it to print sampleTicket.
     */
    protected cTicket.zTicket TicketDemo;
    /**
     * Fixed demo ticket used both for the on-screen preview and for test printing. Its contents
     * are built in code and never read from the database.
     */
    public sdTicket sampleTicket;

    public aInfoStore(Object mPage, Context context, cGenericActivity activity) {
        // No argument goes to the base constructor; the table name, context and page are assigned
        // on the lines that follow.
        super(null);

        dataTable = "t0_Empresa";

        this.context = context;
        // Must run before SetTitle below, because it sets the card caption that getCardCaption
        // returns there.
        instantiatePage((LinearLayout) mPage, R.string.Datos_de_Empresa);

        // The form uses the OneRecord data kind. This matches canClose, which on every save path
        // deletes with an empty condition and then inserts a single snapshot row.
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.OneRecord;

        HelpInfoSetter.setHelpInfo(activity,R.string.Ayuda___Datos_basicos_de_la_empresa,R.string.HELPINFOEMPRESA,"Ayuda___Datos_basicos_de_la_empresa");

        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.CompanyData));

        this.addLayer(false,800,true);
        this.addLayer(false,-1,false);

        activityMenu = activity.ActivityMenu;
        activityForm = activity;

        this.pageLayout = pEnum.PageLayout.Manual;
        ((cGenericActivity) activityForm).SetTitle(this.getCardCaption());

        // Sends toolbar actions to ActionExecuteListener, where the Imprimir test print is
        // handled.
        this.setOnDataActionAlternative(this.ActionExecuteListener);
    }

    /**
     * Fires when the grid's current value changes. The new value is stored as the format string,
     * and then the preview is redrawn against the main cursor.
     */
    protected fpEditor.OnCurrentValueChangedListener CVAL = new fpEditor.OnCurrentValueChangedListener() {
        @Override
        public void OnCurrentValueChanged(Object sender, Object newValue) {
            setFormatValue((String) newValue);
            COLUMNCHANGE1.onColumnChange(getDataSourceById("main").getCursor(),null);
        }
    };

    protected fpGenericDataSource.OnColumnChange COLUMNCHANGE = new fpGenericDataSource.OnColumnChange() {
        @Override
        public void onColumnChange(pCursor fromCursor, ContentValues newValues) {

        }
    };

    /**
     * Redraws the preview from sampleTicket and a fresh snapshot of the main record. It depends on
     * CTICKETPREVIEW and sampleTicket, which are set in viewInitialized. Any exception, including
     * one raised before those exist, is caught and only printed, so a failed redraw never
     * interrupts editing.
     */
    protected pCursor.OnColumnChange COLUMNCHANGE1 = new pCursor.OnColumnChange() {
        @Override
        public void onColumnChange(pCursor fromCursor, ContentValues newValues) {
            try {
                CTICKETPREVIEW.ShowTicket(sampleTicket, getValuesSnapshot("main"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Restores the grid selection from config entry CLNT/FORMATO. Grid positions start at 0 while
     * format numbers start at 1, so a stored "4" selects index 3. When nothing is stored, index 0
     * is selected and "1" is written back, so later readers such as the print action find a value.
     * A stored value must parse as a decimal integer.
     */
    public void getFormatValue() {
        String formato = fpConfigData.getConfig("CLNT","FORMATO");

        if (pBasics.isNotNullAndEmpty(formato)) {
            ((fpGatewayEditGridView) getDataViewById("main").EditorCollectionFindByName("Grv_Formatos").getComponentReference()).setSelectedElement(Integer.valueOf(formato)-1);
        } else {
            ((fpGatewayEditGridView) getDataViewById("main").EditorCollectionFindByName("Grv_Formatos").getComponentReference()).setSelectedElement(Integer.valueOf("1")-1);
            setFormatValue("1");
        }
    }

    public void setFormatValue(String value) {
        // A null value is ignored, leaving both the config entry and FormatoActual unchanged.
        // Otherwise the config is written first and then parsed with Integer.valueOf, so the value
        // must be a decimal integer string.
        if (value != null) {
            fpConfigData.setConfig("CLNT", "FORMATO", value);
            FormatoActual = Integer.valueOf(value);
        }
    }

    public void instantiatePage (LinearLayout mPage, int titulo) {
        // Builds the page inside the given container and keeps it in page so that close can clear
        // it. The form body goes into the view with id assistpagebody.
        page = createPage(mPage,titulo);

        viewRoot = (RelativeLayout) page.findViewById(R.id.assistpagebody);

        setCardCaption(cCommon.getLanguageString(titulo));
    }

    // Devuelve la imagen decodificada sin convertirla
    public Bitmap ConvertColorImageToBW (byte[] logo) {
        // A null byte array yields null. Otherwise BitmapFactory decodes the bytes, and its result
        // is null when the bytes are not a decodable image, so callers can get null either way.
        if (logo != null) {
            ByteArrayInputStream imageStream = new ByteArrayInputStream(logo);
            Bitmap theImage = BitmapFactory.decodeStream(imageStream);
            Bitmap BW = theImage;
            // Closing a ByteArrayInputStream does not affect the bitmap already decoded; an
            // IOException is only printed.
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return BW;
        }
        return null;
    }

    /**
     * Decodes the logo in the Imagen column of the current snapshot and sends it to the printer
     * device named by pCompliant.getDeviceIdentifier(). The same bitmap fills all four slots of
     * the array given to sendImage, and it may be null when no image is stored. Both canClose and
     * the print action call this after or before saving.
     */
    public void SetLogoOnPrinter() {
    Bitmap imagePrinter = ConvertColorImageToBW(this.getValuesSnapshot("main").getAsByteArray("Imagen"));
        Bitmap listImagePrinter[]= new Bitmap[4];
        listImagePrinter[0]=imagePrinter;
        listImagePrinter[1]=imagePrinter;
        listImagePrinter[2]=imagePrinter;
        listImagePrinter[3]=imagePrinter;
    printerDevice printerDevice = new printerDevice();
    printerDevice.sendImage(pCompliant.getDeviceIdentifier(),listImagePrinter);
    }

    @Override
    public Boolean canClose() {
        ContentValues registroActual = this.getValuesSnapshot("main");
        // Any missing value blocks closing with an error message; areAllValuesFilled decides what
        // counts as filled.
        if (!this.areAllValuesFilled("main",registroActual)) {
            pMessage.ShowMessage(this.context, fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), fpGenericCommon .INSTANCE.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"));
            return false;
        }

        // Email is optional. It is checked only when pBasics.isNotNullAndEmpty reports a value,
        // and an invalid address shows an alert and keeps the form open.
        if (pBasics.isNotNullAndEmpty(registroActual.getAsString("Email"))) {
            if (!pBasics.isValidEmail(registroActual.getAsString("Email"))) {
                pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.invalidemailaddress), pEnum.MessageKind.Alert);
                return false;
            }
        }

        String idlocal = registroActual.getAsString("IdLocal");
        if (pBasics.isNotNullAndEmpty(idlocal)) {
            // Only ASCII letters and digits are accepted: "L01" passes, while "L-01" or "Local 1"
            // fails. The Ed_IDLOCAL editor also limits the length by region.
            if (!idlocal.matches("[a-zA-Z0-9]*")) {
                pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.invalididlocal), pEnum.MessageKind.Alert);
                return false;
            }
        }

        this.getDataSourceById("main").getCursor().getCursor();
        // No row exists yet, so the snapshot is written directly without asking. As in every save
        // path here, a delete with an empty condition comes before the insert rather than an
        // update in place.
        if (this.getDataSourceById("main").getCursor().getCursor().getCount() <= 0) {
            this.getDataSourceById("main").delete("t0_Empresa","",null);
            this.getDataSourceById("main").insert("t0_Empresa",registroActual);
            SetLogoOnPrinter();
            return true;
        } else {
            // In the assistant, every data source is rewritten from the snapshot of operationID
            // and logged without a question. The logo is then pushed once, and control falls
            // through to return true.
            if (this.isOnAssistant) {
                for (fpGenericDataSource dataSource : this.getDataSources()) {
                    dataSource.delete(fpGenericDataSource.getTableName(dataSource.getQuery()), "", new String[0]);
                    dataSource.insert(fpGenericDataSource.getTableName(dataSource.getQuery()), this.getValuesSnapshot(this.operationID));
                    pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Insert record " + this.getCardCaption(), " Modified fields:" + pLogger.ConvertContentValues(this.getValuesSnapshot(this.operationID)));
                }
                SetLogoOnPrinter();
            } else
            {
                // Outside the assistant the user is asked first. The dialog is not modal, so
                // canClose returns false at once and any saving happens later in the callback.
                MessageBox dlg = new MessageBox(
                        fpGenericCommon.INSTANCE.getMasterLanguageString("Guardar"),
                        fpGenericCommon.INSTANCE.getMasterLanguageString("_Desea_guardar_los_cambios_"),
                        this.context,
                        MessageBox.MessageBoxKind.Question,
                        (owner, result) -> {
                            // Only Ok saves. For each data source, the rows are replaced by the
                            // snapshot, the change is logged and the logo is sent to the printer.
                            if (result == MessageBox.DialogResult.Ok) {
                                for (fpGenericDataSource dataSource : this.getDataSources()) {
                                    dataSource.delete(fpGenericDataSource.getTableName(dataSource.getQuery()),"",new String[0]);
                                    dataSource.insert(fpGenericDataSource.getTableName(dataSource.getQuery()),this.getValuesSnapshot(this.operationID));
                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Edit record " + this.getCardCaption(), " Modified fields:" + pLogger.ConvertContentValues(this.getValuesSnapshot(this.operationID)));
                                    SetLogoOnPrinter();
                                }
                            }
                            // Runs after every answer, Ok or not, so the owner learns that the
                            // dialog has ended and can close the form itself. When no listener is
                            // set, nothing follows the dialog.
                            if (this.onCloseActions != null) {
                                this.onCloseActions.onClose();
                            }
                        }
                );
                dlg.RunNoModal();
                return false;
            }
        }
        // Reached only from the assistant branch.
        return true;
    }

    @Override
    public void close() {
        // Base cleanup runs first; then the page's child views are removed and the reference is
        // dropped. A second call finds page null and skips this block.
        super.close();

        if (page != null) {
            page.removeAllViews();
            page.removeAllViewsInLayout();
            page = null;
        }
    }

    @Override
    public void trackInsert(String filterTableName, ContentValues keyValues) {
        // Records an insert of store information in Trackers with an empty detail string, whatever
        // table and keys are passed.
        Trackers.Companion trackers = Trackers.Companion;
        trackers.addTrackerData(Entity.StoreInfo, Kind.Insert,"");
    }

    @Override
    public void trackEdit(String filterTableName, ContentValues keyValues) {
        // Records an edit of store information in Trackers with an empty detail string, whatever
        // table and keys are passed.
        Trackers.Companion trackers = Trackers.Companion;
        trackers.addTrackerData(Entity.StoreInfo, Kind.Edit,"");
    }

    /**
     * Adds six format buttons with codes "1" to "6" in order, so each button's grid position is
     * its code minus one, the mapping getFormatValue relies on. Kiosk and non-kiosk modes add the
     * same six buttons. Labels are translated through cCommon.getLanguageString.
     */
    public void fillFormats() {

        if (psCommon.currentPragma.isKiosk == false) {
            insertFormat(0, "1", cCommon.getLanguageString("Formato 1"));
            insertFormat(1, "2", cCommon.getLanguageString("Formato 2"));
            insertFormat(2, "3", cCommon.getLanguageString("Formato 3"));
            insertFormat(3, "4", cCommon.getLanguageString("Formato 4"));
            insertFormat(4, "5", cCommon.getLanguageString("Formato 5"));
            insertFormat(5, "6", cCommon.getLanguageString("Formato 6"));
        } else {
            insertFormat(0, "1", cCommon.getLanguageString("Formato 1"));
            insertFormat(1, "2", cCommon.getLanguageString("Formato 2"));
            insertFormat(2, "3", cCommon.getLanguageString("Formato 3"));
            insertFormat(3, "4", cCommon.getLanguageString("Formato 4"));
            insertFormat(4, "5", cCommon.getLanguageString("Formato 5"));
            insertFormat(5, "6", cCommon.getLanguageString("Formato 6"));
        }
    }

    public void insertFormat (int id, String code, String descripcion) {
        pButtonSimple woi = new pButtonSimple();
        woi.Codigo = code;
        woi.Nombre = descripcion;
        woi.Imagen = null;
        if (pBasics.isEquals("1", code))
            woi.Imagen = cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "printer1", "");
        if (pBasics.isEquals("2", code))
            woi.Imagen = cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "printer2", "");
        if (pBasics.isEquals("3", code))
            woi.Imagen = cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "printer3", "");
        if (pBasics.isEquals("4", code))
            woi.Imagen = cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "printer4", "");
        if (pBasics.isEquals("5", code))
            woi.Imagen = cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "printer5", "");
        if (pBasics.isEquals("6", code))
            woi.Imagen = cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "printer6", "");

        buttons.add(woi);
    }

    /**
     * Runs once the editors exist. It wires the grid, builds the preview and the sample ticket,
     * draws the first preview, and syncs the free-header memo with its switch. It needs
     * createFields to have filled buttons and created the Grv_Formatos, Sw_UsaCabeceraLibre and
     * Ed_CabeceraLibre editors.
     */
    @Override
    public void viewInitialized() {
        ((fpGatewayEditGridView) getDataViewById("main").EditorCollectionFindByName("Grv_Formatos").getComponentReference()).setButtons(buttons);

        // The printer-initialized flag is reset here, and again before and after each test print
        // in ActionExecuteListener.
        cTicket.setPrinterInitialized(false);

        CTICKETPREVIEW = new cTicketPreview(context);

        // On landscape cash registers, the preview gets its own LinearLayout that fills body 1; on
        // other devices it is built straight into body 1.
        if (pBasics.isLandscapeCashRegister()) {
            LinearLayout pp =  new LinearLayout(this.context);
            pp.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.MATCH_PARENT));
            this.gatewayPage.getBody(1).addView(pp);
            CTICKETPREVIEW.CreateVisualComponent(pp);
        } else
            CTICKETPREVIEW.CreateVisualComponent(this.gatewayPage.getBody(1));

        // Prepared against the main data view; the print action later uses it to print
        // sampleTicket.
        TicketDemo = new cTicket.zTicket(false);
        TicketDemo.InitializeMini("main");

        // Restores the selected format before the first preview draw below; on a fresh setup this
        // also stores "1".
        getFormatValue();

        // Sample header with fixed till, customer, tariff, user and point-of-sale values. The
        // creation, ticket and payment dates are today, the ticket number is 12000 and the fiscal
        // number is 12001.
        sampleTicket = new sdTicket();
        sampleTicket.GetCabecera().setCaja("01");
        sampleTicket.GetCabecera().setCliente("1");
        sampleTicket.GetCabecera().setCliente_Nombre("Nombre Cliente");
        sampleTicket.GetCabecera().setEstado("A");
        sampleTicket.GetCabecera().setFechaCreacion(cCommon.getFieldFromDate(new Date()));
        sampleTicket.GetCabecera().setFechaTicket(cCommon.getFieldFromDate(new Date()));
        sampleTicket.GetCabecera().setFechaCobro(cCommon.getFieldFromDate(new Date()));
        sampleTicket.GetCabecera().setCajaFiscal("01");
        sampleTicket.GetCabecera().setNumticket(12000);
        sampleTicket.GetCabecera().setNumfiscal(12001);
        sampleTicket.GetCabecera().setTarifa("1");
        sampleTicket.GetCabecera().setTarifa_Nombre("Nombre Tarifa");
        sampleTicket.GetCabecera().setUsuarioCreacion("1");
        sampleTicket.GetCabecera().setUsuarioCreacion_Nombre(cCommon.getLanguageString(R.string.Usuario));
        sampleTicket.GetCabecera().setUsuarioCobro("1");
        sampleTicket.GetCabecera().setUsuarioCobro_Nombre(cCommon.getLanguageString(R.string.Usuario));
        sampleTicket.GetCabecera().setPuesto("01");
        sampleTicket.GetCabecera().setPuesto_Nombre("PT0001");
        sampleTicket.GetCabecera().setZona("1");

        // The two sample lines differ only in code and name. Each has 12 units at 112.30 with a
        // 10% discount, 16% IVA and no surcharge, plus one tax entry whose IVA percentage is 0.
        sdTicketLine dt = sampleTicket.AddLineaTicket();
        dt.setCodigoArticulo("1000");
        dt.setCodigoImpuesto("1");
        dt.setEstado("A");
        dt.setFechaCreacion(cCommon.getStringFromDate(new Date()));
        dt.setImporteArticulo(112.30);
        dt.setNombreArticulo("Item #1");
        dt.setPorcentajeDescuento(10.0);
        dt.setPorcentajeIva(16.0);
        dt.setPorcentajeRecargo(0.0);
        dt.setTarifa("1");
        dt.setUnidades(12.0);
        dt.setUsuarioCreacion("Usuario");
        dt.AddImpuestoLinea().setPorcentajeIVA(0.00);

        sdTicketLine dt2 = sampleTicket.AddLineaTicket();
        dt2.setCodigoArticulo("1001");
        dt2.setCodigoImpuesto("1");
        dt2.setEstado("A");
        dt2.setFechaCreacion(cCommon.getStringFromDate(new Date()));
        dt2.setImporteArticulo(112.30);
        dt2.setNombreArticulo("Item #2");
        dt2.setPorcentajeDescuento(10.0);
        dt2.setPorcentajeIva(16.0);
        dt2.setPorcentajeRecargo(0.0);
        dt2.setTarifa("1");
        dt2.setUnidades(12.0);
        dt2.setUsuarioCreacion("Usuario");
        dt2.AddImpuestoLinea().setPorcentajeIVA(0.00);

        // One ticket-level discount of 10 at 10 percent, labelled with the translated Dto_ string
        // followed by " 10%".
        sdTicketDto td = sampleTicket.AddLineaDto();
        td.setDescuento("1");
        td.setTipo("1");
        td.setDescuento_Importe(10.0);
        td.setDescuento_Nombre(cCommon.getLanguageString(R.string.Dto_) + " 10%");
        td.setDescuento_Percent(10.0);

        // The listeners are attached only after sampleTicket and the preview exist, so every later
        // column change finds both in place.
        this.getDataSourceById("main").addOnColumnChange(COLUMNCHANGE);
        this.getDataSourceById("main").getCursor().addOnColumnChange(COLUMNCHANGE1);

        // Draws the preview once by hand, because no column has changed yet.
        COLUMNCHANGE1.onColumnChange(this.getDataSourceById("main").getCursor(),null);

        // Clears the static logo state held by TemplateManager and by both driver classes, so the
        // next print does not start with a previously loaded logo.
        TemplateManager.isLogoLoaded = false;
        cDriverCITAQV1.mBitmap = null;
        cDriverGraphicCITAQV1.mBitmap = null;

        // Enables the free-header memo only when the switch holds "S"; with the field default "N"
        // it starts disabled. A null memo reference is skipped.
        if (pBasics.isEquals("S",(String)getDataViewById("main").EditorCollectionFindByName("Sw_UsaCabeceraLibre").GetCurrentValue())) {
            fpGatewayEditMemo memox = (fpGatewayEditMemo)getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").getComponentReference();
            if (memox != null)
                memox.setEnabled(true);
        } else {
            fpGatewayEditMemo memox = (fpGatewayEditMemo)getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").getComponentReference();
            if (memox != null)
                memox.setEnabled(false);
        }

    }

    /**
     * Handles toolbar actions. Every Custom action returns true, but only code "Imprimir" does any
     * work; every other action kind returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {

            switch (action.getToolBarAction()) {
                case Custom:
                    // Test print: pushes the logo, resets the printer and logo state, then asks
                    // for the printer status. Nothing is printed unless the status comes back Ok.
                    if (pBasics.isEquals("Imprimir",action.getCode())) {
                        SetLogoOnPrinter();
                        cTicket.setPrinterInitialized(false);
                        // Also clears cProduction's printer logos and the bitmap held by the first
                        // driver class before the status check.
                        cProduction.clearPrintersLogo();

                        cDriverCITAQV1.mBitmap = null;

                        // The printer is loaded again on every print request.
                        fpDevicePrinter device = dDevices.loadDevicePrinter();
                        fpDevicePrinterStatus.PrinterStatusListener myPrinterStatusListener = new fpDevicePrinterStatus.PrinterStatusListener() {
                            @Override
                            public void onResult(fpDevicePrinterStatus.Status resultado) {

                                // With the printer ready, the on-screen record is first written to
                                // t0_Empresa in the same delete-then-insert way as canClose. The
                                // sample ticket is then printed in the stored format, or in format
                                // 1 when none is stored. For example, a stored "5" prints with
                                // format 5; the stored value must parse as an integer.
                                if (resultado ==  fpDevicePrinterStatus.Status.Ok)
                                {

                                    ContentValues registroActual = getValuesSnapshot("main");
                                    fpGenericDataSource dataSource = getDataSourceById("main");

                                    dataSource.delete("t0_Empresa","",null);
                                    dataSource.insert("t0_Empresa",registroActual);

                                    cTicket.setPrinterInitialized(false);
                                    try {

                                        String formato = fpConfigData.getConfig("CLNT","FORMATO");
                                        if (pBasics.isNotNullAndEmpty(formato)) {
                                            TicketDemo.PrintTicket(sampleTicket, Integer.valueOf(formato), true, false);
                                        } else {
                                            TicketDemo.PrintTicket(sampleTicket, 1, true, false);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }


                                }
                            }
                        };

                        // The result arrives through myPrinterStatusListener.onResult.
                        fpDevicePrinterStatus.getPrinterStatusAndQuestion(device,myPrinterStatusListener,context);

                        // Runs as soon as getPrinterStatusAndQuestion returns, which may be before
                        // onResult has been called.
                        cTicket.setPrinterInitialized(false);
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    public void createDataConnection() {
        // The only data source, "main", reads every column of t0_Empresa; canClose and the print
        // action write the whole row back.
        addQuery("main", "SELECT * FROM t0_Empresa","main");
    }

    /**
     * Declares the fields of main, then the editors and the format grid. Several field flags
     * depend on region. The first boolean after the domain is false for NombreComercial only in
     * Venezuela, true for NombreFiscal only in Peru and Venezuela, and true for NIF only in
     * Belgium and Peru.
     */
    @Override
    public void createFields() {
        if (cCommon.IsRegionVenezuela()) {
            this.addField("main", "NombreComercial", "DM_NOMBRE_60", false, false);
        } else {
            this.addField("main", "NombreComercial", "DM_NOMBRE_60", true, false);
        }

        if (cCommon.IsRegionPeru() || cCommon.IsRegionVenezuela()) {
            this.addField("main", "NombreFiscal", "DM_NOMBRE_60", true, false,"");
        } else {
            this.addField("main", "NombreFiscal", "DM_NOMBRE_60", false, false,"");
        }
        if (cCommon.IsRegionBelgica() || cCommon.IsRegionPeru()) {
            this.addField("main", "NIF", "DM_NOMBRE_20", true, false,"");
        } else {
            this.addField("main", "NIF", "DM_NOMBRE_20", false, false,"");
        }
        this.addField("main", "Direccion", "DM_NOMBRE_60", true, false);    //Direccion
        this.addField("main", "Poblacion", "DM_NOMBRE_60", true, false);    //Poblacion
        this.addField("main", "CPostal", "DM_NOMBRE_10", true, false);  //CPostal
        this.addField("main", "Provincia", "DM_NOMBRE_30", true, false);//Provincia
        this.addField("main", "Telefono", "DM_NOMBRE_30", true, false); //Telefono
        this.addField("main", "Fax", "DM_NOMBRE_30", false, false,"");  //Fax
        // Field defaults: Imagen is "empty.png", PIE1 is "Gracias por su Compra" and
        // UsaCabeceraLibre is "N". That last default keeps the free-header memo disabled until the
        // switch is set to "S".
        this.addField("main", "Imagen", "DM_IMAGEN", false, false,"empty.png");   //Imagen
        this.addField("main", "PIE1", "DM_NOMBRE_40", false, false,"Gracias por su Compra"); //PIE
        this.addField("main", "PIE2", "DM_NOMBRE_40", false, false);
        this.addField("main", "PIE3", "DM_NOMBRE_40", false, false);
        this.addField("main", "UsaCabeceraLibre", "DM_USACABECERALIBRE", true, false,"N");
        this.addField("main", "CabeceraLibre", "DM_MEMO", false, false);
        this.addField("main", "PieLibre", "DM_MEMO", false, false);
        this.addField("main", "Email", "DM_NOMBRE_60", false, false);
        this.addField("main", "Urbanizacion", "DM_NOMBRE_60", false, false);
        this.addField("main", "Distrito", "DM_NOMBRE_60", false, false);
        // For IdLocal, the second boolean is true only outside Peru and Costa Rica, and only when
        // cTicket.AreAnyTicket() reports that tickets exist. In Peru and Costa Rica it is always
        // false.
        if (cCommon.IsRegionPeru() || cCommon.IsRegionCostaRica())
            this.addField("main", "IdLocal", "DM_NOMBRE_60", false, false);
        else {
            if (cTicket.AreAnyTicket()) {
                this.addField("main", "IdLocal", "DM_NOMBRE_60", false, true);
            } else {
                this.addField("main", "IdLocal", "DM_NOMBRE_60", false, false);
            }
        }

        // Landscape registers and other layouts place the format grid with different size
        // arguments. Only non-landscape layouts add an Img_Dummy positioner after it.
        if (pBasics.isLandscapeCashRegister()) {
            this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Formatos",null, 50, 130, 300, -1, null, null, true,"",1);
        } else {
            this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Formatos",null, 50, 130, -1, -2, null, null, true,"",1);
            this.addEditor("main", pEnum.EditorKindEnum.Posicionator, "Img_Dummy",null, 50, 131, 1, 1, "", null, true,"",1);
        }
        fpEditor tGrid = this.getDataViewById("main").EditorCollectionFindByName("Grv_Formatos");
        // Choosing a format runs CVAL, which stores the format and redraws the preview.
        tGrid.addOnCurrentValueChangedListener(this.CVAL);

        tGrid.setGridAutoEdit(false);

        // Fills buttons here; the grid receives the list only in viewInitialized.
        this.fillFormats();

        tGrid.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        tGrid.setGridItemsType("Button");
        tGrid.setGridCellsCanDecreaseSize(true);
        tGrid.setGridCellsCanIncreaseSize(true);
        // Three columns by two rows gives six cells, one for each of the six format buttons.
        tGrid.setGridCols(3);
        if (pBasics.isLandscapeCashRegister()) {
            GridLayoutSetter.setGridSeparators(tGrid,2,5,5);
        }
        tGrid.setGridColsLow(3);
        tGrid.setGridRows(2);
        tGrid.setGridItemsWidth(100.0);
        tGrid.setGridItemsHeight(80.0);
        tGrid.setGridElementHeight(60.0f);
        tGrid.setGridViewKind(pEnum.GridViewKind.Buttons);
        tGrid.setFieldOrder(null);
        tGrid.setFieldText(null);
        // Button images are scaled by 0.4 only on non-kiosk devices where isPlus8Inch holds.
        if (!psCommon.currentPragma.isKiosk && pBasics.isPlus8Inch())
            tGrid.setGridItemsImageScale((double) 0.4f);

        // Size passed to most edit editors: -1 by default, 300 on landscape registers, and 350 on
        // other devices where isPlus6Inch holds. The landscape check comes first, so a large
        // landscape register still gets 300.
        int anchoEditores = -1;
        if (pBasics.isLandscapeCashRegister())
            anchoEditores = 300;
        else if (pBasics.isPlus6Inch())
            anchoEditores = 350;

        // Both branches create the same editors with different layout numbers. Each branch must
        // create every editor looked up later in this method, because those lookups assume the
        // editors exist.
        if (pBasics.isLandscapeCashRegister()) {
            this.addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen",null, 430, 130, 155, 155, cCommon.getLanguageString(R.string.Logotipo), getDataSourceById("main").fieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);

            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NombreComercial",null, 50, 195, anchoEditores, 65, cCommon.getLanguageString(R.string.Nombre_comercial_de_la_empresa), getDataSourceById("main").fieldCollectionFindByName("NombreComercial"), "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NombreFiscal",null, 51, 195, anchoEditores, 65, cCommon.getLanguageString(R.string.Nombre_fiscal_de_la_empresa), getDataSourceById("main").fieldCollectionFindByName("NombreFiscal"), "DM_NOMBRE_60", 0);

            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion",null, 50, 315, anchoEditores, 65, cCommon.getLanguageString(R.string.Direccion), getDataSourceById("main").fieldCollectionFindByName("Direccion"), "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion",null, 51, 315, anchoEditores, 65, cCommon.getLanguageString(R.string.Poblacion), getDataSourceById("main").fieldCollectionFindByName("Poblacion"), "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia",null, 50, 400, 300, 65, cCommon.getLanguageString(R.string.Provincia), getDataSourceById("main").fieldCollectionFindByName("Provincia"), "DM_NOMBRE_30", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Postal",null, 51, 400, 200, 65, cCommon.getLanguageString(R.string.Cod_Postal), getDataSourceById("main").fieldCollectionFindByName("CPostal"), "DM_NOMBRE_10", 0);
            // The Urbanizacion and Distrito editors exist only in Peru, which is why the read-only
            // block below checks the same region.
            if (cCommon.IsRegionPeru()) {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Urbanizacion",null, 50, 401, 300, 65, cCommon.getLanguageString(R.string.Urbanizacion), getDataSourceById("main").fieldCollectionFindByName("Urbanizacion"), "DM_NOMBRE_30", 0);	
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Distrito",null, 51, 401, 200, 65, cCommon.getLanguageString(R.string.Distrito), getDataSourceById("main").fieldCollectionFindByName("Distrito"), "DM_NOMBRE_10", 0);
            }

            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono",null, 50, 405, 170, 65, cCommon.getLanguageString(R.string.Telefono), getDataSourceById("main").fieldCollectionFindByName("Telefono"), "DM_NOMBRE_30", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fax",null, 51, 405, 170, 65, cCommon.getLanguageString(R.string.Fax), getDataSourceById("main").fieldCollectionFindByName("Fax"), "DM_NOMBRE_30", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Email",null, 52, 405, 340, 65, cCommon.getLanguageString(R.string.EMAIL), getDataSourceById("main").fieldCollectionFindByName("Email"), "DM_NOMBRE_40", 0);

            // The NIF editor is created only when region config NIF is true. The read-only block
            // repeats this check, so the two checks must stay in step.
            if (fpRegionData.getConfigBoolean("NIF")) {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NIF",null, 50, 555, 200, 65, cCommon.getLanguageString(R.string.NIF), getDataSourceById("main").fieldCollectionFindByName("NIF"), "DM_NOMBRE_20", 0);
            }

            // Every region gets Ed_IDLOCAL, with a maximum length of 4 in Peru, 3 in Costa Rica
            // and 10 elsewhere. canClose also requires letters and digits only.
            if (cCommon.IsRegionPeru()) {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_IDLOCAL",null, 51, 555, 200, 65, cCommon.getLanguageString(R.string.IDLOCAL), getDataSourceById("main").fieldCollectionFindByName("IdLocal"), "DM_NOMBRE_20", 0);
                fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_IDLOCAL");
                editor.setTextMaxLength(4);
            } else if (cCommon.IsRegionCostaRica()) {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_IDLOCAL",null, 51, 555, 200, 65, cCommon.getLanguageString(R.string.IDLOCAL), getDataSourceById("main").fieldCollectionFindByName("IdLocal"), "DM_NOMBRE_20", 0);
                fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_IDLOCAL");
                editor.setTextMaxLength(3);
            } else {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_IDLOCAL",null, 51, 555, 200, 65, cCommon.getLanguageString(R.string.IDLOCAL), getDataSourceById("main").fieldCollectionFindByName("IdLocal"), "DM_NOMBRE_20", 0);
                fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_IDLOCAL");
                editor.setTextMaxLength(10);
            }

            // A switch plus two memos for free header and footer text. The switch value decides
            // whether Ed_CabeceraLibre is enabled.
            this.addEditor("main", pEnum.EditorKindEnum.Switch, "Sw_UsaCabeceraLibre",null, 10, 600, -2, 65, cCommon.getLanguageString("Cabecera libre"), getDataSourceById("main").fieldCollectionFindByName("UsaCabeceraLibre"), "DM_USACABECERALIBRE", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre",null, 10, 650, 300, 120, cCommon.getLanguageString("Cabecera libre"), getDataSourceById("main").fieldCollectionFindByName("CabeceraLibre"), "DM_MEMO", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre",null, 11, 650, 300, 120, cCommon.getLanguageString("Pie libre"), getDataSourceById("main").fieldCollectionFindByName("PieLibre"), "DM_MEMO", 0);
        } else {
            this.addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen",null, 430, 130, 155, 155, cCommon.getLanguageString(R.string.Logotipo), getDataSourceById("main").fieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
            if (pBasics.isPlus6Inch()) {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NombreComercial",null, 50, 195, anchoEditores, 65, cCommon.getLanguageString(R.string.Nombre_comercial_de_la_empresa), getDataSourceById("main").fieldCollectionFindByName("NombreComercial"), "DM_NOMBRE_60", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NombreFiscal",null, 50, 195, anchoEditores, 65, cCommon.getLanguageString(R.string.Nombre_fiscal_de_la_empresa), getDataSourceById("main").fieldCollectionFindByName("NombreFiscal"), "DM_NOMBRE_60", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion",null, 50, 315, anchoEditores, 65, cCommon.getLanguageString(R.string.Direccion), getDataSourceById("main").fieldCollectionFindByName("Direccion"), "DM_NOMBRE_60", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion",null, 50, 315, anchoEditores, 65, cCommon.getLanguageString(R.string.Poblacion), getDataSourceById("main").fieldCollectionFindByName("Poblacion"), "DM_NOMBRE_60", 0);	
            } else {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NombreComercial",null, 50, 195, anchoEditores, 65, cCommon.getLanguageString(R.string.Nombre_comercial_de_la_empresa), getDataSourceById("main").fieldCollectionFindByName("NombreComercial"), "DM_NOMBRE_60", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NombreFiscal",null, 50, 196, anchoEditores, 65, cCommon.getLanguageString(R.string.Nombre_fiscal_de_la_empresa), getDataSourceById("main").fieldCollectionFindByName("NombreFiscal"), "DM_NOMBRE_60", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion",null, 50, 315, anchoEditores, 65, cCommon.getLanguageString(R.string.Direccion), getDataSourceById("main").fieldCollectionFindByName("Direccion"), "DM_NOMBRE_60", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion",null, 50, 316, anchoEditores, 65, cCommon.getLanguageString(R.string.Poblacion), getDataSourceById("main").fieldCollectionFindByName("Poblacion"), "DM_NOMBRE_60", 0);	
            }
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia",null, 50, 400, 300, 65, cCommon.getLanguageString(R.string.Provincia), getDataSourceById("main").fieldCollectionFindByName("Provincia"), "DM_NOMBRE_30", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Postal",null, 50, 400, 200, 65, cCommon.getLanguageString(R.string.Cod_Postal), getDataSourceById("main").fieldCollectionFindByName("CPostal"), "DM_NOMBRE_10", 0);	

            // Same Peru-only pair as in the landscape branch, kept in step with the read-only
            // block below.
            if (cCommon.IsRegionPeru()) {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Urbanizacion",null, 50, 401, 300, 65, cCommon.getLanguageString(R.string.Urbanizacion), getDataSourceById("main").fieldCollectionFindByName("Urbanizacion"), "DM_NOMBRE_30", 0);	
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Distrito",null, 50, 401, 200, 65, cCommon.getLanguageString(R.string.Distrito), getDataSourceById("main").fieldCollectionFindByName("Distrito"), "DM_NOMBRE_10", 0);	
            }

            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono",null, 50, 405, 170, 65, cCommon.getLanguageString(R.string.Telefono), getDataSourceById("main").fieldCollectionFindByName("Telefono"), "DM_NOMBRE_30", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fax",null, 51, 405, 170, 65, cCommon.getLanguageString(R.string.Fax), getDataSourceById("main").fieldCollectionFindByName("Fax"), "DM_NOMBRE_30", 0);	
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Email",null, 52, 405, 340, 65, cCommon.getLanguageString(R.string.EMAIL), getDataSourceById("main").fieldCollectionFindByName("Email"), "DM_NOMBRE_40", 0);

            if (fpRegionData.getConfigBoolean("NIF")) {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NIF",null, 50, 555, 200, 65, cCommon.getLanguageString(R.string.NIF), getDataSourceById("main").fieldCollectionFindByName("NIF"), "DM_NOMBRE_20", 0);
            }

            if (cCommon.IsRegionPeru()) {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_IDLOCAL",null, 51, 555, 200, 65, cCommon.getLanguageString(R.string.IDLOCAL), getDataSourceById("main").fieldCollectionFindByName("IdLocal"), "DM_NOMBRE_20", 0);
                fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_IDLOCAL");
                editor.setTextMaxLength(4);
            } else if (cCommon.IsRegionCostaRica()) {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_IDLOCAL",null, 51, 555, 200, 65, cCommon.getLanguageString(R.string.IDLOCAL), getDataSourceById("main").fieldCollectionFindByName("IdLocal"), "DM_NOMBRE_20", 0);
                fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_IDLOCAL");
                editor.setTextMaxLength(3);
            } else {
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_IDLOCAL",null, 51, 555, 200, 65, cCommon.getLanguageString(R.string.IDLOCAL), getDataSourceById("main").fieldCollectionFindByName("IdLocal"), "DM_NOMBRE_20", 0);
                fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed_IDLOCAL");
                editor.setTextMaxLength(10);
            }

            this.addEditor("main", pEnum.EditorKindEnum.Switch, "Sw_UsaCabeceraLibre",null, 10, 600, -2, 65, cCommon.getLanguageString("Cabecera libre"), getDataSourceById("main").fieldCollectionFindByName("UsaCabeceraLibre"), "DM_USACABECERALIBRE", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre",null, 10, 650, 300, 120, cCommon.getLanguageString("Cabecera libre"), getDataSourceById("main").fieldCollectionFindByName("CabeceraLibre"), "DM_MEMO", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre",null, 11, 650, 300, 120, cCommon.getLanguageString("Pie libre"), getDataSourceById("main").fieldCollectionFindByName("PieLibre"), "DM_MEMO", 0);
        }

        // The logo editor uses the BW image size. When the configured printer reports a command
        // length of "57", the image width is also capped at 500; with no printer loaded, the cap
        // is skipped.
        getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setImageSize(pEnum.imageSize.BW);
        fpDevicePrinter printer = dDevices.loadDevicePrinter();
        if (printer != null) {
            if ("57".equals(printer.Get_Command_Length())) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setMaxImageWidth(500);
            }
        }



        // Keeps the free-header memo's enabled state in step with the switch on every click, using
        // the same "S" test as viewInitialized.
        getDataViewById("main").EditorCollectionFindByName("Sw_UsaCabeceraLibre").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object source, fpEditor defDataEditor) {
                if (pBasics.isEquals("S",(String) getDataViewById("main").EditorCollectionFindByName("Sw_UsaCabeceraLibre").GetCurrentValue())) {
                    fpGatewayEditMemo memox = (fpGatewayEditMemo)getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").getComponentReference();
                    if (memox != null)
                        memox.setEnabled(true);
                } else {
                    fpGatewayEditMemo memox = (fpGatewayEditMemo)getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").getComponentReference();
                    if (memox != null)
                        memox.setEnabled(false);
                }
            }
        });

        // For cloud-managed installations, every data editor becomes read-only. The region and NIF
        // checks here match those used when the editors were created, so each lookup names an
        // editor that was actually added.
        if (cCore.INSTANCE.isCloudManaged()) {
            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_NombreComercial").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_NombreFiscal").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_Direccion").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_Poblacion").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_Provincia").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_Postal").setEditorReadOnly(true);
            if (cCommon.IsRegionPeru()) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Urbanizacion").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Distrito").setEditorReadOnly(true);
            }
            getDataViewById("main").EditorCollectionFindByName("Ed_Telefono").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_Fax").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_Email").setEditorReadOnly(true);

            if (fpRegionData.getConfigBoolean("NIF")) {
                getDataViewById("main").EditorCollectionFindByName("Ed_NIF").setEditorReadOnly(true);
            }

            getDataViewById("main").EditorCollectionFindByName("Ed_IDLOCAL").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Sw_UsaCabeceraLibre").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_PieLibre").setEditorReadOnly(true);
        }
    }

    @Override
    public void createActions() {
        // The floating Imprimir action is created only outside Venezuela; createToolBar looks it
        // up under the same condition.
        if (!cCommon.IsRegionVenezuela()) {
            this.addAction("main", 0, "Imprimir", "Imprimir", pEnum.ToolBarAction.Custom, "main", "fabprint").setIsFloating(true);
        }
    }

    @Override
    public void createToolBar() {
        if (!cCommon.IsRegionVenezuela()) {
            // This lookup by name depends on createActions having added Imprimir under the same
            // region check.
            this.toolBarAddAction("main", this.getDataActionById("main").actionCollectionFindByName("Imprimir"));
        }


    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createFilterBar() {

    }



    /**
     * Notified once the confirmation dialog from canClose has been answered. It may be null, in
     * which case nothing happens after the dialog.
     */
    public OnCloseActions onCloseActions;

    public void setOnCloseActions(OnCloseActions value) {
        onCloseActions = value;
    }

    /**
     * Callback for the owner of this form. canClose returns false while the confirmation dialog is
     * open, so the real close must follow the dialog's answer.
     */
    public interface OnCloseActions {
        public void onClose();
    }

}
