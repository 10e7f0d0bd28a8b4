package com.selvorix.pos.kiosk;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.sales.TicketLockUtils;
import com.selvorix.pos.database.cDBTicket;

/**
 * Kiosk sales screen: holds the ticket being edited and its view, and saves, prints or deletes it.
 * The save, fetch and delete steps finish in callbacks that may run off the main thread, so every
 * UI step is posted to the main looper.
 */
public class pKioskSales extends cGenericActivity {
    /**
     * Static, so it is shared by every instance of this screen. It guards only the creation of
     * busyDialog, so two paths cannot each show a busy dialog.
     */
    public static final Object busyLock = new Object();
    public Context context;
    public cTicketView ticketView;
    public sdTicket ticket;
    public String textValue;
    protected Intent callingIntent;
    /**
     * closeTicket does nothing while this is false.
     */
    public boolean busyFlag = false;
    public inoutBusy busyDialog = null;
    /**
     * Set while a close is in progress so a second closeTicket call does nothing. It is cleared on
     * the paths that finish the screen, but not when the delete fails.
     */
    public boolean closing = false;


    /**
     * Saves the current ticket without unlocking it. On success the screen is reset for the next
     * sale; on failure an error is shown and the ticket stays. With no ticket only a message is
     * shown.
     */
    public void saveTicket() {
        if (ticket != null) {
            cDBTicket.cCommSaveTicket cs = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData csdata = new cDBTicket.cCommSaveTicketData();
            csdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
            csdata.TICKET = ticket;
            csdata.UNLOCK = false;
            cs.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                public void onCompleted(syTickets.syResult r, sdTicket ticket) {
                    if (r != syTickets.syResult.syOK) {
                        // The completion callback may come off the main thread, so the message is
                        // posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(getActivityContext(pKioskSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                            }
                        });
                    } else {
                        // The reset touches the UI, so it is also posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                resetSales(pKioskSales.this);
                            }
                        });
                    }
                }
            });
            cs.execute(csdata);
        }
        else
        {
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        }
    }

    /**
     * Marks the ticket as a proforma in its extra info, saves it, then checks the printer on the
     * saved ticket. With no ticket only a message is shown.
     */
    public void saveProforma() {
        if (ticket != null) {
            // comenzamos salvando el ticket
            ticket.SetInfoExtraTicket("PROFORMA","1");
            cDBTicket.cCommSaveTicket cs = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData csdata = new cDBTicket.cCommSaveTicketData();
            csdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
            csdata.TICKET = ticket;
            csdata.UNLOCK = false;
            cs.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                public void onCompleted(syTickets.syResult r, sdTicket ticket) {
                    if (r != syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(getActivityContext(pKioskSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                            }
                        });
                    } else {
                        // The ticket can be cleared while the save runs; in that case the screen
                        // is closed instead of printing.
                        if (getTicket(pKioskSales.this) == null) {
                            closeTicket();
                            return;
                        }
                        // When not connected locally, the full ticket is read back from the server
                        // and copied into the local one before the printer check.
                        if (cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local) {
                            // vemos si lo tenemos que traer entero desde el servidor
                            cDBTicket.cCommGetTicket ct = new cDBTicket.cCommGetTicket();
                            cDBTicket.cCommGetTicketData ctdata = new cDBTicket.cCommGetTicketData();
                            ctdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                            ctdata.CAJA = pKioskSales.this.ticket.GetCabecera().getCaja();
                            ctdata.CODIGO = pKioskSales.this.ticket.GetCabecera().getNumticket();
                            ct.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult r1, sdTicket ticket1) {
                                    // If the fetch fails, nothing is printed and no message is
                                    // shown.
                                    if (r1 != syTickets.syResult.syOK) return;
                                    // A null result keeps the local ticket unchanged, and the
                                    // printer check still runs on it.
                                    if (ticket1 != null)
                                        cTicket.getzTicket().DuplicarTicketCompleto(ticket1, getTicket(pKioskSales.this));
                                    // Calls directly when already on the main thread, and posts
                                    // otherwise.
                                    if (Looper.myLooper() == Looper.getMainLooper())
                                        checkPrinterStatus(getTicket(pKioskSales.this));
                                    else
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                checkPrinterStatus(getTicket(pKioskSales.this));
                                            }
                                        });
                                }
                            });
                            ct.execute(ctdata);
                        }
                        else
                        {
                            // Here the direct call uses the field while the posted call reads it
                            // again through getTicket, so the posted run sees the ticket as it is
                            // at that time.
                            if (Looper.myLooper() == Looper.getMainLooper())
                                checkPrinterStatus(pKioskSales.this.ticket);
                            else
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkPrinterStatus(getTicket(pKioskSales.this));
                                    }
                                });
                        }
                    }
                }
            });
            cs.execute(csdata);
        }
        else
        {
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        }
    }

    /**
     * Prints the last paid ticket again. It stops if no ticket has been paid yet (code 0) or if
     * the region setting REPRINT_TICKET forbids reprints.
     */
    public void printLastTicket() {
        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(),0)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }

        if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
            return;
        }

        // With a printer on this device, the ticket is read and printed here. Any error, including
        // a FORMATO value that is not numeric, is silently dropped.
        if (dDevices.isDevicePrinterConfigured()) {
            try {
                String formato;
                sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
                fpBaseDevice printer = dDevices.loadDevicePrinterOrTicketPrinter();
                if (printer != null) {
                    // necesitamos obtener el formato
                    formato = fpConfigData.getConfig("CLNT", "FORMATO");
                    // An empty or missing FORMATO uses format 1. Otherwise the text is parsed as
                    // the format number.
                    if (!pBasics.isNotNullAndEmpty(formato))
                        cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, 1, true, false, true);
                    else
                        cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, Integer.parseInt(formato), true, false, true);
                    // The port is closed and disposed after each print, so every reprint opens the
                    // port again.
                    printer.ClosePort();
                    printer.DisposePort();
                }
            } catch (Exception ex) {
                // lo ignoramos
            }
        } else {
            // With no printer on this device, a windows or android connection asks the server to
            // reprint. It sends REPRINT so the server treats it as a copy.
            switch (cCore.INSTANCE.getConnectionKind()) {
                case windows:
                case android: {
                    cDBTicket.cCommPrintTicket pc = new cDBTicket.cCommPrintTicket();
                    cDBTicket.cCommPrintTicketData data = new cDBTicket.cCommPrintTicketData();
                    data.CAJA = cMainObject.INSTANCE.getLastCobroCaja();
                    data.CODIGO = cMainObject.INSTANCE.getLastCobroCodigo();
                    data.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    data.REPRINT = true;
                    pc.execute(data);
                    break;
                }
                // A local connection tries the same local print as above and warns when no printer
                // is defined.
                case local: {
                    try {
                        String formato;
                        sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
                        fpBaseDevice printer = dDevices.loadDevicePrinterOrTicketPrinter();
                        if (printer != null) {
                            // necesitamos obtener el formato
                            formato = fpConfigData.getConfig("CLNT", "FORMATO");
                            if (!pBasics.isNotNullAndEmpty(formato))
                                cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, 1, true, false, true);
                            else
                                cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, Integer.parseInt(formato), true, false, true);
                            printer.ClosePort();
                            printer.DisposePort();
                        } else {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));

                        }
                    } catch (Exception ex) {
                        // lo ignoramos
                    }
                }
            }
        }
    }
    /**
     * Runs the same checks as printLastTicket, then loads the last ticket and passes it to
     * TicketCallback instead of printing it directly.
     */
    public void reprintLastTicket() {

        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(),0)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }
        if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
            return;
        }
        loadTicketByCode(cMainObject.INSTANCE.getLastCobroCaja(),cMainObject.INSTANCE.getLastCobroCodigo(), new TicketCallback(this));
    }
    /**
     * Adds an article to the ticket. A weighed article (haspeso) starts with quantity 0; any other
     * starts with 1.
     */
    public void addProduct(String whatGet, cPersistProducts.cArticulo Articulo) {
        cCommon.ClearFPOSTOAST();
        // With no ticket yet, busyFlag is cleared and a single busy dialog is shown while the
        // ticket is created.
        if (ticket == null) {
            busyFlag = false;
            synchronized (busyLock) {
                if (busyDialog == null) {
                    busyDialog = inoutBusy.show(this, true);
                }
            }
        }
        double a = 0;
        if (Articulo.haspeso) a = 0; else a = 1;
        // If the view does not exist, the article is silently not added.
        if (ticketView != null)
            ticketView.AddProductoGeneric(whatGet, a, null,  null, null,Articulo, "", null);

    }
    /**
     * Closes the screen. It returns true only when there is no ticket; every other path returns
     * false, even when the screen is finished later in a callback.
     */
    public final boolean closeTicket() {
        if (busyFlag && !closing) {
            closing = true;
            if (ticket == null) {
                ForceCerrarPantalla();
                closing =false;
                return true;
            }
            // An empty ticket is deleted first. The screen finishes only after the delete
            // succeeds, and gives the caller result 1 with an empty CAJA, CODIGO 0 and LASTACTION
            // "D".
            if (ticket.GetLineasTicket().size()==0) {
                if (ticket != null) {
                    // borramos el ticket
                    cDBTicket.cCommDeleteTicket cd = new cDBTicket.cCommDeleteTicket();
                    cDBTicket.cCommDeleteTicketData cddata = new cDBTicket.cCommDeleteTicketData();
                    cddata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    cddata.CAJA = ticket.GetCabecera().getCaja();
                    cddata.CODIGO = ticket.GetCabecera().getNumticket();
                    cddata.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                    // ONLYOWNER limits the delete to the lock owner unless the user may override
                    // ticket locks.
                    cddata.ONLYOWNER = TicketLockUtils.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, cTicket.getzTicket());
                    cd.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult r, sdTicket ticket) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (r != syTickets.syResult.syOK) {
                                        // On failure the screen stays open with the ticket, but
                                        // closing stays true, so later close calls return without
                                        // doing anything.
                                        setScreenBusy(pKioskSales.this, false);
                                        pMessage.ShowMessage(pKioskSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                    } else {
                                        pKioskSales.this.callingIntent = new Intent();
                                        pKioskSales.this.callingIntent.putExtra("CAJA", "");
                                        pKioskSales.this.callingIntent.putExtra("CODIGO", 0);
                                        pKioskSales.this.callingIntent.putExtra("LASTACTION", "D");
                                        pKioskSales.this.ticket = null;
                                        if (pKioskSales.this.ticketView != null) {
                                            pKioskSales.this.ticketView.CloseView();
                                            pKioskSales.this.ticketView.Destroy();
                                        }
                                        pKioskSales.this.ticketView = null;
                                        pKioskSales.this.setResult(1, pKioskSales.this.callingIntent);
                                        pKioskSales.this.finish();
                                        closing = false;
                                    }
                                }
                            });
                        }
                    });
                    cd.execute(cddata);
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
            }
            else
            {
                // A ticket with lines is not deleted; closing is left to CerrarPantalla with "P".
                CerrarPantalla("P");
            }
        }
        return false;
    }

}
