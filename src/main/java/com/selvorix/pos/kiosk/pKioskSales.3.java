package com.selvorix.pos.kiosk;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.viewlib.CustomViewEngine;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.structs.ZData;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.kiosk.cKioskProducts;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.sales.SalesPermissionHelper;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSalesSecureExit;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class pKioskSales extends cGenericActivity {

    public static Integer sessionCounter = 0;
    public static final Object busyLock = new Object();
    public Context context;
    public Integer registerId;
    public String caja;
    public cTicketView ticketView;
    public cKioskProducts kioskProducts;
    public LinearLayout mainPanel;
    protected Intent callingIntent;
    public sdTicket ticket;
    protected boolean SAVED = false;

    public int language;

    public String extraText;

    public inoutBusy busyDialog = null;

    public fpDeviceScanner scanner;
    public fpDeviceMagnetic magneticReader;
    public boolean closing = false;
    public boolean busyFlag = false;

    public boolean AreLinesEntered(sdTicket ticket) {
        boolean result = false;

        if (ticket != null) {
            if (ticket.GetLineasTicket() != null) {
                if (ticket.GetLineasTicket().size() > 0) result = true;
            }
        }
        return result;
    }

    public void CerrarPantalla(String LastAction) {

        // With the Belgian fiscal engine, closing waits until the fiscal device has been checked
        // online; the listener decides whether CerrarPantalla_Internal runs, so nothing else
        // happens here on that path.
        if (cTicket.getFiscalEngineInternal()== cCore.FISCAL_ENGINES.Belgium) {
            FiscalizeStatusListener oFiscalize = new FiscalizeStatusListener(this,LastAction);
            cPrintParser.IsFiscalDeviceOnline(oFiscalize);
            return;
        }

        CerrarPantalla_Internal(LastAction);
    }

    public void CerrarPantalla_Internal(String LastAction) {

        // SAVED is set before any branch, so it stays true even when fiscalization fails and the
        // screen stays open.
        SAVED = true;

        // busyDialog is guarded by busyLock because the barcode handler can create it from a
        // posted runnable while this method tears it down.
        synchronized(busyLock) {
            inoutBusy.destroy(busyDialog);
            busyDialog = null;
        }

        // Without a ticket view nothing is saved or unlocked; only the closing flag is reset so
        // another close can be attempted.
        if (this.ticketView != null) {
            if (cTicket.getFiscalEngineInternal()== cCore.FISCAL_ENGINES.Belgium) {
                if (this.ticket != null) {
                    try {
                        // A negative ticket amount is fiscalized as a proforma refund, anything
                        // zero or above as a proforma sale.
                        cPrintParser.FiscalKindEnum mode = cPrintParser.FiscalKindEnum.ProformaSale;
                        if (this.ticket.GetCabecera().getImporte() < 0)
                            mode = cPrintParser.FiscalKindEnum.ProformaRefund;
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
                        this.ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
                        // The fiscal number reuses the ticket number, and the payment date, user
                        // and user name are stamped now, before the ticket goes to the fiscal
                        // device.
                        this.ticket.GetCabecera().setNumfiscal(this.ticket.GetCabecera().getNumticket());
                        this.ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                        this.ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
                        this.ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));

                        FiscalizeListener oF = new FiscalizeListener(this,LastAction);
                        // FiscalizeListener owns the rest of the close on this path; the return
                        // below skips the normal save and finish.
                        cPrintParser.FiscalizeTicket(this.ticket, mode, oF);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On an I/O failure the closing flag is cleared so the user can retry, and
                        // the activity stays open.
                        closing = false;
                        return;
                    }
                    return;
                }
            }

            callingIntent = new Intent();

            if (this.ticket != null) {
                // The result intent and finish() only happen after the save completes, so the
                // caller never sees a ticket that has not been saved and unlocked.
                this.ticketView.SaveTicketAndUnLock(new cTicketView.ISaveTicketListener() {
                    @Override
                    public void OnComplete() {
                        psCommon.INSTANCE.isExtendedLog();
                        // CAJA and CODIGO are read from the ticket field before it is nulled a few
                        // lines below; any failure reading them is swallowed and the intent goes
                        // back without them.
                        if (pKioskSales.getTicket(pKioskSales.this) != null) {
                            try {
                                callingIntent.putExtra("CAJA", ticket.GetCabecera().getCaja());
                                callingIntent.putExtra("CODIGO", ticket.GetCabecera().getNumticket());
                            } catch (Exception err) {
                            }
                        }
                        callingIntent.putExtra("LASTACTION", LastAction);

                        // Views are closed and destroyed before the result is set, so no view
                        // outlives the activity.
                        ticket = null;
                        if (ticketView != null) {
                            ticketView.CloseView();
                            ticketView.Destroy();
                        }
                        ticketView = null;
                        if (kioskProducts != null) {
                            kioskProducts.CloseView();
                            kioskProducts.Destroy();
                        }
                        kioskProducts = null;

                        setResult(1, callingIntent);

                        finish();

                        closing = false;
                    }
                });

            } else {
                // With no ticket object but a valid register id (above -1), the stored ticket must
                // still be unlocked in the database; UnlockCompletionListener then finishes the
                // close asynchronously.
                if (registerId > -1) {

                    cDBTicket.cCommUnlockTicket tsk = new cDBTicket.cCommUnlockTicket();
                    cDBTicket.cCommUnlockTicketData data = new cDBTicket.cCommUnlockTicketData();
                    data.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    data.CAJA = this.caja;
                    data.CODIGO = this.registerId;

                    tsk.SetOncCommCompleted(new UnlockCompletionListener(this, LastAction));

                    tsk.execute(data);
                    return;
                } else {
                    // With no ticket and no register, an empty box and code 0 are returned so the
                    // caller can tell that no ticket was produced.
                    callingIntent.putExtra("CAJA", "");
                    callingIntent.putExtra("CODIGO", 0);
                    callingIntent.putExtra("LASTACTION", LastAction);
                }

                this.ticket = null;
                if (ticketView != null) {
                    ticketView.CloseView();
                    ticketView.Destroy();
                }
                ticketView = null;
                if (kioskProducts != null) {
                    kioskProducts.CloseView();
                    kioskProducts.Destroy();
                }
                kioskProducts = null;

                setResult(1, callingIntent);

                finish();

                closing = false;
            }
        } else {
            closing = false;
        }
    }

    /**
     * Scans are only handled while busyFlag is true; a scan that starts a new ticket sets it to
     * false until the flag is raised again elsewhere, which drops any further scans meanwhile.
     */
    public void ExternalBarcodeReaded(final String barcode) {
        if (busyFlag) {
            mainPanel.post(new Runnable() {
                @Override
                public void run() {

                    // Lookup order: customer card first, then a weighed/priced barcode, then a
                    // plain product barcode. A code that matches a customer card never reaches the
                    // product lookup.
                    ContentValues cli = cTicket.GetClienteByTarjeta(barcode);
                    if (cli != null) {
                        pKioskSales.getTicketView(pKioskSales.this).setCliente(cli);
                        return;
                    }

                    cTicket.CBARPORPESOINFO cbi = cTicket.descomponeCodigoBarras(barcode);
                    if (cbi.isValid) {
                        Double qtty = cbi.unidades;
                        // A weighed-barcode read with no unit count adds one unit.
                        if (qtty == null) qtty = 1.0;
                        try {
                            ContentValues art = cTicket.GetArticuloByCodigo(cbi.codigo);
                            if (art != null) {
                                // When no ticket exists yet, adding this line creates one;
                                // scanning is blocked and a busy dialog is shown while that
                                // happens. The dialog is only created if none is already showing.
                                if (pKioskSales.getTicket(pKioskSales.this) == null) {
                                    busyFlag = false;
                                    synchronized (busyLock) {
                                        if (busyDialog == null) {
                                            busyDialog = inoutBusy.show(pKioskSales.this, true);
                                        }
                                    }
                                }
                                showCodabarReading(art.getAsString("Codigo"), translateLabel(art.getAsString("Codigo"), art.getAsString("Nombre")));
                                // The price from the barcode, when present, overrides the
                                // product's own price; otherwise null lets the product price
                                // apply.
                                if (cbi.precio == null)
                                    ticketView.AddProductoGeneric(cbi.codigo, qtty, null, null, null, cPersistProducts.generateProduct(cbi.codigo, language), "", null);
                                else
                                    ticketView.AddProductoGeneric(cbi.codigo, qtty, null, null, cbi.precio, cPersistProducts.generateProduct(cbi.codigo, language), "", null);
                                return;
                            }
                        } catch (Exception err) {
                        }
                        // A valid weighed barcode whose product code is not found, or whose lookup
                        // throws, shows "product not found" and re-enables scanning.
                        pMessage.ShowMessage(getActivityContext(pKioskSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pEnum.MessageKind.Alert);
                        busyFlag = true;
                        return;
                    }

                    ContentValues art = cTicket.GetArticuloByCodigoBarras(barcode);
                    if (art != null) {
                        showCodabarReading(art.getAsString("Codigo"), buildRateCode(pKioskSales.this, art.getAsString("Codigo"), art.getAsString("Nombre")));
                        addProduct(art.getAsString("Codigo"), cPersistProducts.generateProduct(art.getAsString("Codigo"), language));
                    } else {
                        pMessage.ShowMessage(getActivityContext(pKioskSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pEnum.MessageKind.Alert);
                    }
                }
            });
        }
    }

    /**
     * Closes without saving or unlocking and reports LASTACTION "LOCK" with the current box and
     * register, so the ticket is left locked for the caller. The ticket view is only dropped here,
     * not closed or destroyed.
     */
    public void ForceCerrarPantalla() {

        synchronized(busyLock) {
            inoutBusy.destroy(busyDialog);
            busyDialog = null;
        }

        callingIntent = new Intent();

        callingIntent.putExtra("CAJA",this.caja);
        callingIntent.putExtra("CODIGO",this.registerId);
        callingIntent.putExtra("LASTACTION", "LOCK");

        this.ticketView = null;
        if (kioskProducts != null) {
            kioskProducts.CloseView();
            kioskProducts.Destroy();
        }
        kioskProducts = null;
        setResult(1,callingIntent);


        closing = false;

        finish();

    }

    @Override
    public int GetIdiomaForActivity() {
        return cCommon.GetKioskIdioma();
    }

    /**
     * Exit needs the password. With no ticket, or with a ticket that has lines, the normal close
     * runs with action "P". An empty ticket is deleted instead and reported as "D".
     */
    public void DoActionExitWithPWD() {

        final cSalesSecureExit secureExit = new cSalesSecureExit(context,context,true);
        secureExit.NombreActual = "";
        secureExit.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
        secureExit.setCardKind(pEnum.CardKind.Unbound);
        secureExit.setCardParent(context);
        secureExit.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int index, ArrayList<String> sValues) {
                // Index 0 means a value was entered; any other button, or a wrong password, only
                // clears the closing flag.
                if (index == 0) {
                    // Ha introducido valor
                    if (pBasics.isEquals(secureExit.GetCurrentValue(),"EXIT_PASSWORD_PLACEHOLDER")) {
                        if (pKioskSales.getTicket(pKioskSales.this) != null) {
                            if (ticket.GetLineasTicket().size() == 0) {
                                // Always true here because getTicket was checked above, so the
                                // else branch below is never reached from this path.
                                if (ticket != null) {

                                    cDBTicket.cCommDeleteTicket task = new cDBTicket.cCommDeleteTicket();
                                    cDBTicket.cCommDeleteTicketData rData = new cDBTicket.cCommDeleteTicketData();
                                    rData.TRAINING= cMainObject.INSTANCE.getTRAINING();
                                    rData.CAJA= ticket.GetCabecera().getCaja();
                                    rData.CODIGO= ticket.GetCabecera().getNumticket();
                                    rData.USUARIO= cMainObject.INSTANCE.getUSUARIO();
                                    // ONLYOWNER limits the delete to the ticket's owner unless the
                                    // user may override ticket locks.
                                    rData.ONLYOWNER= SalesPermissionHelper.isOnlyOwner(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, cTicket.getzTicket());
                                    cDBTicket.OncCommCompleted end = new cDBTicket.OncCommCompleted() {
                                        @Override
                                        public void onCompleted(syTickets.syResult result, sdTicket dTicket) {
                                            final syTickets.syResult _result = result;
                                            final sdTicket _dTicket = dTicket;
                                            // The delete completes off the UI thread, so the
                                            // result handling is posted to the main looper before
                                            // touching views or finishing.
                                            Handler refresh = new Handler(Looper.getMainLooper());
                                            refresh.post(new Runnable() {
                                                public void run()
                                                {
                                                    // If the delete fails, the activity stays open with
                                                    // an error and closing is cleared so the user can
                                                    // try again.
                                                    if (_result!= syTickets.syResult.syOK) {
                                                        setClosing(pKioskSales.this,false);
                                                        pMessage.ShowMessage(pKioskSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                                        return;
                                                    }

                                                    callingIntent = new Intent();

                                                    callingIntent.putExtra("CAJA","");
                                                    callingIntent.putExtra("CODIGO",0);
                                                    callingIntent.putExtra("LASTACTION", "D");

                                                    ticket = null;
                                                    if (ticketView != null) {
                                                        ticketView.CloseView();
                                                        ticketView.Destroy();
                                                    }
                                                    ticketView = null;
                                                    setResult(1,callingIntent);
                                                    finish();

                                                    closing = false;


                                                }
                                            });

                                        }
                                    };
                                    task.SetOncCommCompleted(end);
                                    task.execute(rData);
                                } else {
                                    callingIntent = new Intent();

                                    callingIntent.putExtra("CAJA", "");
                                    callingIntent.putExtra("CODIGO", 0);
                                    callingIntent.putExtra("LASTACTION", "D");

                                    ticket = null;
                                    if (ticketView != null) {
                                        ticketView.CloseView();
                                        ticketView.Destroy();
                                    }
                                    ticketView = null;
                                    setResult(1, callingIntent);
                                    finish();

                                    closing = false;
                                }
                            } else {
                                CerrarPantalla("P");
                            }
                        } else {
                            CerrarPantalla("P");
                        }

                    } else {
                        setClosing(pKioskSales.this,false);
                    }
                } else {
                    setClosing(pKioskSales.this,false);
                }

                return true;
            }
        });
        secureExit.createLayout("main");
    }

    /**
     * The X report needs the UP_X_IN_SALES permission and an explicit confirmation. Any failure
     * starting it after confirmation is swallowed without a message.
     */
    public void Accion_PrintX(final boolean combineSubTickets, final boolean CancelledAndNonExported) {

        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_X_IN_SALES)) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEA_IMPRIMIR_X_EMPLEADO_ONLY), this.context, new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {
                        try {
                            Accion_PrintXInternal(combineSubTickets, CancelledAndNonExported);
                        } catch (Exception err) {

                        }
                    }
                }
            });
        } else {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }

    }

    public void Accion_PrintXInternal(final boolean combineSubTickets, final boolean CancelledAndNonExported) throws IOException {

        fpDevicePrinter theDevice = dDevices.loadDevicePrinter();
        // The report is only generated once the printer reports Ok; any other status does nothing.
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(theDevice, new fpDevicePrinterStatus.PrinterStatusListener() {
            @Override
            public void onResult(fpDevicePrinterStatus.Status status) {
                if (status == fpDevicePrinterStatus.Status.Ok) {
                    try {
                        pDateRange dateRange = new pDateRange();
                // AllDates makes the X report cover every date instead of a range.
                dateRange.AllDates = true;
                        cZReport.GenerateZ(cZReport.ZKIND.X, combineSubTickets, CancelledAndNonExported, dateRange, 0.0, false, new cZReport.ZGeneratedCallback() {
                            @Override
                            public void onGenerated(ZData data) {
                                try {
                                    // The callback may run on a worker thread without a looper; an
                                    // exception here, such as when a looper already exists, is
                                    // ignored.
                                    Looper.prepare();
                                } catch(Exception err) {}

                                Handler refresh = new Handler(Looper.getMainLooper());
                                refresh.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (data != null) {

                                                // The employee-only X report is printed first. With
                                                // the Belgian engine, the same data is then rendered
                                                // through the Xemployee template and logged as raw
                                                // text.
                                                cPrintParser.PrintXOnlyEmployee(data, cMainObject.INSTANCE.getUSUARIO());

                                                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                                                    TemplateManager ChecksTemplates = new TemplateManager();
                                                    ChecksTemplates.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                                                    pBasics.getScreenInches((Activity) psCommon.INSTANCE.getContext());
                                                    ChecksTemplates.sizeCompress = 11.0F;

                                                    ChecksTemplates.sizeNormal = 15.0F;
                                                    fpDevicePrinter DevicePRT = dDevices.loadDevicePrinter();
                                                    // Without a configured printer, the generic
                                                    // character table asset is used for template
                                                    // initialisation.
                                                    if (DevicePRT == null)
                                                        ChecksTemplates.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
                                                    else
                                                        ChecksTemplates.Init(cCore.INSTANCE.getContext().getAssets().open(DevicePRT.Get_Command_Characters()));
                                                    ChecksTemplates.DevicePRT = DevicePRT;

                                                    String languageprefix = cTicket.getRegionPrefixForPrinting();

                                                    // A non-empty region prefix selects a region
                                                    // subfolder, e.g. prefix "be" loads
                                                    // "xml/be/Xemployee.xml"; an empty prefix loads
                                                    // "xml/Xemployee.xml".
                                                    if (pBasics.isNotNullAndEmpty(languageprefix))
                                                        languageprefix = languageprefix + "/";

                                                    TemplateManager testPrint = new TemplateManager();
                                                    testPrint.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                                                    testPrint.sizeCompress = 11.0F;
                                                    testPrint.sizeNormal = 15.0F;
                                                    if (DevicePRT == null)
                                                        testPrint.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
                                                    else
                                                        testPrint.Init(cCore.INSTANCE.getContext().getAssets().open(DevicePRT.Get_Command_Characters()));
                                                    testPrint.DevicePRT = DevicePRT;

                                                    testPrint.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open("xml/" + languageprefix + "Xemployee.xml"), "ES", "PruebaReceipt", "xml/Xemployee.xml");

                                                    CustomViewEngine cve = new CustomViewEngine();

                                                    cve.setDataToPrint(data);

                                                    ArrayList<String> rawData = null;
                                                    try {
                                                        // A rendering failure only stops the log entry; the
                                                        // printed report above is unaffected.
                                                        rawData = cve.Print(testPrint, "ES", "PruebaReceipt");
                                                        pLogger.AddRawEntry(pKioskSales.GetTextFromCreatedItems(rawData));
                                                    } catch (Exception err) {
                                                        err.printStackTrace();
                                                    }

                                                }
                                            }
                                        } catch (Exception err) {

                                        }

                                    }
                                });
                            }
                        });
                    } catch (Exception err) {

                    }
                }
            }
        },context);
    }

    /**
     * The scanner feeds ExternalBarcodeReaded directly, so scans are filtered there by busyFlag.
     * Card reads are checked against isInputEnabled first.
     */
    public void OpenDevices() {

        scanner = dDevices.loadDeviceScanner();
        magneticReader = dDevices.loadDeviceMagnetic();

        if (scanner != null) {
            scanner.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String barcode) {
                    ExternalBarcodeReaded(barcode);
                }
            });
            scanner.InitAsync();
        }

        if (magneticReader != null) {
            // The magnetic reader's port is opened before the listener is attached and the reader
            // initialised; CloseDevices undoes these steps in reverse.
            magneticReader.OpenPort();
            magneticReader.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String cardCode) {
                    if (isInputEnabled(pKioskSales.this)) {
                        final String _cardcode = cardCode;
                        // Card reads arrive from the device callback, so the customer lookup and
                        // view update are posted to the UI thread.
                        mainPanel.post(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues cli = cTicket.GetClienteByTarjeta(_cardcode);
                                if (cli != null) pKioskSales.getTicketView(pKioskSales.this).setCliente(cli);
                            }
                        });
                    }
                }
            });

            magneticReader.InitAsync();
        }

        // The PRX callback is only registered when a PRX device is configured; CloseDevices uses
        // the same check to remove it.
        if (cCommon.IsPRXDeviceConfigured())
            cCommon.AddPRXDeviceCallback(prxListener);

    }

    public void CloseDevices() {

        if (scanner != null) scanner.CloseAsync();
        // The listener is detached before the port is closed and disposed, and the reference is
        // cleared so a later OpenDevices starts from a fresh device.
        if (magneticReader != null) {
            magneticReader.CloseAsync();
            magneticReader.setOnSerialReceiverListener(null);
            magneticReader.ClosePort();
            magneticReader.DisposePort();
            magneticReader = null;
        }

        if (cCommon.IsPRXDeviceConfigured())
            cCommon.RemovePRXDeviceCallback(prxListener);

    }

}
