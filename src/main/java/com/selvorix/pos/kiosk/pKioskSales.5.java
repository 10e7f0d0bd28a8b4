package com.selvorix.pos.kiosk;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cFastPayment;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.TicketNumbers;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.pConfigurationLauncher;
import com.selvorix.pos.pPayment;
import com.selvorix.pos.pUserLogin;

import helpers.TicketTotals;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class pKioskSales extends cGenericActivity {

    public Context context;
    public cTicketView ticketView;
    public sdTicket ticket;
    public inoutBusy busyDialog = null;
    public final Semaphore cobroSemaphore = new Semaphore(1, true);
    public String pendingKey = null;
    public static Integer sessionCounter = Integer.valueOf(0);
    public Object adyenResultManager2;
    public static final Object busyLock = new Object();
    protected Intent callingIntent;
    public cExporterPaymentSkeleton paymentExporter = null;

    /**
     * Adds a tip as its own payment line. The line is frozen while its fields are filled and
     * unfrozen at the end.
     */
    public void SetPropinaOnTicket(sdTicket actualTicket, String codigoPropina, Double importePropina, String divisaPropina) {
        sdTicketPayment lineaPropina = actualTicket.AddLineaPago();
        lineaPropina.Freeze();
        lineaPropina.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
        SimpleDateFormat sdfDateToFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        lineaPropina.setFechaCreacion(sdfDateToFormat.format(new Date()));
        // The line number is the size of the payment list at this point, after AddLineaPago has
        // run.
        lineaPropina.setLinea(actualTicket.GetPagosTicket().size());
        lineaPropina.setMedioPago(codigoPropina);
        lineaPropina.setMedioPago_Nombre(cPersistMedios.getNombre(codigoPropina));
        lineaPropina.setEstado("A");
        // An empty or null currency falls back to the client's configured currency.
        if (!pBasics.isNotNullAndEmpty(divisaPropina))
            lineaPropina.setDivisa(fpConfigData.getConfig("CLNT", "DIVISA"));
        else
            lineaPropina.setDivisa(divisaPropina);
        if (pBasics.isEquals(lineaPropina.getDivisa(), fpConfigData.getConfig("CLNT", "DIVISA"))) {
            lineaPropina.setImporte(importePropina);
            lineaPropina.setImporteDivisa(importePropina);
            lineaPropina.setTotalRecibido(importePropina);
        } else {
            ContentValues rw = cDBCurrencies.GetDivisa(lineaPropina.getDivisa());
            if (rw != null) {
                // A foreign tip is divided by the currency's Conversion factor to get the base
                // amount, while ImporteDivisa keeps the amount as entered. For example, a tip of
                // 10 with a Conversion of 2 gives Importe 5 and ImporteDivisa 10.
                Double importeac = importePropina / rw.getAsDouble("Conversion");
                lineaPropina.setImporte(importeac);
                lineaPropina.setImporteDivisa(importePropina);
                lineaPropina.setTotalRecibido(importeac);
            } else {
                lineaPropina.setImporte(importePropina);
                lineaPropina.setImporteDivisa(importePropina);
                lineaPropina.setTotalRecibido(importePropina);
            }
        }
        lineaPropina.setCajaCobro(fpConfigData.getConfig("CAJA", "CAJA"));
        lineaPropina.UnFreeze();
    }

    /**
     * Charging only goes ahead after pPayment confirms the ticket can be finalized. A false result
     * ends here and nothing else happens.
     */
    public void ShowFastCobroContinue(String mediopago, boolean restart) {
        pPayment.isReadyToFinalize(this, ticket, new cFastPayment.OnReadyToFinalizeListener() {
            @Override
            public void onResult(boolean result, int linea) {
                if (result)
                    ShowFastCobroContinue2(mediopago,restart);
            }
        });
    }

    /**
     * Runs one fast payment for the given method. It handles only the Cash and CreditCard kinds;
     * any other kind does nothing.
     */
    public void ShowFastCobroContinue2(String mediopago,boolean restart) {
        resetAutoCloseVentaTimer();

        cFastPayment.FastCobroKindEnum fck= this.getFastCobroKind(mediopago);
        switch (fck) {
            case Cash: {
                // The semaphore has one permit and tryAcquire does not wait, so a second tap while
                // a payment is still running is silently dropped instead of queued.
                if (!cobroSemaphore.tryAcquire()) return;
                synchronized (busyLock) {
                    if (busyDialog==null)
                        busyDialog = inoutBusy.show(context,true);
                }
                String CAJAImpresionActiva = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (!pBasics.isNotNullAndEmpty(CAJAImpresionActiva))
                    CAJAImpresionActiva = "S";
                // An empty IMPRACTIVA value is treated as "S". When printing is forced, "S" is
                // stored regardless of the configured value.
                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : CAJAImpresionActiva);
                // Every payment line already on the ticket is set to state "D" before the forced
                // method is charged, so earlier attempts do not count towards the new total.
                for (sdTicketPayment loopPago : ticket.GetPagosTicket()) loopPago.setEstado("D");
                double importePropina=this.calculateTips(ticket);
                // The auto-close timer is turned off while the payment is in progress. The
                // listener resets it as soon as a result arrives.
                this.disableAutoCloseVentaTimer();
                cFastPayment mCOLabel=new cFastPayment(this,this.adyenResultManager2);
                mCOLabel.CTICKETPREVIEW = null;
                mCOLabel.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(ticket);
                mCOLabel.TICKET = ticket;
                mCOLabel.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {

                    @Override
                    public void onResult(Object r, boolean result) {

                        resetAutoCloseVentaTimer();

                        if (result) {
                            // When restart is set, the sale is not cleared in place. Instead the
                            // stored ticket is read back and its kitchen number is shown.
                            if (restart) {
                                try {
                                    synchronized (busyLock) {
                                        inoutBusy.destroy(pKioskSales.this.busyDialog);
                                        pKioskSales.this.busyDialog = null;
                                    }
                                } catch (Exception e) {}
                                // The permit is released before the ticket is re-read and the
                                // number screen is shown, so a new payment can be accepted while
                                // those steps are still running.
                                pKioskSales.this.cobroSemaphore.release();

                                sdTicket tAux=pKioskSales.this.ticket;
                                if (tAux!=null) {
                                    String caja = tAux.GetCabecera().getCaja();
                                    int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                    String invoice = cTicket.ObtenerInvoice(tAux);
                                    double totalTicket = cTicket.CalcularTotal(tAux);
                                    double devolver = cTicket.CalcularCambio(tAux);
                                    double propina = cTicket.GetPropina(tAux.GetCabecera());

                                    showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                        @Override
                                        public void processed() {
                                            // Recuperamos el ticket de base de datos
                                            cDBTicket.cCommGetTicketData ctdM=new cDBTicket.cCommGetTicketData();
                                            ctdM.CAJA=caja;
                                            ctdM.CODIGO=codigoTicket;
                                            ctdM.TRAINING=cMainObject.INSTANCE.getTRAINING();
                                            // The ticket is reloaded read-only by its till and
                                            // number, and only its kitchen code is used.
                                            ctdM.ReadOnly=true;
                                            cDBTicket.cCommGetTicket gct=new cDBTicket.cCommGetTicket();
                                            gct.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                @Override
                                                public void onCompleted(syTickets.syResult syResult, sdTicket ticketRecuperado) {
                                                    if (syResult==syTickets.syResult.syOK) {
                                                        Intent intent = new Intent(pKioskSales.this, pKioskNumber.class);
                                                        intent.putExtra("NUMBER",ticketRecuperado.GetCabecera().getCodigoCocina());
                                                        intent.putExtra("LANGUAGE",pKioskSales.getSalesIndex(pKioskSales.this));
                                                        // Request code 1003 is the number screen. It
                                                        // receives the kitchen code and the current sales
                                                        // language.
                                                        startActivityForResult(intent, 1003);
                                                    } else {
                                                        // If the stored ticket cannot be read back, the
                                                        // activity closes instead of showing the number.
                                                        pKioskSales.this.finish();
                                                    }
                                                }
                                            });
                                            gct.execute(ctdM);
                                        }
                                    });
                                }
                                // Returning here skips the release at the end of the listener,
                                // because this branch has already destroyed the busy dialog and
                                // released the permit above.
                                return;
                            } else {

                                StringBuilder logText = new StringBuilder("Terminal=");
                                TicketCashBoxUtils.appendCashBox(pKioskSales.this.ticket, logText, "; Receipt=");
                                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado", logText.append(pKioskSales.this.ticket.GetCabecera().getNumticket()).toString());

                                String modelo = fpConfigData.getConfig("CLNT", "MODELO");
                                String sinomesas = fpConfigData.getConfig("CLNT", "FORZARMESASINO");
                                // A scale model always behaves as if the table setting were off.
                                if (fpConfigData.isScaleModelEnabled())
                                    sinomesas = "N";
                                String forceZone = fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO");
                                // The ticket is reset in place only when tables are not forced, no
                                // default zone is set and MODELO is not "1". Otherwise the
                                // activity returns a result and finishes.
                                if (!pBasics.isEquals(sinomesas, "S") && !pBasics.isNotNullAndEmpty(forceZone) && !pBasics.isEquals("1", modelo)) {
                                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(com.selvorix.pos.R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(TicketTotals.getExtraTotal(pKioskSales.this.ticket) + calculateTips(pKioskSales.this.ticket));

                                    sdTicket tAux=pKioskSales.this.ticket;
                                    if (tAux!=null) {
                                        String caja = tAux.GetCabecera().getCaja();
                                        int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                        String invoice = cTicket.ObtenerInvoice(tAux);
                                        double totalTicket = cTicket.CalcularTotal(tAux);
                                        double devolver = cTicket.CalcularCambio(tAux);
                                        double propina = cTicket.GetPropina(tAux.GetCabecera());

                                        showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
                                                // The empty ticket is shown and the listeners are
                                                // removed before the references are dropped, so the
                                                // view does not keep reacting to the paid ticket.
                                                pKioskSales.getTicketView(pKioskSales.this).ShowEmptyTicket();
                                                pKioskSales.this.ticket.clearAllListeners();
                                                pKioskSales.this.ticketView.TICKET=null;
                                                pKioskSales.this.ticket=null;
                                                // A scale model never asks for user login after a
                                                // sale.
                                                String usuariosino = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                                                if (fpConfigData.isScaleModelEnabled())
                                                    usuariosino = "N";
                                                if (pBasics.isEquals(usuariosino, "S")) {
                                                    if (pKioskSales.this.ticketView != null)
                                                        pKioskSales.this.ticketView.IS_LOGEANDO_NOW = true;
                                                    Intent intent = new Intent(pKioskSales.this, pUserLogin.class);
                                                    intent.putExtra("INSIDEPLANO", true);

                                                    pKioskSales.this.startActivityForResult(intent, 52);
                                                } else {
                                                    // When MODELO is "1", no new ticket is opened here.
                                                    if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "MODELO"), "1"))
                                                        openOrCreateTicket(fpConfigData.getConfig("CAJA", "CAJA"));
                                                }


                                            }
                                        });
                                    }
                                } else {

                                    sdTicket tAux=pKioskSales.this.ticket;
                                    if (tAux!=null) {
                                        String caja = tAux.GetCabecera().getCaja();
                                        int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                        String invoice = cTicket.ObtenerInvoice(tAux);
                                        double totalTicket = cTicket.CalcularTotal(tAux);
                                        double devolver = cTicket.CalcularCambio(tAux);
                                        double propina = cTicket.GetPropina(tAux.GetCabecera());

                                        showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {

                                                // The caller receives an empty till, a code of 0 and
                                                // LASTACTION "C", with result code 1.
                                                pKioskSales.this.callingIntent = new Intent();
                                                pKioskSales.this.callingIntent.putExtra("CAJA", "");
                                                pKioskSales.this.callingIntent.putExtra("CODIGO", 0);
                                                pKioskSales.this.callingIntent.putExtra("LASTACTION", "C");
                                                pKioskSales.this.ticket=null;

                                                // The view is closed and destroyed before its
                                                // reference is cleared, so nothing keeps a reference
                                                // to a dismissed view.
                                                if (pKioskSales.this.ticketView!=null) {
                                                    pKioskSales.this.ticketView.CloseView();
                                                    pKioskSales.this.ticketView.Destroy();
                                                }
                                                pKioskSales.this.ticketView=null;

                                                try {
                                                    synchronized (busyLock) {
                                                        inoutBusy.destroy(pKioskSales.this.busyDialog);
                                                        pKioskSales.this.busyDialog = null;
                                                    }
                                                } catch (Exception e) {}
                                                pKioskSales.this.cobroSemaphore.release();

                                                setResult(1, pKioskSales.this.callingIntent);
                                                finish();
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        // This cleanup runs on every result, including failures, so the busy
                        // dialog is always removed and the permit is always returned.
                        try {
                            synchronized (busyLock) {
                                inoutBusy.destroy(pKioskSales.this.busyDialog);
                                pKioskSales.this.busyDialog = null;
                            }
                        } catch (Exception e) {}
                        pKioskSales.this.cobroSemaphore.release();

                    }

                });

                // The last collected label is built from the header amount plus tips before
                // FinalizarFast starts, so the listener's showLastTendered calls read it already
                // filled in. For example, 12.50 plus 1.50 in tips is formatted as 14.00.
                cCommon.LAST_VALUE_COBRADO=cCommon.getLanguageString(com.selvorix.pos.R.string.Codigo_ultimo_ticket)+" "+cMain.getNFormat().format(ticket.GetCabecera().getImporte().doubleValue() + importePropina);
                // Passes 0 as the amount and PaymentMethodForced with the chosen method, so the
                // payment is not taken through the interactive payment screen.
                mCOLabel.FinalizarFast(0d, cFastPayment.FastCobroKindEnum.PaymentMethodForced,mediopago);
                break;
            }
            case CreditCard: {
                // The same single permit guards both payment kinds, so a card payment cannot start
                // while a cash payment holds it, and the other way round.
                if (!cobroSemaphore.tryAcquire()) return;

                psCommon.INSTANCE.isExtendedLog();
                String CAJAImpresionActiva = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (!pBasics.isNotNullAndEmpty(CAJAImpresionActiva))
                    CAJAImpresionActiva = "S";
                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : CAJAImpresionActiva);
                // Every payment line already on the ticket is set to state "D" first, so only the
                // card payment started below counts towards the total.
                for (sdTicketPayment loopPago : ticket.GetPagosTicket()) loopPago.setEstado("D");
                double importePropina=this.calculateTips(ticket);
                fpBaseDevice datosConexion = dDevices.loadDevicePaymentGateway();
                if (datosConexion != null) {
                    // instantiatePayment picks a terminal driver from the device code and port. If
                    // no gateway is configured, paymentExporter stays null and cFastPayment gets
                    // no terminal.
                    cExporterPaymentSkeleton datafono = cExporterPaymentSkeleton.instantiatePayment(datosConexion.getDeviceModel().getDeviceCode(), datosConexion.getPort());
                    paymentExporter = datafono;
                    if (datafono != null) {
                        datafono.startPaymentProcedure(this);
                        // mCallerActivity is set only after startPaymentProcedure has already been
                        // called.
                        paymentExporter.mCallerActivity = this;
                    }
                } else
                    paymentExporter = null;
                this.disableAutoCloseVentaTimer();
                cFastPayment mCOLabel=new cFastPayment(this, this.adyenResultManager2);
                mCOLabel.mEXPY =paymentExporter;
                mCOLabel.CTICKETPREVIEW = null;
                mCOLabel.DeviceDRA = null;
                mCOLabel.DeviceVFD = null;
                mCOLabel.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(ticket);
                mCOLabel.TICKET = ticket;
                mCOLabel.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {

                    @Override
                    public void onResult(Object r, boolean result) {

                        resetAutoCloseVentaTimer();
                        // The terminal reference is dropped as soon as any result arrives, whether
                        // the payment succeeded or failed.
                        paymentExporter = null;
                        if (result) {
                            if (restart) {
                                try {
                                    synchronized (busyLock) {
                                        inoutBusy.destroy(pKioskSales.this.busyDialog);
                                        pKioskSales.this.busyDialog = null;
                                    }
                                } catch (Exception e) {}
                                pKioskSales.this.cobroSemaphore.release();

                                sdTicket tAux=pKioskSales.this.ticket;
                                if (tAux!=null) {
                                    String caja = tAux.GetCabecera().getCaja();
                                    int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                    String invoice = cTicket.ObtenerInvoice(tAux);
                                    double totalTicket = cTicket.CalcularTotal(tAux);
                                    double devolver = cTicket.CalcularCambio(tAux);
                                    double propina = cTicket.GetPropina(tAux.GetCabecera());
                                    showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                        @Override
                                        public void processed() {
                                            // Recuperamos el ticket de base de datos
                                            cDBTicket.cCommGetTicketData ctdM=new cDBTicket.cCommGetTicketData();
                                            ctdM.CAJA=caja;
                                            ctdM.CODIGO=codigoTicket;
                                            ctdM.TRAINING=cMainObject.INSTANCE.getTRAINING();
                                            ctdM.ReadOnly=true;
                                            cDBTicket.cCommGetTicket gct=new cDBTicket.cCommGetTicket();
                                            gct.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                @Override
                                                public void onCompleted(syTickets.syResult syResult, sdTicket ticketRecuperado) {
                                                    if (syResult==syTickets.syResult.syOK) {
                                                        Intent intent = new Intent(pKioskSales.this, pKioskNumber.class);
                                                        intent.putExtra("NUMBER",ticketRecuperado.GetCabecera().getCodigoCocina());
                                                        intent.putExtra("LANGUAGE",pKioskSales.getSalesIndex(pKioskSales.this));
                                                        startActivityForResult(intent, 1003);
                                                    } else {
                                                        pKioskSales.this.finish();
                                                    }
                                                }
                                            });
                                            gct.execute(ctdM);
                                        }
                                    });
                                }
                                // Returning here skips the release at the end of the listener,
                                // because this branch already released the permit above.
                                return;
                            } else {
                                // For MODELO "1", a card sale returns a result and finishes the
                                // activity instead of opening a new ticket.
                                if (pBasics.isEquals("1",fpConfigData.getConfig("CLNT", "MODELO"))) {
                                    sdTicket tAux=pKioskSales.this.ticket;
                                    if (tAux!=null) {
                                        String caja = tAux.GetCabecera().getCaja();
                                        int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                        String invoice = cTicket.ObtenerInvoice(tAux);
                                        double totalTicket = cTicket.CalcularTotal(tAux);
                                        double devolver = cTicket.CalcularCambio(tAux);
                                        double propina = cTicket.GetPropina(tAux.GetCabecera());

                                        showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {

                                                pKioskSales.this.callingIntent = new Intent();
                                                pKioskSales.this.callingIntent.putExtra("CAJA", "");
                                                pKioskSales.this.callingIntent.putExtra("CODIGO", 0);
                                                pKioskSales.this.callingIntent.putExtra("LASTACTION", "C");
                                                pKioskSales.this.ticket=null;

                                                if (pKioskSales.this.ticketView!=null) {
                                                    pKioskSales.this.ticketView.CloseView();
                                                    pKioskSales.this.ticketView.Destroy();
                                                }
                                                pKioskSales.this.ticketView=null;

                                                pKioskSales.this.cobroSemaphore.release();

                                                setResult(1, pKioskSales.this.callingIntent);
                                                finish();
                                            }
                                        });
                                    }

                                } else {
                                    cCommon.LAST_VALUE_COBRADO=cCommon.getLanguageString(com.selvorix.pos.R.string.Codigo_ultimo_ticket)+" "+cMain.getNFormat().format(TicketTotals.getExtraTotal(pKioskSales.this.ticket) + calculateTips(pKioskSales.this.ticket));

                                    sdTicket tAux=pKioskSales.this.ticket;
                                    if (tAux!=null) {
                                        String caja = tAux.GetCabecera().getCaja();
                                        int codigoTicket = TicketNumbers.getTicketNumber(tAux);
                                        String invoice = cTicket.ObtenerInvoice(tAux);
                                        double totalTicket = cTicket.CalcularTotal(tAux);
                                        double devolver = cTicket.CalcularCambio(tAux);
                                        double propina = cTicket.GetPropina(tAux.GetCabecera());

                                        showLastTendered(caja, codigoTicket, totalTicket, propina, devolver, true, cCommon.LAST_VALUE_COBRADO, invoice, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
                                                pKioskSales.getTicketView(pKioskSales.this).ShowEmptyTicket();
                                                pKioskSales.this.ticket.clearAllListeners();
                                                pKioskSales.this.ticketView.TICKET=null;
                                                pKioskSales.this.ticket=null;

                                                String usuariosino = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                                                if (fpConfigData.isScaleModelEnabled())
                                                    usuariosino = "N";
                                                if (pBasics.isEquals(usuariosino, "S")) {
                                                    if (pKioskSales.this.ticketView != null)
                                                        pKioskSales.this.ticketView.IS_LOGEANDO_NOW = true;
                                                    Intent intent = new Intent(pKioskSales.this, pUserLogin.class);
                                                    intent.putExtra("INSIDEPLANO", true);
                                                    pKioskSales.this.startActivityForResult(intent, 52);
                                                } else {
                                                    if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "MODELO"), "1"))
                                                        openOrCreateTicket(fpConfigData.getConfig("CAJA", "CAJA"));
                                                }


                                            }
                                        });
                                    }
                                }
                            }
                        }

                        // Returns the permit on every result, including failed card payments, so
                        // another payment can be started.
                        cobroSemaphore.release();
                    }

                });
                // This is set before FinalizarFast runs so the listener can show it. The listener
                // may overwrite it with the extra total plus tips.
                cCommon.LAST_VALUE_COBRADO=cCommon.getLanguageString(com.selvorix.pos.R.string.Codigo_ultimo_ticket)+" "+cMain.getNFormat().format(ticket.GetCabecera().getImporte().doubleValue() + importePropina);
                mCOLabel.FinalizarFast(0d, cFastPayment.FastCobroKindEnum.PaymentMethodForced,mediopago);
                break;
            }
            default:
                break;
        }
    }

    public void ShowViewClientes() {
        Intent intent = new Intent(context, pConfigurationLauncher.class);
        Bundle bundle = new Bundle();
        intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
        startActivityForResult(intent, 100);
    }

    /**
     * Called once the last-tendered summary has been dealt with, so the next step of the sale flow
     * can run.
     */
    static public interface iLastTenderedCallback {
        void processed();
    }

}
