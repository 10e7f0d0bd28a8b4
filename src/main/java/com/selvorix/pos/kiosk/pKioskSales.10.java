package com.selvorix.pos.kiosk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.components.cCountriesFiller;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cCountryFillerDomain;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDocumentKindFiller;
import com.selvorix.pos.themes.api.cInterface;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

// Kiosk sales screen: ticket printing and saving, the idle auto-close timer, and the
// dialogs that create and search for customers.
public class pKioskSales extends cGenericActivity {
    public Context context;

    public String registerId;

    public interface CompletionListener {
        void onCompleted();
    }

    // Counts the units of the active ticket lines, skipping lines of type "3"
    public final int countTicketUnits(sdTicket ticket) {
        int units = 0;
        if (ticket == null) return 0;
        if (ticket.GetLineasTicket() == null) return 0;
        if (ticket.GetLineasTicket().size() == 0) return 0;
        for (sdTicketLine line : ticket.GetLineasTicket()) {
            if (pBasics.isEquals("A", line.getEstado())&&(!pBasics.isEquals("3", line.getTipo()))) units = (int) (line.getUnidades() + units);
        }
        return units;
    }

    public final void checkPrinterStatus(sdTicket ticket) {
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(
                dDevices.loadDevicePrinter(),
                new FiscalPrinterStatusListener(this, ticket),
                this.context);
    }

