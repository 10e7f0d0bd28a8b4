package com.selvorix.pos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.client.ClientServiceV2;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.keyboards.cKeyboardPlanLower;
import com.selvorix.pos.components.sales.cTicketViewAdapterV3;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.kds.v1.common.cKdsNextTurno;
import com.selvorix.pos.exporters.kds.v1.structs.cTurnoData;

import java.io.IOException;
import java.util.ArrayList;

public class pPark extends cGenericActivity {

    public boolean stateFlag=false;

    public Context context;

    public fpActionBar actionBar10;

    public cKeyboardPlanLower keyboard;

    public void doInstantPartialSync() {
        if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
            ClientServiceV2.Companion.reconnectIfNecessary();
            cTicketsPending.INSTANCE.performRemoteSync(false);
        }
    }

    public void doPopupAction(fpAction action) {
        if (pBasics.isEquals(action.getCode(), "ABRIRCAJON")) {
            this.openCashDrawer();
            this.actionBar10.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "REIMPRIMIR")) {
            this.reprintLastTicket();
            this.actionBar10.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "FICHEREPAS")) {
            pSales.Accion_FicheRepas(this.context);
            this.actionBar10.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "CAJA")){
            this.openDailyCash();
            this.actionBar10.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "TICKETREGALO")){
            this.printGiftTicket();
            this.actionBar10.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "NEXTTURNO")){
            this.performNextTurno();
            this.actionBar10.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "EMAIL")) {
            this.sendLastTicketEmail();
            this.actionBar10.Hide();
        }

        if (pBasics.isEquals(action.getCode(), "INFORMEX")) {
            pSales.Accion_PrintX(this.context,true,true);
            this.actionBar10.Hide();
        }
    }

    public void printGiftTicket() {
        // A last charge code of 0 means no ticket has been charged in this session; nothing can be
        // printed as a gift ticket then.
        if (pBasics.isEquals(Integer.valueOf(0), cMainObject.INSTANCE.getLastCobroCodigo())) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }

        pQuestion dq = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__),this.context);
        dq.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result== pQuestion.DialogResult.OK) {

                    // The print work is posted to the main looper so it runs after the dialog
                    // callback returns, on the UI thread.
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With a printer on this device the ticket is read and printed here
                            // regardless of connection kind; otherwise local connections still try
                            // locally and the remote kinds send a print request carrying the
                            // training flag, till and code.
                            if (dDevices.isDevicePrinterConfigured()) {
                                try {
                                    sdTicket t=cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
                                    // The CLNT/FORMATO value is used as the copy count and parsed
                                    // with Integer.parseInt, so a non-numeric value throws
                                    // NumberFormatException, which the IOException handler does
                                    // not catch; an empty or null value prints one copy.
                                    String t_countStr=fpConfigData.getConfig("CLNT", "FORMATO");
                                    if (dDevices.isDevicePrinterConfigured()) {
                                        if (cCommon.isNotNullAndEmpty(t_countStr))
                                            cTicket.getzTicket().PrintTicketRegalo(t, Integer.parseInt(t_countStr), true);
                                        else
                                            cTicket.getzTicket().PrintTicketRegalo(t, 1, true);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Connection kinds other than local, android and windows fall
                                // through the switch and print nothing.
                                switch (cCore.INSTANCE.getConnectionKind()) {
                                    case local:
                                        try {
                                            sdTicket t=cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
                                            String t_countStr=fpConfigData.getConfig("CLNT", "FORMATO");
                                            if (dDevices.isDevicePrinterConfigured()) {
                                                if (cCommon.isNotNullAndEmpty(t_countStr))
                                                    cTicket.getzTicket().PrintTicketRegalo(t, Integer.parseInt(t_countStr), true);
                                                else
                                                    cTicket.getzTicket().PrintTicketRegalo(t, 1, true);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case android:
                                    case windows:
                                        cDBTicket.cCommPrintTicketRegalo commPrintTicketRegalo=new cDBTicket.cCommPrintTicketRegalo();
                                        cDBTicket.cCommPrintTicketRegaloData printData=new cDBTicket.cCommPrintTicketRegaloData();
                                        printData.TRAINING=cMainObject.INSTANCE.getTRAINING();
                                        printData.CAJA=cMainObject.INSTANCE.getLastCobroCaja();
                                        printData.CODIGO=cMainObject.INSTANCE.getLastCobroCodigo();
                                        commPrintTicketRegalo.execute(printData);
                                        break;
                                }
                            }
                        }
                    });

                }
            }
        });
        dq.RunNoModal();
    }

    public void executeZoneSelection() {
        this.setZoneName();
    }

    /**
     * Barcode handling is posted to the main looper because the read may arrive from a device
     * thread.
     */
    public void externalBarcodeRead(String code) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ProformaBarcodeRunnable(this, code));
    }

    public final void performNextTurno() {
        cKdsNextTurno factory=new cKdsNextTurno(this, new cKdsNextTurno.iFactoryKDSNextTurnoCallback() {
            @Override
            public void Finalized(boolean isOK, Object result) {
                if (isOK) {
                    cTurnoData rs = (cTurnoData) result;
                    // The zone is set from the callback thread, while the keyboard key update is
                    // posted to the main looper because it redraws a view.
                    setCurrentZone(pPark.this,rs.TurnCode);
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only keys with code "NextTurno" are relabelled, with the turn code
                            // above the localized caption, for example "A12" on the first line.
                            if ((keyboard != null) && (keyboard.getButtons()!=null)) {
                                for (fpKeyboardPanelKey key: keyboard.getButtons()) {
                                    if (pBasics.isEquals("NextTurno", key.getCode())) {
                                        key.setReadableText(rs.TurnCode+"\n"+cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
                                        key.redrawButton();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Every failure marks the zone "#error#"; the string result "105" is reported
                    // as a warning that no more turns are available, and any other result as an
                    // error.
                    setCurrentZone(pPark.this,"#error#");
                    if (result instanceof String) {
                        if (pBasics.isEquals("105", (String)result)) {
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ((keyboard != null) && (keyboard.getButtons()!=null)) {
                                        for (fpKeyboardPanelKey key: keyboard.getButtons()) {
                                            if (pBasics.isEquals("NextTurno", key.getCode())) {
                                                key.setReadableText("#error#");
                                                key.redrawButton();
                                            }
                                        }
                                    }
                                    inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.NEXT_TURN_NOMORE));
                                }
                            });
                        } else {
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ((keyboard != null) && (keyboard.getButtons()!=null)) {
                                        for (fpKeyboardPanelKey key: keyboard.getButtons()) {
                                            if (pBasics.isEquals("NextTurno", key.getCode())) {
                                                key.setReadableText("#error#");
                                                key.redrawButton();
                                            }
                                        }
                                    }
                                    inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                                }
                            });
                        }
                    } else {
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if ((keyboard != null) && (keyboard.getButtons()!=null)) {
                                    for (fpKeyboardPanelKey key: keyboard.getButtons()) {
                                        if (pBasics.isEquals("NextTurno", key.getCode())) {
                                            key.setReadableText("#error#");
                                            key.redrawButton();
                                        }
                                    }
                                }
                                inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                            }
                        });
                    }
                }
            }
        });
        factory.perform();
    }

    public interface CancellationCallback {
        void onAccepted(String numTicket, int caja, TicketPending ticketHeader);
        void onUnlock(String numTicket, int caja, TicketPending ticketHeader);
    }

    /**
     * Requires the fast payment permission and a till whose CAJA/TENDERENABLED is not "N"; the
     * numCaja and numTicket arguments are not used, the ticket to charge comes from
     * resolveTicketForMove.
     */
    public void fastPaymentTicket(boolean cancellation, String numCaja, Integer numTicket, TicketPending xt) {
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_COBRORAPIDO)) {
            if (pBasics.isEquals("N", fpConfigData.getConfig("CAJA","TENDERENABLED"))) {
                inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.terminalnopuedecobrar));
                return;
            }
            resolveTicketForMove(cancellation, xt, new CancellationCallback() {
                @Override
                public void onAccepted(String numTicket, int caja, TicketPending ticketHeader) {
                    cTicketViewAdapterV3 ticketViewAdapterV3 = new cTicketViewAdapterV3(getBaseContext(), Boolean.TRUE);
                    ticketViewAdapterV3.setOnProductoTicketListener(new cTicketViewAdapterV3.OnProductoTicketListener() {
                        @Override
                        public void onTicketReaded(sdTicket ticket) {
                            // A null ticket from the adapter is ignored, so no payment starts when
                            // the read fails.
                            if (ticket != null)
                                processFastPaymentTicket(pPark.this, ticket);
                        }

                        @Override
                        public void onTicketChanged(sdTicket ticket) {
                        }

                    });
                    ticketViewAdapterV3.go(numTicket,caja);
                }

                @Override
                public void onUnlock(String numTicket, int caja, TicketPending ticketHeader) {
                    // Called when the move is not accepted, so the ticket lock taken for it is
                    // released.
                    unlockTicketFinal(numTicket,caja,ticketHeader);
                }
            });
        } else {
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }

    }

    /**
     * Keeps only tickets with no owner that were created by the current user; an empty input gives
     * an empty array.
     */
    public TicketPending[] filterParkedTickets(TicketPending[] tickets) {
        ArrayList<TicketPending> validTickets = new ArrayList<>();
        for (TicketPending xt : tickets) {
            if (!pBasics.isNotNullAndEmpty(xt.getOwner()) && pBasics.isEquals(xt.getCreationUser(), cMainObject.INSTANCE.getUSUARIO()))
                validTickets.add(xt);
        }
        return validTickets.toArray(new TicketPending[validTickets.size()]);
    }

    /**
     * Keeps tickets that are not deleted and have an order cancellation requested.
     */
    public TicketPending[] filterCancellingPendingParkedTickets(TicketPending[] tickets) {
        ArrayList<TicketPending> validTickets = new ArrayList<>();
        for (TicketPending xt : tickets) {
            if ((!xt.getDeleted()) && (xt.getOrderCancellationRequested()))
                validTickets.add(xt);
        }
        return validTickets.toArray(new TicketPending[validTickets.size()]);
    }

    public boolean isTicketAlreadyPaid(TicketPending xt) {
        return (xt.isPaid());
    }

    public void openCashDrawer() {
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABRIRCAJON)) {
            DRA_OpenDrawer();
            cTicket.AddCashDrawerOpenAction();
        } else {
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    protected cFastPayment.FastCobroKindEnum mFastPaymentKind= cFastPayment.FastCobroKindEnum.NotAnalyzed;
    @SuppressLint("Range")
    public cFastPayment.FastCobroKindEnum getFastPaymentKind() {
        // The analysis runs once and is cached in mFastPaymentKind; later changes to active
        // payment media are not seen until this field is reset to NotAnalyzed.
        if (mFastPaymentKind== cFastPayment.FastCobroKindEnum.NotAnalyzed ) {
            boolean isAllowedTargeta = false;
            boolean isAllowedEfectivo = false;

            fpGenericDataSource data = QueryDataSourceOpener.open(null, "main", "SELECT * from tm_MediosPago where Estado = 'A'");
            advCursor cursor = data.getCursor().getCursor();

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // below does not run and both flags stay false, which ends in Cash through the
            // fallback path.
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                if ((cursor.getString(cursor.getColumnIndex("Tipo")) != null) && (cursor.getString(cursor.getColumnIndex("Tipo")).equals("T"))) {
                    isAllowedTargeta = true;
                }

                if ((cursor.getString(cursor.getColumnIndex("Tipo")) != null) && (cursor.getString(cursor.getColumnIndex("Tipo")).equals("C"))) {
                    isAllowedEfectivo = true;
                }
                cursor.moveToNext();
            }
            // Closed before the branch so the cursor and data source are released even though the
            // result is cached afterwards.
            DataSourceCloser.close(cursor, data);

            // Exactly one active kind decides directly: only card media gives CreditCard, only
            // cash media gives Cash. When both or neither exist, the configured fast payment media
            // breaks the tie, and every missing or non-"T" answer falls back to Cash.
            if ((isAllowedEfectivo==false) && (isAllowedTargeta==true))
                mFastPaymentKind= cFastPayment.FastCobroKindEnum.CreditCard;
            else if ((isAllowedEfectivo) && (isAllowedTargeta==false))
                mFastPaymentKind= cFastPayment.FastCobroKindEnum.Cash;
            else {
                String fastPaymentMedia = fpConfigData.getFastPaymentMedia();
                if (pBasics.isNotNullAndEmpty(fastPaymentMedia)) {
                    String t = cTicket.GetTipoMedioPagoByCodigo(fastPaymentMedia);
                    if (pBasics.isNotNullAndEmpty(t)) {
                        if (pBasics.isEquals("T", t))
                            mFastPaymentKind= cFastPayment.FastCobroKindEnum.CreditCard;
                        else
                            mFastPaymentKind= cFastPayment.FastCobroKindEnum.Cash;
                    } else
                        mFastPaymentKind= cFastPayment.FastCobroKindEnum.Cash;
                } else
                    mFastPaymentKind= cFastPayment.FastCobroKindEnum.Cash;
            }

        }
        return mFastPaymentKind;
    }

    /**
     * Builds a header-only copy of the ticket: identity, customer, zone and tax settings are
     * copied, while all amounts, print count and credit-note references are reset to zero or null.
     */
    public sdTicket getOnlyCabecera(sdTicket ticket) {
        sdTicket ticketCabecera=new sdTicket();
        ticketCabecera.GetCabecera().setCaja(ticket.GetCabecera().getCaja());
        ticketCabecera.GetCabecera().setNumticket(ticket.GetCabecera().getNumticket());
        ticketCabecera.GetCabecera().setFechaCreacion(ticket.GetCabecera().getFechaCreacion());
        ticketCabecera.GetCabecera().setUsuarioCreacion(ticket.GetCabecera().getUsuarioCreacion());
        ticketCabecera.GetCabecera().setUsuarioCobro(ticket.GetCabecera().getUsuarioCobro());
        ticketCabecera.GetCabecera().setImporte(0D);
        ticketCabecera.GetCabecera().setImporte_Bruto(0D);
        ticketCabecera.GetCabecera().setImporte_Descuentos(0D);
        ticketCabecera.GetCabecera().setBaseImponible(0D);
        ticketCabecera.GetCabecera().setImpuestos(0D);
        ticketCabecera.GetCabecera().setTarifa(ticket.GetCabecera().getTarifa());
        ticketCabecera.GetCabecera().setCliente(ticket.GetCabecera().getCliente());
        ticketCabecera.GetCabecera().setZona(ticket.GetCabecera().getZona());
        ticketCabecera.GetCabecera().setPuesto(ticket.GetCabecera().getPuesto());
        ticketCabecera.GetCabecera().setPuesto_Nombre(ticket.GetCabecera().getPuesto_Nombre());
        ticketCabecera.GetCabecera().setEstado(ticket.GetCabecera().getEstado());
        ticketCabecera.GetCabecera().setTipo(ticket.GetCabecera().getTipo());
        ticketCabecera.GetCabecera().setCajaAbono(null);
        ticketCabecera.GetCabecera().setCodigoAbono(0);
        ticketCabecera.GetCabecera().setNumImpresiones(0D);
        ticketCabecera.GetCabecera().setTipoVenta(ticket.GetCabecera().getTipoVenta());
        ticketCabecera.GetCabecera().setTipoImpuesto(ticket.GetCabecera().getTipoImpuesto());
        ticketCabecera.GetCabecera().setImpuestoIncluido(ticket.GetCabecera().getImpuestoIncluido());
        ticketCabecera.GetCabecera().setJornada(ticket.GetCabecera().getJornada());
        ticketCabecera.GetCabecera().setJornadaTxt(ticket.GetCabecera().getJornadaTxt());
        ticketCabecera.GetCabecera().setReportZ(ticket.GetCabecera().getReportZ());
        return ticketCabecera;
    }
    public void reprintLastTicket() {
        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(), Integer.valueOf(0))) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            int allowReprint = 0;

            // Reprint of the payment voucher is offered only when a payment gateway device is
            // configured and its exporter allows reprinting all or the last voucher.
            fpBaseDevice paymentGatewayDevice = dDevices.loadDevicePaymentGateway();
            if (paymentGatewayDevice != null) {
                cExporterPaymentSkeleton payment = cExporterPaymentSkeleton.instantiatePayment(paymentGatewayDevice.getDeviceModel().getDeviceCode(), paymentGatewayDevice.getPort());
                if (payment != null) {
                    if ((payment.allowReprint() == cExporterPaymentSkeleton.Reprint.All) || (payment.allowReprint() == cExporterPaymentSkeleton.Reprint.Last))
                        allowReprint = 1;
                }
            }

            // The lookup result is used without a null check, so a missing ticket for the stored
            // till and code throws here.
            sdTicket t = cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());

            boolean hasPayment = false;
            if (t.GetPagosTicket() != null) {
                for (sdTicketPayment p : t.GetPagosTicket()) {
                    // A payment counts as gateway-backed only when it carries a non-empty payment
                    // id; without one only the ticket can be reprinted.
                    if (pBasics.isNotNullAndEmpty(p.getPAYMENT_ID())) {
                        hasPayment = true;
                    }
                }
            }

            // The plain reprint runs unless both voucher reprint is allowed and a gateway payment
            // exists; then the user picks ticket, voucher or both, with the first option
            // preselected.
            if ((allowReprint != 1) || (!hasPayment))
                reprintTicket(t);
            else {
                DialogInterface.OnClickListener checkedItemClickListener =  new CheckedItemClickListener(this,t);

                String[] options = {cCommon.getLanguageString(R.string.reimprimir_ticket), cCommon.getLanguageString(R.string.reimprimir_voucher),cCommon.getLanguageString(R.string.reimprimir_both)};
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context,psCommon.currentPragma.getDialogStyle());
                AlertDialog dialog = builder.setSingleChoiceItems(options, 0, null)
                        .setPositiveButton(R.string.Aceptar, checkedItemClickListener)
                        .show();
            }

        }
    }

    public void checkAndReprintTicket() {
        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(), Integer.valueOf(0))) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            // Reprinting through fetchTicket is gated by the REPRINT_TICKET region setting.
            if (fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
                fetchTicket(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo(), new RecoverTicketCallback(this));
            } else
                pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No est\u00e1 permitida la reimpresi\u00f3n de tickets"));
        }
    }

}
