package com.selvorix.pos.kiosk;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSalesZoneSelector;
import com.selvorix.pos.themes.api.cInterface;
import java.util.ArrayList;

/**
 * Kiosk sales screen. It recovers or opens the ticket for a table code, removes single units from
 * the current ticket and shows the product and payment popup.
 */
public class pKioskSales extends cGenericActivity {
    public Context context;
    public String caja;
    public int language;
    public cTicketView ticketView;
    public sdTicket ticket;
    public String currentCode;
    protected Intent callingIntent;
    public String customerTag;

    public boolean busyFlag = false;

    public inoutBusy busyDialog=null;

    /**
     * Static, so all instances of this screen share this one counter.
     */
    public static Integer sessionCounter = 0;

    /**
     * Static lock shared by every instance. It guards the show and destroy steps of busyDialog in
     * some paths; the callbacks use getSyncLock() instead.
     */
    public static final Object busyLock = new Object();

    /**
     * The code is either "puesto*zona" or a bare puesto code. With null, the screen keeps an empty
     * ticket and no new one is created.
     */
    public void RecoverOrCreateTicket(String code) {
        String puesto;
        String ZonaPuesto;
        cDBTicket.cCommGetTableIsFreeData cgf;
        cDBTicket.cCommGetTableIsFree cgtif;
        cSalesZoneSelector czs;

        // The view is emptied and the old ticket's listeners are dropped before any lookup. That
        // way a failed or null code never leaves the previous ticket on screen or still receiving
        // events.
        ticketView.ShowEmptyTicket();
        if (ticket!=null) ticket.clearAllListeners();
        ticketView.TICKET=null;
        ticket = null;

        if (code==null) return;
        // The split is at the first '*'. For example, "12*T" gives puesto "12" and zona "T", and
        // "12*T*X" gives zona "T*X".
        if (code.contains("*")) {
            // Es Puesto y luego zona
            puesto = code.substring(0,code.indexOf("*"));
            ZonaPuesto = code.substring(code.indexOf("*")+1);
            // An unknown zona or puesto shows a message and pre-creates a ticket with no zona or
            // puesto, then stops. No server request is made.
            if (!cTicket.isZonaExists(ZonaPuesto)) {
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Codigo_Zona_Inexistente));
                ticketView.PreCreateNewTicket(null,null,caja);
                return;
            }
            if (!cTicket.IsPuestoExists(ZonaPuesto, puesto)) {
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
                ticketView.PreCreateNewTicket(null,null,caja);
                return;
            }
            cgf = new cDBTicket.cCommGetTableIsFreeData();
            cgtif = new cDBTicket.cCommGetTableIsFree();
            cgf.TRAINING = cMainObject.INSTANCE.getTRAINING();
            cgf.ZONA =ZonaPuesto ;
            cgf.PUESTO = puesto;
            cgtif.setOnGetTableIsFreeListener(new cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener() {
                @Override
                public void onGetTableIsFreeReceived(Boolean serverResponse) {
                    // The busy dialog is taken down before branching, so each branch starts with
                    // no spinner from the table check.
                    synchronized (getSyncLock()) {
                        inoutBusy.destroy(pKioskSales.this.busyDialog);
                        pKioskSales.this.busyDialog = null;
                    }
                    // False means the table is not free. The open ticket for that table is then
                    // fetched instead of creating a new one.
                    if (!serverResponse) {
                        cDBTicket.cCommGetTicketByTableData cgt = new cDBTicket.cCommGetTicketByTableData();
                        cDBTicket.cCommGetTicketByTable cgtt = new cDBTicket.cCommGetTicketByTable();
                        cgt.TRAINING = cMainObject.INSTANCE.getTRAINING();
                        cgt.ZONA = ZonaPuesto;
                        cgt.PUESTO = puesto;
                        cgtt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult result, sdTicket t) {
                                synchronized (getSyncLock()) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }

                                if (result == syTickets.syResult.syOK) {
                                    if (t!=null) {
                                        // A ticket marked PROFORMA is not reopened here. After the
                                        // alert, the screen closes with result 1 for the caller.
                                        if (t.GetInfoExtraTicket("PROFORMA")!=null) {
                                            pMessage.ShowMessage(pKioskSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PROFORMA_SOLICITADA), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                                @Override
                                                public void MessageCallback() {
                                                    pKioskSales.this.setResult(1,callingIntent);
                                                    finish();
                                                }
                                            });
                                        } else {
                                            // The view may already be gone when the reply arrives.
                                            // In that case the screen is closed with "P" instead
                                            // of touching it.
                                            if (ticketView!=null) {
                                                ticketView.ShowTicket(t.GetCabecera().getCaja(), t.GetCabecera().getNumticket());
                                            } else {
                                                CerrarPantalla("P");
                                            }
                                        }
                                    } else {
                                        if (ticketView!=null) {
                                            ticketView.PreCreateNewTicket("","",caja);
                                        } else {
                                            CerrarPantalla("P");
                                        }
                                    }
                                } else {
                                    if (ticketView!=null) {
                                        ticketView.PreCreateNewTicket("","",caja);
                                    } else {
                                        CerrarPantalla("P");
                                    }
                                }

                            }
                        });
                        // The empty pre-created ticket is set right after the fetch starts. It
                        // stays on screen until onCompleted shows the recovered ticket or creates
                        // a fresh one.
                        cgtt.execute(cgt);
                        if (ticketView!=null) {
                            ticketView.PreCreateNewTicket("","",caja);
                        } else {
                            CerrarPantalla("P");
                        }
                    } else {
                        // The table is free. A new ticket is first pre-created and then created
                        // for this zona and puesto.
                        if (ticketView!=null) {
                            ticketView.PreCreateNewTicket(ZonaPuesto,puesto,caja);
                            ticketView.CreateNewTicket(ZonaPuesto,puesto,caja);
                        } else {
                            CerrarPantalla("P");
                        }
                    }
                }
            });
            // The busy dialog is shown after the request starts, and only if none is already open.
            // If the callback has already cleared it by then, a new one is shown.
            cgtif.execute(cgf);
            synchronized (busyLock) {
                if (busyDialog==null) busyDialog = inoutBusy.show(pKioskSales.this, true);
            }
        } else {
            // customerTag is reset so a zona from an earlier code is not reused when the puesto
            // turns out to be invalid.
            customerTag ="";
            if (!cTicket.IsPuestoExists(code)) {
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
                ticketView.PreCreateNewTicket(null,null,caja);
                return;
            }
            ArrayList<ContentValues> Zonas = cTicket.GetZonasByCodigoPuesto(code);
            // Exactly one zona for the puesto lets the lookup go ahead directly. Zero or several
            // zonas open the zone selector instead.
            if (Zonas.size()==1) {
                customerTag = Zonas.get(0).getAsString("Codigo");
                cgf = new cDBTicket.cCommGetTableIsFreeData();
                cgtif = new cDBTicket.cCommGetTableIsFree();
                cgf.TRAINING = cMainObject.INSTANCE.getTRAINING();
                cgf.ZONA = customerTag;
                cgf.PUESTO = code;
                cgtif.setOnGetTableIsFreeListener(new cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener() {
                    @Override
                    public void onGetTableIsFreeReceived(Boolean serverResponse) {
                        if (!serverResponse) {

                            cDBTicket.cCommGetTicketByTableData cgt = new cDBTicket.cCommGetTicketByTableData();
                            cDBTicket.cCommGetTicketByTable cgtt = new cDBTicket.cCommGetTicketByTable();
                            cgt.TRAINING = cMainObject.INSTANCE.getTRAINING();
                            // The zona is read back through getCustomerTag at reply time, not
                            // captured when the request was built.
                            cgt.ZONA = getCustomerTag(pKioskSales.this);
                            cgt.PUESTO = code;
                            cgtt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult result, sdTicket t) {
                                    synchronized (getSyncLock()) {
                                        inoutBusy.destroy(busyDialog);
                                        busyDialog = null;
                                    }

                                    if (result == syTickets.syResult.syOK) {
                                        if (t!=null) {
                                            if (t.GetInfoExtraTicket("PROFORMA")!=null) {
                                                pMessage.ShowMessage(pKioskSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PROFORMA_SOLICITADA), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                                    @Override
                                                    public void MessageCallback() {
                                                        pKioskSales.this.setResult(1,callingIntent);
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                if (ticketView!=null) {
                                                    ticketView.ShowTicket(t.GetCabecera().getCaja(), t.GetCabecera().getNumticket());
                                                } else {
                                                    forceDirectClose();
                                                }
                                            }
                                        } else {
                                            // The server answered OK but returned no ticket. The
                                            // user is told the ticket could not be recovered, and
                                            // the screen then closes with result 1.
                                            if (ticketView!=null) {
                                                ticketView.PreCreateNewTicket("","",caja);
                                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_RECOVER_TICKET), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                                    @Override
                                                    public void MessageCallback() {
                                                        setResult(1,callingIntent);
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                forceDirectClose();
                                            }
                                        }
                                    } else {
                                        if (ticketView!=null) {
                                            ticketView.PreCreateNewTicket("","",caja);
                                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_RECOVER_TICKET), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                                @Override
                                                public void MessageCallback() {
                                                    setResult(1,callingIntent);
                                                    finish();
                                                }
                                            });
                                        } else {
                                            forceDirectClose();
                                        }
                                    }

                                }
                            });
                            // In this path the empty ticket is pre-created before the fetch
                            // starts, not after it as in the "puesto*zona" path.
                            if (ticketView!=null) {
                                ticketView.PreCreateNewTicket("","",caja);
                            } else {
                                forceDirectClose();
                            }
                            cgtt.execute(cgt);
                        } else {
                            // The table is free. The busy dialog is removed before the new ticket
                            // is created for the single zona and this puesto.
                            if (getTicketView(pKioskSales.this)!=null) {
                                synchronized (busyLock) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }
                                ticketView.PreCreateNewTicket(customerTag,code,caja);
                                ticketView.CreateNewTicket(customerTag,code,caja);
                            } else {
                                forceDirectClose();
                            }
                        }
                    }
                });
                cgtif.execute(cgf);
                synchronized (busyLock) {
                    if (busyDialog==null) busyDialog = inoutBusy.show(pKioskSales.this, true);
                }
            } else {
                // The selector handles the zona choice through ZoneSelectedHandler. Until a zona
                // is picked, an empty ticket is pre-created.
                czs = new cSalesZoneSelector(context,context);
                czs.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
                czs.setCardKind(pEnum.CardKind.Unbound);
                czs.setCardParent(context);
                czs.Zonas = Zonas;
                czs.setOnSetValueButtonClickZonasHandler(new ZoneSelectedHandler(pKioskSales.this,code));
                czs.createLayout("main");
                if (ticketView!=null) {
                    ticketView.PreCreateNewTicket("","",caja);
                } else {
                    forceDirectClose();
                }
            }
        }
    }

    /**
     * Used to continue a payment flow once the order identifier has been entered.
     */
    public interface CompletionCallback {
        void onCompleted();
    }

    /**
     * Removes one unit of the product with this EAN. It does nothing unless busyFlag is set.
     */
    public void RemoveUnitProducto(String EAN, cPersistProducts.cArticulo a) {
        sdTicketLine lDelete;
        int Status=0;
        int CantidadEscogida;

        cCommon.ClearFPOSTOAST();
        if (!busyFlag) return;

        // The line scan and the delete both run under the ticket's line lock, so the lines cannot
        // change between choosing a line and deleting it.
        synchronized (ticket.lineasLockObject) {
            lDelete = null;
            Status = 1;
            CantidadEscogida = 0;
            for (sdTicketLine line:ticket.GetLineasTicket()) {
                // Lines in state "D" are skipped. So are lines whose units all equal their kitchen
                // units, so those lines are never picked here.
                if (!pBasics.isEquals("D",line.getEstado())) {
                    if (pBasics.isEquals(EAN,line.getCodigoArticulo())) {
                        if (line.getUnidades().doubleValue()==line.getUnidadesCocina().doubleValue()) {
                            // no hacemos nada
                        } else {
                            // Once any matching line has modifiers or supplements, Status stays 0
                            // for the rest of the scan. That sends the user to the popup instead
                            // of deleting directly.
                            if ((line.getModificadores()!=null) && (line.getModificadores().size()>0)) {
                                Status = 0;
                            }
                            if ((line.getSuplementos()!=null) && (line.getSuplementos().size()>0)) {
                                Status = 0;
                            }
                            CantidadEscogida = 1;
                            if (Status!=0) {
                                // When several lines match, the last eligible one in the ticket
                                // order is the one deleted.
                                lDelete = line;
                            }
                        }
                    }
                }
            }
            // If no line qualifies, CantidadEscogida stays 0 and nothing happens.
            if (CantidadEscogida==1) {
                if (Status!=0) {
                    if (lDelete!=null) {
                        ticketView.DeleteLinea(lDelete, false);
                    }
                } else {
                    RunProductPopup(EAN);
                }
            }

        }
    }

    /**
     * Builds the ticket popup. With a non-empty code it shows only that product and hides the pay
     * button. Otherwise it shows the whole ticket with payment.
     */
    public void RunProductPopup(String cod) {
        // Sacamos una ventanita flotante con la compra y pidiendo confirmacion para pagar ya.
        AlertDialog.Builder alert = new AlertDialog.Builder(context,psCommon.currentPragma.getDialogStyle());
        LayoutInflater inflater = pBasics.GetLayoutInflater(context);
        final View dialogView = inflater.inflate(R.layout.kiosk_view_ticket,null);
        cTicketView ticketDetail = new cTicketView(context,true);
        ticketDetail.mLanguage = language;
        ticketDetail.HeaderReadOnly=true;
        ticketDetail.IsKiosk=true;
        ticketDetail.PARENTACTIVITY = this;
        ticketDetail.ReadOnly=false;
        if (pBasics.isNotNullAndEmpty(cod)) {
            ticketDetail.PRODUCT_ONLY = cod;
        } else {
            ticketDetail.PRODUCT_ONLY = cod;
        }
        ticketDetail.CreateVisualComponent((ViewGroup) dialogView.findViewById(R.id.kiosk_vt_layout_body));
        ticketDetail.ShowTicket(ticket);
        alert.setView(dialogView);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // Back cannot close the popup. Only the cancel or pay buttons dismiss it.
        alert.setCancelable(false); // dont allow cancel after pushing back button
        try {
            // Looper.prepare throws if this thread already has a Looper, so the exception is
            // expected and ignored. On a thread without one, it allows the dialog to be built.
            Looper.prepare();
        } catch (Exception e) {
            // ignored: the thread already has a Looper
        }
        final AlertDialog alertDialog = alert.create();
        ((LinearLayout)dialogView.findViewById(R.id.kiosk_vt_button_cancel)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"kiosk_button_sales_cancel",""));
        ((LinearLayout)dialogView.findViewById(R.id.kiosk_vt_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // INVISIBLE rather than GONE, so the hidden pay button still keeps its space in the
        // layout.
        if (pBasics.isNotNullAndEmpty(cod)) {
            ((LinearLayout) dialogView.findViewById(R.id.kiosk_vt_button_pay)).setVisibility(View.INVISIBLE);
        }
        ((LinearLayout)dialogView.findViewById(R.id.kiosk_vt_button_pay)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"kiosk_button_sales_pay",""));
        ((LinearLayout)dialogView.findViewById(R.id.kiosk_vt_button_pay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View tagView) {
                // The popup is closed first. The payment step is posted to the main thread so it
                // runs after the click handling has returned.
                alertDialog.dismiss();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String s = (String)tagView.getTag();
                        // The pay view's tag picks the flow. "*pagobarra*" saves a proforma, and
                        // any other tag is passed to showAlert.
                        if (pBasics.isEquals("*pagobarra*",s)) {
                            // When an order code is required, it is asked for first. Saving or the
                            // alert only runs from the completion callback.
                            if (cProduction.mustEnterCodeForTenderedTicket())
                                runSetOrderIdentifier(getActivityContext(pKioskSales.this), ticket, new CompletionCallback() {
                                    @Override
                                    public void onCompleted() {
                                        saveProforma();
                                    }
                                });
                            else
                                saveProforma();
                        } else {
                            if (cProduction.mustEnterCodeForTenderedTicket())
                                runSetOrderIdentifier(getActivityContext(pKioskSales.this), ticket, new CompletionCallback() {
                                    @Override
                                    public void onCompleted() {
                                        showAlert(pKioskSales.this, s, true);
                                    }
                                });
                            else
                                showAlert(pKioskSales.this, s, true);
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        });


        ((TextView)dialogView.findViewById(R.id.kiosk_vt_button_pay_text)).setText(pBasics.capitalizeFirstLetter(cCommon.getLanguageString(R.string.PAGAR_AHORA)));

        // Portrait on a non-mini kiosk uses 35dp icons and 18sp text. Landscape uses 40dp and
        // 20sp. Portrait on a mini kiosk keeps the layout's own sizes.
        if (pBasics.isForcedPortrait()) {
            // Redimensionar los iconos y texto
            if (!pBasics.isPlusMiniKiosk()) {
                ((ImageView) dialogView.findViewById(R.id.kiosk_vt_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,35), pBasics.dpToPx(this,35)));
                ((ImageView) dialogView.findViewById(R.id.kiosk_vt_button_pay_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,35), pBasics.dpToPx(this,35)));
                ((TextView) dialogView.findViewById(R.id.kiosk_vt_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                ((TextView) dialogView.findViewById(R.id.kiosk_vt_button_pay_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        } else {
            ((ImageView) dialogView.findViewById(R.id.kiosk_vt_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,40), pBasics.dpToPx(this,40)));
            ((ImageView) dialogView.findViewById(R.id.kiosk_vt_button_pay_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,40), pBasics.dpToPx(this,40)));
            ((TextView) dialogView.findViewById(R.id.kiosk_vt_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((TextView) dialogView.findViewById(R.id.kiosk_vt_button_pay_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        // The payment buttons are configured before show(), so they are ready when the dialog
        // first appears.
        configurePaymentButtons(dialogView, alertDialog);
        alertDialog.show();
        // The window size is set after show(), because the dialog's window attributes are copied
        // from the window as it is actually shown.
        if (pBasics.isForcedPortrait()) {
            // En el mini kiosko el dialogo ocupa dos tercios de la altura: primero multiplicamos por 2 y luego dividimos entre 3.
            if (pBasics.isPlusMiniKiosk()) {
                // For example, a screen height of 1920 gives 3840 / 3 = 1280 px for the dialog,
                // pinned at y = 0.
                double sh = pBasics.getScreenHeight()*2;
                sh = sh / 3.0d;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(alertDialog.getWindow().getAttributes());
                lp.height = (int) sh;
                lp.y = 0;
                alertDialog.getWindow().setAttributes(lp);
                // Immersive mode is applied again on the activity window so the system bars stay
                // hidden behind the dialog.
                CommonFunctions.ApplyForInmersive(getWindow(),getWindow().getDecorView());
            } else {
                double sh = pBasics.getScreenHeight();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(alertDialog.getWindow().getAttributes());
                // 200 px are taken off the screen height. For example, 1920 gives a 1720 px
                // dialog.
                lp.height = (int) (sh-200);
                alertDialog.getWindow().setAttributes(lp);
                CommonFunctions.ApplyForInmersive(getWindow(),getWindow().getDecorView());
            }
        }
    }

}
