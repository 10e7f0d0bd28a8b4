package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.process.SendProformaToCloud;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.helpers.cSalesChangeReceiptName;
import com.selvorix.pos.helpers.cSalesZoneSelector;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class pSales extends cGenericActivity {
    public static final Object lockObject = new Object();
    public Context context;
    public sdTicket ticket;
    public String cashRegister;
    public Integer ticketCode;
    public String currentZone;
    public LinearLayout actionPanel;
    public cTicketView ticketView;
    public fpActionBar actionBar2;
    public Boolean stateFlag;
    public boolean inPack;
    public boolean inAdditional;
    public boolean IS_CLIENTE_NOW;
    public inoutBusy busyDialog;

    public final void sendProformaToCloud(sdTicket cd) {
        // Nothing is sent unless cloud proformas are enabled. The send result is ignored by the
        // callback.
        if (!fpConfigData.isProformaCloudEnabled()) return;

        SendProformaToCloud.SendV2(psCommon.INSTANCE.getMTrainingUsuario(),cd, new SendProformaToCloud.ISendV2Callback() {
            @Override
            public void completed(boolean success) {
            }
        });

    }

    public final void rechargeAccount() {

        // Tickets without a cashless account are left alone.
        if (cPersistCashLess.getTicketCashlessAccountId(this.ticket) == null) return;

        // "*" is the name passed on when the ticket has no matching customer.
        String zClienteName="*";
        ContentValues zCliente = null;
        if (this.ticket!=null) {
            zCliente=cTicket.GetClienteByCodigo(this.ticket.GetCabecera().getCliente());
            if (zCliente!=null) zClienteName=zCliente.getAsString("Nombre");
        }
        cPersistCashLess.getIdentityCardAndAccountByCode(cPersistCashLess.getTicketCashlessIdentityCardId(this.ticket), new CashlessAccountListener(this,zClienteName));
    }

    public final void selectCustomer() {

        // The checks run in order: paid receipt, then pack, then additional. Only the first one
        // that matches is reported.
        if (!this.isBusy()) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
        } else if (inPack) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
        } else if (inAdditional) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
        } else {
            if (this.ticketView != null) {
                this.ticketView.PARENTACTIVITY = this;
                this.IS_CLIENTE_NOW = true;
                this.ticketView.ShowViewClientes();
            } else {
                this.ticketView.PARENTACTIVITY = this;
                this.IS_CLIENTE_NOW = true;
                this.ticketView.ShowViewClientes();
            }
        }
    }

    public void RecoverOrCreateTicket(final String parametro) {
        // Without a ticket view there is nothing to show a ticket in. Only the pending busy dialog
        // is dismissed, under the same lock that guards its creation.
        if (this.ticketView == null) {
            synchronized (lockObject) {
                if (this.busyDialog != null)
                    inoutBusy.destroy(this.busyDialog);
                this.busyDialog = null;
            }
            return;
        }

        this.ticketView.ShowEmptyTicket();

        // Listeners are cleared before the reference is dropped, so the old ticket stops reacting
        // to changes.
        if (this.ticket != null) {
            this.ticket.clearAllListeners();
            this.ticket = null;
        }
        this.ticketView.TICKET = null;
        this.ticket = null;

        // A null parameter leaves the empty ticket on screen and loads nothing.
        if (parametro == null) return;

        if (parametro.contains("*")) {
            // The parameter has the form "puesto*zona" and is split at the first '*'. For example,
            // "12*T1" gives puesto "12" and zona "T1". Any later '*' stays inside zona.
            final String puesto = parametro.substring(0, parametro.indexOf("*"));
            final String zona = parametro.substring(parametro.indexOf("*") + 1);

            // When the zone or the position is unknown, the user is alerted and a fresh ticket is
            // prepared with no zone or position.
            if (!cTicket.isZonaExists(zona)) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Zona_Inexistente), pEnum.MessageKind.Alert);
                ticketView.PreCreateNewTicket(null, null, cashRegister);
                return;
            }
            if (!cTicket.IsPuestoExists(zona,puesto)) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente), pEnum.MessageKind.Alert);
                ticketView.PreCreateNewTicket(null, null, cashRegister);
                return;
            }
            cDBTicket.cCommGetTableIsFreeData tiableisFreeData = new cDBTicket.cCommGetTableIsFreeData();
            cDBTicket.cCommGetTableIsFree tableisFree = new cDBTicket.cCommGetTableIsFree();
            tiableisFreeData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            tiableisFreeData.ZONA = zona;
            tiableisFreeData.PUESTO = puesto;
            tableisFree.setOnGetTableIsFreeListener(new TableFreeListener(this,zona,puesto));
            tableisFree.execute(tiableisFreeData);

            // The busy dialog is raised only after the free-table query has been started. The lock
            // plus the null check mean a second call never stacks another dialog on top of one
            // already showing.
            synchronized (lockObject) {
                if (this.busyDialog == null) {
                    if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                        this.busyDialog = inoutBusy.showTransparent(this);
                    } else {
                        busyDialog = inoutBusy.show(this, true);
                    }
                }
            }

        } else {
            // The zone is cleared first, so a position that exists in no zone does not keep the
            // previous one.
            this.currentZone = "";
            if (!cTicket.IsPuestoExists(parametro)) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente), pEnum.MessageKind.Alert);
                ticketView.PreCreateNewTicket(null, null, cashRegister);
                return;
            }
            ArrayList<ContentValues> zZonas = cTicket.GetZonasByCodigoPuesto(parametro);
            // A position that belongs to exactly one zone goes straight to the free-table check.
            // Any other count opens the zone selector.
            if (zZonas.size() == 1) {
                this.currentZone = zZonas.get(0).getAsString("Codigo");
                cDBTicket.cCommGetTableIsFreeData tiableisFreeData = new cDBTicket.cCommGetTableIsFreeData();
                cDBTicket.cCommGetTableIsFree tableisFree = new cDBTicket.cCommGetTableIsFree();
                tiableisFreeData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                tiableisFreeData.ZONA = this.currentZone;
                tiableisFreeData.PUESTO = parametro;
                tableisFree.setOnGetTableIsFreeListener(new TableFreeListenerAlt(this,parametro));
                tableisFree.execute(tiableisFreeData);

                synchronized (lockObject) {
                    if (this.busyDialog == null) {
                        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                            this.busyDialog = inoutBusy.showTransparent(this);
                        } else {
                            busyDialog = inoutBusy.show(this, true);
                        }
                    }
                }
            } else {
                cSalesZoneSelector zSelector = new cSalesZoneSelector(context, context);
                zSelector.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
                zSelector.setCardKind(pEnum.CardKind.Unbound);
                zSelector.setCardParent(context);
                zSelector.Zonas = zZonas;
                zSelector.setOnSetValueButtonClickZonasHandler(new ZoneButtonClickHandler(this,parametro));
                zSelector.createLayout("main");

                // While the selector is open, a ticket with an empty zone and position is
                // prepared. The handler carries the chosen zone forward.
                ticketView.PreCreateNewTicket("", "", cashRegister);
            }
        }
    }

    public final void hideOverlayView() {
        if (this.actionPanel!=null)
        this
                .actionPanel
                .setVisibility(View.GONE);
    }

    public void SaveTicketAndRecover(final String parametro, int MODE) {
        // On the Belgium fiscal engine, the fiscal device must answer as online before saving. The
        // listener continues with the same parameter and mode.
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new FiscalizeStatusListener2(this,parametro,MODE));
        } else {
            SaveTicketAndRecover_Internal(parametro,MODE);
        }
    }

    public void SaveTicketAndRecoverTable(final String parametro) {
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new FiscalStatusListener(this,parametro));
        } else {
            SaveTicketAndRecoverTable_Internal(parametro);
        }
    }

    public void SaveTicketAndRecoverTable_Internal(final String parametro) {

        // A ticket with no zone has no table to hold it, so a receipt name is asked for before it
        // is saved. The parking name is preferred over the customer name as the suggested value.
        if (this.ticket != null && !pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getZona())) {
            final cSalesChangeReceiptName zGetName = new cSalesChangeReceiptName(this.context, this.context);

            if (pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getNombreParking()))
                zGetName.NombreActual = this.ticket.GetCabecera().getNombreParking();
            else if (pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getCliente_Nombre()))
                zGetName.NombreActual = this.ticket.GetCabecera().getCliente_Nombre();

            zGetName.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
            zGetName.setCardKind(pEnum.CardKind.Unbound);
            zGetName.setCardParent(context);
            zGetName.setOnSetValueButtonClickHandler(new ParkingNameClickHandler(this,zGetName,parametro));
            zGetName.createLayout("main");
        } else {
            if (this.ticket != null) {
                cDBTicket.cCommSaveTicket saveTicket = new cDBTicket.cCommSaveTicket();
                cDBTicket.cCommSaveTicketData saveTicketData = new cDBTicket.cCommSaveTicketData();
                saveTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                saveTicketData.TICKET = this.ticket;
                saveTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                    @Override
                    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                        // The next ticket is recovered only after a successful save. On failure
                        // the current ticket stays on screen.
                        if (result == syTickets.syResult.syOK)
                            RecoverOrCreateTicket(parametro);
                    }
                });
                saveTicket.execute(saveTicketData);
            } else {
                // A ticket code above -1 means a ticket is still held on this cash register. It is
                // unlocked before the next one is loaded. With no code held, recovery goes ahead
                // directly.
                if (this.ticketCode > -1) {
                    cDBTicket.cCommUnlockTicket unlockTicket = new cDBTicket.cCommUnlockTicket();
                    cDBTicket.cCommUnlockTicketData unlockTicketData = new cDBTicket.cCommUnlockTicketData();
                    unlockTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    unlockTicketData.CAJA = this.cashRegister;
                    unlockTicketData.CODIGO = this.ticketCode;
                    unlockTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                            if (result!=syTickets.syResult.syOK) {
                                // The completion callback posts to the main looper so the error
                                // message is shown on the UI thread.
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pMessage.ShowMessage(
                                                        getContext(pSales.this),
                                                        cComponentsCommon
                                                                .INSTANCE
                                                                .getMasterLanguageString(
                                                                        "Informaci\u00f3n al usuario"),
                                                        cComponentsCommon
                                                                .INSTANCE
                                                                .getMasterLanguageString(
                                                                        "ERROR_SAVE_TICKET"),
                                                        pEnum
                                                                .MessageKind
                                                                .Error);
                                            }
                                        });
                                return;
                            }
                            if (result == syTickets.syResult.syOK)
                                RecoverOrCreateTicket(parametro);
                        }
                    });
                    unlockTicket.execute(unlockTicketData);
                } else {
                    RecoverOrCreateTicket(parametro);
                }
            }
        }
    }

    public void SaveTicketAndRecover_Internal(final String parametro, final int MODE) {
        // The name prompt appears only when the zoneless ticket actually has lines entered. Empty
        // tickets skip it and fall through to deletion below.
        if (this.ticket != null && !pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getZona())
                                                            &&
                                                AreLinesEntered(this.ticket)
          ) {

            final cSalesChangeReceiptName zGetName = new cSalesChangeReceiptName(this.context, this.context);
            if (pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getNombreParking()))
                zGetName.NombreActual = this.ticket.GetCabecera().getNombreParking();
            else if (pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getCliente_Nombre()))
                zGetName.NombreActual = this.ticket.GetCabecera().getCliente_Nombre();
            zGetName.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
            zGetName.setCardKind(pEnum.CardKind.Unbound);
            zGetName.setCardParent(context);
            zGetName.setOnSetValueButtonClickHandler(new ReceiptNameClickHandler(this,zGetName,parametro,MODE));
            zGetName.createLayout("main");
        } else {
            if (this.ticket != null) {
                if (AreLinesEntered(this.ticket)) {
                    this.ticketView.SaveTicket(new cTicketView.ISaveTicket() {
                        @Override
                        public void completed(syTickets.syResult result) {
                            if (result != syTickets.syResult.syOK) {
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pMessage.ShowMessage(
                                                        getContext(pSales.this),
                                                        cComponentsCommon
                                                                .INSTANCE
                                                                .getMasterLanguageString(
                                                                        "Informaci\u00f3n al usuario"),
                                                        cComponentsCommon
                                                                .INSTANCE
                                                                .getMasterLanguageString(
                                                                        "ERROR_SAVE_TICKET"),
                                                        pEnum
                                                                .MessageKind
                                                                .Error);
                                            }
                                        });
                                return;
                            }
                            // On a successful save, the requested ticket is shown in the given
                            // mode. Any failure returns after the message and shows nothing new.
                            getTicketView(pSales.this).ShowTicket(parametro, MODE);
                        }
                    });
                } else {
                    // A ticket with no lines is deleted completely instead of being saved.
                    // ONLYOWNER limits the deletion according to the user's ticket-lock override
                    // permission.
                    cDBTicket.cCommDeleteTicket deleteTicket = new cDBTicket.cCommDeleteTicket();
                    cDBTicket.cCommDeleteTicketData deleteTicketData = new cDBTicket.cCommDeleteTicketData();
                    deleteTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    deleteTicketData.CAJA = this.ticket.GetCabecera().getCaja();
                    deleteTicketData.CODIGO = this.ticket.GetCabecera().getNumticket();
                    deleteTicketData.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                    deleteTicketData.FULLDELETE = true;
                    cTicket.zTicket zTicket = cTicket.getzTicket();
                    deleteTicketData.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, zTicket);

                    deleteTicket.SetOncCommCompleted(new DeleteTicketListener(this,parametro,MODE));
                    deleteTicket.execute(deleteTicketData);
                }
            } else {
                if (this.ticketCode > -1) {
                    cDBTicket.cCommUnlockTicket unlockTicket = new cDBTicket.cCommUnlockTicket();
                    cDBTicket.cCommUnlockTicketData unlockTicketData = new cDBTicket.cCommUnlockTicketData();
                    unlockTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    unlockTicketData.CAJA = this.cashRegister;
                    unlockTicketData.CODIGO = this.ticketCode;
                    unlockTicket.SetOncCommCompleted(new SaveTicketCallback(this,parametro,MODE));
                    unlockTicket.execute(unlockTicketData);
                }
            }
        }
    }

    public void SetPropinaOnTicket(final sdTicket currentTicket,final String _MEDIO,final Double _IMPORTE,final String _DIVISA) {
        sdTicketPayment PAGO = currentTicket.AddLineaPago();

        // The payment is frozen while its fields are filled one by one and unfrozen at the end, so
        // the setters run as one batch.
        PAGO.Freeze();
        PAGO.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
        PAGO.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        // The line number is taken from the size of the payment list after AddLineaPago has run.
        PAGO.setLinea(currentTicket.GetPagosTicket().size());
        PAGO.setMedioPago(_MEDIO);
        PAGO.setMedioPago_Nombre(cPersistMedios.getNombre(_MEDIO));
        PAGO.setEstado("A");

        // An empty or missing currency falls back to the configured client currency. The
        // comparison below then takes the same-currency branch.
        if (!pBasics.isNotNullAndEmpty(_DIVISA)) {
            PAGO.setDivisa(fpConfigData.getConfig("CLNT", "DIVISA"));
        } else {
            PAGO.setDivisa(_DIVISA);
        }

        if (pBasics.isEquals(PAGO.getDivisa(), fpConfigData.getConfig("CLNT", "DIVISA"))) {
            PAGO.setImporte(_IMPORTE);
            PAGO.setImporteDivisa(_IMPORTE);
            PAGO.setTotalRecibido(_IMPORTE);
        } else {
            ContentValues _divisa = cDBCurrencies.GetDivisa(PAGO.getDivisa());
            if (_divisa!=null) {
                // Converts the amount into the main currency by dividing by the currency's
                // Conversion value. For example, 20.0 at Conversion 4.0 stores Importe 5.0 and
                // TotalRecibido 5.0, while ImporteDivisa keeps the 20.0 that was handed over.
                Double zImportePrincipal = _IMPORTE / _divisa.getAsDouble("Conversion");
                PAGO.setImporte(zImportePrincipal);
                PAGO.setImporteDivisa(_IMPORTE);
                PAGO.setTotalRecibido(zImportePrincipal);
            } else {
                // If the currency record is not found, the amount is stored unconverted in all
                // three fields, the same as for the main currency.
                PAGO.setImporte(_IMPORTE);
                PAGO.setImporteDivisa(_IMPORTE);
                PAGO.setTotalRecibido(_IMPORTE);
            }
        }

        PAGO.setCajaCobro(fpConfigData.getConfig("CAJA","CAJA"));
        PAGO.UnFreeze();
    }

    public void SetSalesActions() {
        this.GenericActionBar = new fpActionBar(this.context);

        this.GenericActionBar.ActivityMenu = this.ActivityMenu;
        this.GenericActionBar.DrawerMenu = this.DrawerMenu;

        this.GenericActionBar.setParentView(this.layoutActionsPDA);

        this.GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        // Kiosk mode gets only a single exit action, under the "Continuar" code with the "Salir"
        // caption.
        if (!(cMainObject.INSTANCE.getCurrentPragma().isKiosk)) {

                this.GenericActionBar.AddAction(this.CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar")).setForceShow(fpAction.ForceShowEnum.IconText);

                fpDeviceScanner deviceScanner = dDevices.loadDeviceScanner();
                // The barcode action is added only for scanners that use the camera or are
                // triggered. Its presence changes whether Tarifa and Acciones are mandatory below.
                if (deviceScanner != null && (deviceScanner.IsCamera() || deviceScanner.IsTriggered()))
                    this.GenericActionBar.AddAction(this.CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);

                this.GenericActionBar.AddAction(this.CreateAction("SearchProducts", cCommon.getLanguageString(R.string.searchProducts), "aa_searchproducts")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(true);

                this.GenericActionBar.AddAction(this.CreateAction("SearchReceipts", cCommon.getLanguageString(R.string.searchReceipts), "aa_searchtickets")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);

                this.GenericActionBar.AddAction(this.CreateAction("Cliente", cCommon.getLanguageString(R.string.Cliente), "aa_clientes")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(true);

                // Tarifa is mandatory when there is no barcode action, or on screens of 6 inches
                // and above. Otherwise it may be hidden when space runs out.
                if (this.GenericActionBar.getActionByCode("CodBarras")==null)
                    this.GenericActionBar.AddAction(this.CreateAction("Tarifa", cCommon.getLanguageString(R.string.Tarifa), "aa_tarifas")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(true);
                else if (pBasics.isPlus6Inch())
                    this.GenericActionBar.AddAction(this.CreateAction("Tarifa", cCommon.getLanguageString(R.string.Tarifa), "aa_tarifas")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(true);
                else
                    this.GenericActionBar.AddAction(this.CreateAction("Tarifa", cCommon.getLanguageString(R.string.Tarifa), "aa_tarifas")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(false);

                // The service-kind action appears only if at least one POS service type exists.
                if (cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos) > 0)
                    this.GenericActionBar.AddAction(this.CreateAction("TiposServicio", cCommon.getLanguageString(R.string.Servicio), "aa_servicekind")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);

                // On screens of 8 inches and above, the Acciones action is not added to the bar.
                boolean shouldShowInMencu = pBasics.isPlus8Inch() ? true : false;

                if (!shouldShowInMencu) {
                    if (this.GenericActionBar.getActionByCode("CodBarras")==null) {
                        if (pBasics.isPlus6Inch())
                            this.GenericActionBar.AddAction(this.CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(true);
                        else
                            this.GenericActionBar.AddAction(this.CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(false);
                    } else {
                        this.GenericActionBar.AddAction(this.CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(false);
                    }
                }
        } else {
            this.GenericActionBar.AddAction(this.CreateAction("Continuar", cCommon.getLanguageString(R.string.Salir), "aa_continuar")).setForceShow(fpAction.ForceShowEnum.IconText);
        }

        // The visual component is built only after every action has been added, so it includes all
        // of them.
        this.GenericActionBar.CreateVisualComponent();
        this.GenericActionBar.Show();
    }
}