    /**
     * Two paths: with a printer configured the proforma is printed straight away and the ticket
     * closed; without one the ticket is first saved, and only a successful save goes on to the
     * proforma step.
     */
    public final void saveAndPrintProforma(final sdTicket ticket) {
        if (dDevices.isDevicePrinterConfigured()) {

            try {
                // The FORMATO setting picks the proforma template number; empty falls back to
                // template 1. A non-numeric value throws NumberFormatException, which the
                // IOException handler does not catch.
                String proforma = fpConfigData.getConfig("CLNT", "FORMATO");
                if (dDevices.isDevicePrinterConfigured()) {
                    if (cCommon.isNotNullAndEmpty(proforma)) {
                        int template = Integer.parseInt(proforma);
                        cTicket.getzTicket().PrintProforma(ticket,template,true);
                    } else cTicket.getzTicket().PrintProforma(ticket,1,true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Payments are marked "D" after printing so the closed ticket no longer carries them
            // as live payments; this happens even when printing threw an IOException.
            for (sdTicketPayment p : ticket.GetPagosTicket()) p.setEstado("D");

            closeTicket();

        } else {
            cDBTicket.cCommSaveTicket saveTicket = new cDBTicket.cCommSaveTicket();

            cDBTicket.cCommSaveTicketData datos = new cDBTicket.cCommSaveTicketData();
            datos.TRAINING = cMainObject.INSTANCE.getTRAINING();
            datos.TICKET = ticket;
            // PRINT is false because printing is handled by the proforma step in the callback, not
            // by the save.
            datos.PRINT = false;
            saveTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket savedTicket) {
                    // Save failures only show a message; the ticket is not reset, so the sale
                    // stays on screen.
                    if (result != syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(pKioskSales.getActivityContext(pKioskSales.this),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                            }
                        });
                    } else if (result == syTickets.syResult.syOK) {
                        // On android and windows connections the proforma goes through a second
                        // async command keyed by register and ticket number; on local it is
                        // printed here directly. Other connection kinds do nothing after a
                        // successful save.
                        switch (cCore.INSTANCE.getConnectionKind()) {
                            case android:
                            case windows: {
                                cDBTicket.cCommProformaTicket impresionTicket = new cDBTicket.cCommProformaTicket();
                                cDBTicket.cCommProformaTicketData datos = new cDBTicket.cCommProformaTicketData();
                                datos.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                datos.CAJA = ticket.GetCabecera().getCaja();
                                datos.CODIGO = ticket.GetCabecera().getNumticket();
                                impresionTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(syTickets.syResult proformaResult, sdTicket proformaTicket) {
                                        if (proformaResult != syTickets.syResult.syOK) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pMessage.ShowMessage(pKioskSales.getActivityContext(pKioskSales.this),
                                                            cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                                            cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                                                }
                                            });
                                        } else {
                                            // After a proforma the ticket must lose its payment
                                            // and fiscal data: payments are marked "D", the
                                            // signature, PLU hash and BFB counters are removed,
                                            // and the fiscal header fields are cleared, so the
                                            // ticket no longer looks charged or fiscally numbered.
                                            for (sdTicketPayment p : ticket.GetPagosTicket()) p.setEstado("D");
                                            ticket.DeleteInfoExtraTicket("FB_SIGNATURE");
                                            ticket.DeleteInfoExtraTicket("PLU_HASH");
                                            ticket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                            ticket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                            ticket.DeleteInfoExtraTicket("BFB_DATE");
                                            ticket.DeleteInfoExtraTicket("BFB_TIME");
                                            ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                            ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");

                                            ticket.GetCabecera().setCajaFiscal("");
                                            // The fiscal number is set to null while the other
                                            // header fields are set to empty strings.
                                            ticket.GetCabecera().setNumfiscal(null);
                                            ticket.GetCabecera().setFechaCobro("");
                                            ticket.GetCabecera().setUsuarioCobro("");
                                            ticket.GetCabecera().setUsuarioCobro_Nombre("");

                                            // resetSales runs only after the cleanup above, so the
                                            // next sale starts from a ticket stripped of fiscal
                                            // data.
                                            pKioskSales.resetSales(pKioskSales.this);
                                        }
                                    }
                                });
                                impresionTicket.execute(datos);
                                break;
                            }
                            case local:
                                try {
                                    String proforma = fpConfigData.getConfig("CLNT", "FORMATO");
                                    if (dDevices.isDevicePrinterConfigured()) {
                                        if (cCommon.isNotNullAndEmpty(proforma)) {
                                            int template = Integer.parseInt(proforma);
                                            cTicket.getzTicket().PrintProforma(ticket,template,true);
                                        } else cTicket.getzTicket().PrintProforma(ticket,1,true);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Same cleanup as the remote branch, run synchronously after the
                                // local print.
                                for (sdTicketPayment p : ticket.GetPagosTicket()) p.setEstado("D");
                                ticket.DeleteInfoExtraTicket("FB_SIGNATURE");
                                ticket.DeleteInfoExtraTicket("PLU_HASH");
                                ticket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                ticket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                ticket.DeleteInfoExtraTicket("BFB_DATE");
                                ticket.DeleteInfoExtraTicket("BFB_TIME");
                                ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");

                                ticket.GetCabecera().setCajaFiscal("");
                                ticket.GetCabecera().setNumfiscal(null);
                                ticket.GetCabecera().setFechaCobro("");
                                ticket.GetCabecera().setUsuarioCobro("");
                                ticket.GetCabecera().setUsuarioCobro_Nombre("");

                                pKioskSales.resetSales(pKioskSales.this);
                                break;
                        }
                    }
                }
            });
            saveTicket.execute(datos);
        }
    }


    public Timer autoCloseTimer=null;

    public void resetAutoCloseVentaTimer() {
        // Cancelling first keeps at most one pending auto-close timer; every touch or interaction
        // calls this method, so without it each call would stack another timer.
        disableAutoCloseVentaTimer();
        String autoParkingTime=fpConfigData.getConfig("CLNT","AUTOPARK");
        if (pBasics.isNotNullAndEmpty(autoParkingTime)) {
            int mins=0;
            // A non-numeric AUTOPARK value leaves mins at 0, which disables auto-close instead of
            // failing.
            try {
                mins=Integer.valueOf(autoParkingTime);
            } catch (Exception ignored) {}
            if (mins>0) {
                autoCloseTimer = new Timer();
                autoCloseTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the question dialog has to
                        // be posted to the main looper before touching UI.
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pQuestion.RunNoModal(
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.auto_close_kiosk_final_message),
                                        pKioskSales.getActivityContext(pKioskSales.this),
                                        cCommon.getLanguageString("Aceptar"),
                                        cCommon.getLanguageString("Cancelar"),
                                        null,
                                        30,
                                        30,
                                        new pQuestion.OnDialogResult() {
                                            @Override
                                            public void onResult(Object context, pQuestion.DialogResult result) {
                                                // Only an explicit OK puts the screen into its
                                                // closed state; any other result, including the
                                                // 30-second timeout of the question, starts the idle
                                                // countdown again.
                                                boolean isOK=(result == pQuestion.DialogResult.OK);
                                                if (isOK) pKioskSales.applyScreenState(pKioskSales.this,true);
                                                else pKioskSales.this.resetAutoCloseVentaTimer();
                                            }
                                        }
                                );
                            }
                        });
                    }
                }, mins * 1000);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pKioskSales.this.resetAutoCloseVentaTimer();
        return false;
    }
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        pKioskSales.this.resetAutoCloseVentaTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen is re-applied on every focus gain, since dialogs and system UI can drop it.
        if (hasFocus) pCommonUI.Companion.enableFullScreen(this,true,mFullScreenForced,!mFullScreenCoordinatorBased);
    }


    /**
     * The listener gets completed(true) only when the save succeeds; on failure it is not called
     * at all, and the dialog stays open.
     */
    public void runCustomerCreate(final BooleanCompletionListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View formView= inflater.inflate(R.layout.kiosk_create_customer, null);
        // Tint states are matched in order: disabled first, then focused, then the empty default
        // state, which must stay last because it matches everything.
        int [][] states = new int [][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_focused},
                new int[0]
        };

        int[] colors = new int[]{
                0xFFE0E0E0,
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color",""),
                0xFFA0A0A0
        };

        ColorStateList csl = new ColorStateList(states,colors);

        ((TextView) formView.findViewById(R.id.createCaption)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("create_customer_caption")));
        ((TextView) formView.findViewById(R.id.createNameLabel)).setText(cCommon.getLanguageString(R.string.Nombre)+" (*)");
        ((TextView) formView.findViewById(R.id.createEmailLabel)).setText(cCommon.getLanguageString(R.string.e_mail)+" (*)");
        ((TextView) formView.findViewById(R.id.createPhoneLabel)).setText(cCommon.getLanguageString(R.string.Telefono)+" (*)");
        ((TextView) formView.findViewById(R.id.createDNILabel)).setText(cCommon.getLanguageString(R.string.NIF)+" (*)");

        ((EditText) formView.findViewById(R.id.createAddress)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createName)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createCity)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createPostal)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createProvincia)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createPhone)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createEMail)).setBackgroundTintList(csl);
        ((EditText) formView.findViewById(R.id.createDNI)).setBackgroundTintList(csl);

        ((EditText) formView.findViewById(R.id.createAddress)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createName)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createCity)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createPostal)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createProvincia)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createPhone)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createEMail)).setSelectAllOnFocus(true);
        ((EditText) formView.findViewById(R.id.createDNI)).setSelectAllOnFocus(true);

        cCountriesFiller cf = new cCountriesFiller(this, ((Spinner) formView.findViewById(R.id.createCountry)), cCountryFillerDomain.getDefaultCountry(),null);
        cf.Bind();

        cDocumentKindFiller dkf = new cDocumentKindFiller(this, ((Spinner) formView.findViewById(R.id.createKind)), "DOC",null);
        dkf.Bind();

        final ContentBox cb = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psCommon.INSTANCE.getMasterLanguageString("Crear"), psCommon.INSTANCE.getMasterLanguageString("Cerrar"), "*HIDE*", null)
                .setColor(psCommon.currentPragma.getContentBoxColor())
                .setCleanHeader(true)
                .setInnerView(formView)
                .setRemoveBodyPadding(false)
                .setSize(ContentBox.ContentBoxSize.AutoSize)
                .setRemoveHeightLimitation(true);

        cb.setOnDialogResult(new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View sender, ContentBox.DialogResult Result) {
                switch (Result) {
                    case Ok: {
                        // Every text field is passed as entered; checking the fields marked (*) is
                        // left to saveNewCustomer.
                        boolean bRet=saveNewCustomer(
                                ((EditText) formView.findViewById(R.id.createName)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createAddress)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createPostal)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createCity)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createProvincia)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createPhone)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createEMail)).getText().toString(),
                                ((EditText) formView.findViewById(R.id.createDNI)).getText().toString(),
                                ((cCountriesFiller.Country) ((Spinner) formView.findViewById(R.id.createCountry)).getSelectedItem()).getId(),
                                ((cDocumentKindFiller.DocumentKind) ((Spinner) formView.findViewById(R.id.createKind)).getSelectedItem()).getId());
                        if ((listener!=null)&&(bRet)) listener.completed(true);
                        // Returning false keeps the dialog open so the user can correct the data.
                        return bRet;
                    }
                    default:
                        return true;
                }
            }
        });

        cb.RunNoModal();
    }

    public interface BooleanCompletionListener {
        void completed(boolean ok);
    }

    public void runCustomerSearch() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View formView= inflater.inflate(R.layout.kiosk_search_customer, null);
        ((EditText) formView.findViewById(R.id.searchText)).setSelectAllOnFocus(true);
        int [][] states = new int [][]{
            new int[]{-android.R.attr.state_enabled},
            new int[]{android.R.attr.state_focused},
            new int[0]
        };

        int[] colors = new int[]{
            0xFFE0E0E0,
            cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color",""),
            0xFFA0A0A0
        };

        ColorStateList csl = new ColorStateList(states,colors);

        ((EditText) formView.findViewById(R.id.searchText)).setBackgroundTintList(csl);
        // "*HIDE*" hides the neutral button; the new-customer button is only shown in Yes_Create
        // mode.
        String hideButton="*HIDE*";
        if (cPersistKiosk.getCustomerMode()== cPersistKiosk.CustomerMode.Yes_Create) {
            hideButton=psCommon.INSTANCE.getMasterLanguageString("NEW_CUSTOMER");
            ((TextView) formView.findViewById(R.id.searchCaption)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("search_customer_caption_with_create").replace("\n","<br>")));
        }
        else ((TextView) formView.findViewById(R.id.searchCaption)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("search_customer_caption_without_create").replace("\n","<br>")));

        // Auto-close stays off while the search dialog is open; it is restarted on Cancel or after
        // a customer is created.
        disableAutoCloseVentaTimer();

        final ContentBox cb = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular,psCommon.INSTANCE.getMasterLanguageString("Buscar"), psCommon.INSTANCE.getMasterLanguageString("Cerrar"), hideButton, null)
                .setColor(psCommon.currentPragma.getContentBoxColor())
                .setCleanHeader(true)
                .setInnerView(formView)
                .setRemoveBodyPadding(false)
                .setSize(ContentBox.ContentBoxSize.AutoSize);

        cb.setOnDialogResult(new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View sender, ContentBox.DialogResult Result) {
                switch (Result) {
                    case Ok:
                        // The search box stays open here, because the method returns false after
                        // the switch; the box is handed to showContentBox along with the search
                        // text.
                        showContentBox(pKioskSales.this,((EditText) formView.findViewById(R.id.searchText)).getText().toString(),cb);
                        break;
                    case Neutral:
                        runCustomerCreate(new BooleanCompletionListener() {
                            @Override
                            public void completed(boolean ok) {
                                if (ok) {
                                    pKioskSales.this.resetAutoCloseVentaTimer();
                                    // The search box is closed only after a customer is really
                                    // created; the create dialog's own result does not close it.
                                    cb.Close();
                                }
                            }
                        });
                        // Returning false keeps the search box open underneath the create dialog.
                        return false;
                    case Cancel:
                        pKioskSales.this.resetAutoCloseVentaTimer();
                        return true;
                    default:
                        return true;
                }
                return false;
            }
        });

        cb.RunNoModal();
    }


}
