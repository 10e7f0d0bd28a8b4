/*
 * Wraps the asynchronous ticket calls of syTickets in small command objects for the point-of-sale
 * screens. Each command takes a public data holder, calls one syTickets method with a callback,
 * and on completion passes the result to a shared static handler and then to an optional listener.
 * The handlers show error toasts, refresh the ticket adapter and keep the pending-ticket list in
 * step. Creating a ticket chains four steps: a server-version check for android and windows
 * connections, a journey check, a request for the next number, and a save-and-lock. Static helpers
 * below fill ticket lines with article data, compute prices and work out the change due.
 */
package com.selvorix.pos.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.CursorColumnMatcher;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetJsonBuild;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.commons.syncro.syAdmin;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.commons.syncro.syTickets.IDeleteTicket;
import com.selvorix.pos.commons.syncro.syTickets.IGetTicket;
import com.selvorix.pos.commons.syncro.syTickets.IGetTicketByTable;
import com.selvorix.pos.commons.syncro.syTickets.IGetTicketByTableAndLock;
import com.selvorix.pos.commons.syncro.syTickets.IGetTicketTableListByZoneTable;
import com.selvorix.pos.commons.syncro.syTickets.IIncreasePrintCounter;
import com.selvorix.pos.commons.syncro.syTickets.IKitchenPrint;
import com.selvorix.pos.commons.syncro.syTickets.INextCallback;
import com.selvorix.pos.commons.syncro.syTickets.IPrintTicket;
import com.selvorix.pos.commons.syncro.syTickets.IPrintTicketRegalo;
import com.selvorix.pos.commons.syncro.syTickets.IProformaPrinted;
import com.selvorix.pos.commons.syncro.syTickets.IProformaTicket;
import com.selvorix.pos.commons.syncro.syTickets.ISaveInfoExtra;
import com.selvorix.pos.commons.syncro.syTickets.ISaveTicket;
import com.selvorix.pos.commons.syncro.syTickets.ISaveTicketAndLockNoKitchen;
import com.selvorix.pos.commons.syncro.syTickets.ISaveTicketAndUnlock;
import com.selvorix.pos.commons.syncro.syTickets.ISaveTicketAndUnlockAndPrint;
import com.selvorix.pos.commons.syncro.syTickets.ISetUsedVoucher;
import com.selvorix.pos.commons.syncro.syTickets.IUnLockTicket;
import com.selvorix.pos.commons.syncro.syTickets.IValeTicket;
import com.selvorix.pos.commons.syncro.syTickets.syResult;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.licensemgr.cLicenseManager;

import com.selvorix.pos.commons.persistence.TicketTotals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Has no state of its own. The nested commands are static and share the static completion handlers
 * in the Errors region, so every screen that saves, deletes or unlocks a ticket gets the same
 * toasts and the same adapter refresh.
 */
public class cDBTicket  {

    /*Callback reporting the result of a ticket operation and the affected ticket, if any*/
    public interface OncCommCompleted {
        /**
         * ticket is the ticket the command worked on, or null. Commands that only know a box and a
         * code (delete, unlock, proforma, print counter, extra info) always pass null.
         */
        void onCompleted(syTickets.syResult result,sdTicket ticket);
    }

//region cCommSaveTicket
    public static class cCommSaveTicketData {
        /**
         * Passed unchanged to every syTickets call this command makes.
         */
        public Boolean TRAINING;
        public sdTicket TICKET;
        public boolean PRINT = false;
        /**
         * Defaults to true. When false, saveTicketOnly runs, PRINT is ignored and the ticket stays
         * locked.
         */
        public boolean UNLOCK = true;
        /**
         * When either LINEKITCHEN or ORDERKITCHEN is non-null, execute goes to kitchenPrint and
         * ignores UNLOCK and PRINT completely.
         */
        public sdTicketLine LINEKITCHEN = null;
        public String ORDERKITCHEN = null;
        /**
         * CLAIMTOKITCHEN and PASSTOKITCHEN are read only by kitchenPrint, which forwards them to
         * syTickets.kitchenPrint.
         */
        public boolean CLAIMTOKITCHEN = false;
        public boolean PASSTOKITCHEN = false;
        /**
         * Read only by saveAndUnlock. The other save paths do not take a kitchen-print flag.
         */
        public boolean PRINTKITCHEN = true;
    }
    /**
     * Each execute makes exactly one syTickets call, and its callback reports to the listener
     * once. The save paths also report to SaveTicketCompleted.
     */
    public static class cCommSaveTicket {
        /**
         * The anonymous callbacks read this field rather than a captured copy. If execute is
         * called again on the same instance before a reply arrives, the earlier reply reads the
         * new request.
         */
        public cCommSaveTicketData data;

        public OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted listener) { this.listener = listener; }

        /**
         * Example: no kitchen line or order, UNLOCK true and PRINT false runs saveAndUnlock. If
         * UNLOCK is false, saveTicketOnly runs whatever PRINT says.
         */
        public void  execute(cCommSaveTicketData data) {
            // Must be stored before any of the call methods run, because they all read this.data.
            this.data = data;
            if ((this.data.LINEKITCHEN == null) && (this.data.ORDERKITCHEN == null)) {
                if (this.data.UNLOCK == false)
                    saveTicketOnly();
                else {
                    if (this.data.PRINT == true)
                        saveAndUnlockAndPrint();
                    else
                        saveAndUnlock();
                }
            }
            else kitchenPrint();
        };
        /**
         * Does not pass through SaveTicketCompleted, so the adapter is not refreshed and the
         * pending-ticket list is not changed here. The listener still receives the ticket on every
         * result.
         */
        public final void  kitchenPrint() {
            syTickets.kitchenPrint(this.data.TICKET,this.data.ORDERKITCHEN,this.data.LINEKITCHEN,this.data.CLAIMTOKITCHEN,this.data.PASSTOKITCHEN,new IKitchenPrint() {
                @Override
                public void completed(syResult result, Integer codigoCocina) {
                    // The kitchen code is copied into the header only when the call succeeds and
                    // the server returns one. The listener is notified either way.
                    if ((result== syTickets.syResult.syOK)&&(codigoCocina!=null)) data.TICKET.GetCabecera().setCodigoCocina(codigoCocina);
                    if (listener!=null) listener.onCompleted(result,data.TICKET);
                }
            });
        };
        public final void  saveTicketOnly() {
            // Saves without unlocking. The completion path matches the other save paths:
            // SaveTicketCompleted, then the listener.
            syTickets.saveTicket(this.data.TRAINING,this.data.TICKET,new ISaveTicket() {
                @Override
                public void completed(syResult result) {
                    // Builds the ticket id for the error toast from the cash box that
                    // appendCashBox writes with the separator "/", followed by the ticket number
                    // formatted by the shared number format.
                    StringBuilder strCaja = new StringBuilder();
                    TicketCashBoxUtils.appendCashBox(data.TICKET,strCaja,"/");
                    // getDFormat is used without a null check here. saveAndUnlock is the only save
                    // path that checks for null.
                    SaveTicketCompleted(result,strCaja.append(cMainObject.INSTANCE.getDFormat().format(data.TICKET.GetCabecera().getNumticket().doubleValue())).toString(),data.TICKET.GetCabecera());
                    if (listener!=null) listener.onCompleted(result,data.TICKET);
                }
            });
        };
        /**
         * Sends PRINTKITCHEN along with the save. The reply is handled like the other save paths,
         * except for how the id string is built.
         */
        public final void  saveAndUnlock() {
            syTickets.saveTicketAndUnlock(this.data.TRAINING,this.data.TICKET,this.data.PRINTKITCHEN,new ISaveTicketAndUnlock() {
                @Override
                public void completed(syResult result) {
                    // With a number format set, the id is the header's getCaja plus "/" plus the
                    // formatted number, without going through appendCashBox. Without one,
                    // appendCashBox is used and the number is appended as a raw double, so 42
                    // reads "42.0".
                    if (cMainObject.INSTANCE.getDFormat()!=null)
                        SaveTicketCompleted(result,data.TICKET.GetCabecera().getCaja()+"/"+cMainObject.INSTANCE.getDFormat().format(data.TICKET.GetCabecera().getNumticket().doubleValue()),data.TICKET.GetCabecera());
                    else {
                        StringBuilder strCaja = new StringBuilder();
                        TicketCashBoxUtils.appendCashBox(data.TICKET,strCaja,"/");
                        SaveTicketCompleted(result,strCaja.append(data.TICKET.GetCabecera().getNumticket().doubleValue()).toString(),data.TICKET.GetCabecera());
                    }
                    if (listener!=null) listener.onCompleted(result,data.TICKET);
                }
            });
        };
        /**
         * Saves, unlocks and prints in a single server call. There is no kitchen flag on this
         * path.
         */
        public final void  saveAndUnlockAndPrint() {
            syTickets.saveTicketAndUnlockAndPrint(this.data.TRAINING,this.data.TICKET,new ISaveTicketAndUnlockAndPrint() {
                @Override
                public void completed(syResult result) {
                    StringBuilder strCaja = new StringBuilder();
                    TicketCashBoxUtils.appendCashBox(data.TICKET,strCaja,"/");
                    SaveTicketCompleted(result,strCaja.append(cMainObject.INSTANCE.getDFormat().format(data.TICKET.GetCabecera().getNumticket().doubleValue())).toString(),data.TICKET.GetCabecera());
                    if (listener!=null) listener.onCompleted(result,data.TICKET);
                }
            });
        }
    }
//endregion

//region cCommValeTicket
    public static class cCommValeTicketData {
        public Boolean TRAINING;
        public sdTicket TICKET;
        public sdTicketPayment PAGO;
    }
    /**
     * Has no listener. The only result a caller sees is the error toast that ValeTicketCompleted
     * shows for a non-OK reply.
     */
    public static class cCommValeTicket {
        public void execute(cCommValeTicketData data) {
            syTickets.valeTicket(data.TRAINING, data.TICKET, data.PAGO,new IValeTicket() {
                @Override
                public void completed(syResult result) {
                    StringBuilder strCaja = new StringBuilder();
                    TicketCashBoxUtils.appendCashBox(data.TICKET,strCaja,"/");
                    // The id in the toast is built the same way as in the save paths: the cash
                    // box, "/", then the formatted ticket number.
                    ValeTicketCompleted(result,strCaja.append(cMainObject.INSTANCE.getDFormat().format(data.TICKET.GetCabecera().getNumticket().doubleValue())).toString());
                }
            });
        };
    }
//endregion

//region cCommPrintTicketRegalo
    public static class cCommPrintTicketRegaloData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
    }
    /**
     * Like cCommPrintTicket but calls printTicketRegalo. It has no listener, so failure shows only
     * as a toast.
     */
    public static class cCommPrintTicketRegalo {
        public void execute(cCommPrintTicketRegaloData data) {
            syTickets.printTicketRegalo(data.TRAINING, data.CAJA, data.CODIGO,new IPrintTicketRegalo() {
                @Override
                public void completed(syResult result) {
                    // CAJA is used as it is, plus "/" and CODIGO through the shared number format.
                    // CODIGO must therefore be set.
                    PrintTicketRegaloCompleted(result,data.CAJA+"/"+cMainObject.INSTANCE.getDFormat().format(data.CODIGO));
                }
            });
        };
    }

//endregion

//region cCommPrintTicket
    public static class cCommPrintTicketData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
        /**
         * Defaults to false and is forwarded unchanged to syTickets.printTicket.
         */
        public Boolean REPRINT = false;
    }
    /**
     * Has no listener. PrintTicketCompleted turns a non-OK result into a toast and does not
     * refresh the adapter.
     */
    public static class cCommPrintTicket {
        public void execute(cCommPrintTicketData data) {
            syTickets.printTicket(data.TRAINING, data.CAJA, data.CODIGO, data.REPRINT, new IPrintTicket() {
                @Override
                public void completed(syResult result) {
                    PrintTicketCompleted(result,data.CAJA+"/"+cMainObject.INSTANCE.getDFormat().format(data.CODIGO));
                }
            });
        };
    }
//endregion

//region cDBGetXPrinter
    /** Prints a closed daily cash part of a terminal; the blind copy follows UP_VERARQUEO. */
    public static class cDBGetXPrinter {
        /**
         * Looks up the daily cash record by box and code and prints it. The third argument is
         * whether the current user holds UP_VERARQUEO.
         */
        public void execute(String caja, int codigo) {
            try {
                com.selvorix.pos.commons.persistence.cDailyCash.printDailyCash(com.selvorix.pos.commons.persistence.cDailyCash.getDailyCashByCode(caja, codigo), 1, cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO));
            } catch (Exception e) {
                // Any exception from the lookup or the print is printed here and not rethrown, so
                // the caller gets no sign of failure.
                e.printStackTrace();
            }
        }
    }
//endregion

//region cCommSetPrintProformaTicket
    public static class cCommSetPrintProformaTicketData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
        /**
         * Defaults to false. The value is forwarded to proformaPrinted as the new printed state.
         */
        public Boolean PRINTED = false;
    }
    public static class cCommSetPrintProformaTicket {
        public OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted listener) { this.listener = listener; }

        public void  execute(cCommSetPrintProformaTicketData data) {
            // Shows no toast and does not refresh the adapter. The listener always gets a null
            // ticket.
            syTickets.proformaPrinted(data.TRAINING,data.CAJA,data.CODIGO,data.PRINTED, new IProformaPrinted() {
                @Override
                public void completed(syResult result) {
                    if (listener!=null) listener.onCompleted(result,null);
                }
            });
        };
    }
    //endregion

//region cCommProformaTicket
    public static class cCommProformaTicketData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
    }
    public static class cCommProformaTicket {
        public OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted listener) { this.listener = listener; }

        /**
         * A failure first shows an error toast through ProformaTicketCompleted. The listener is
         * called afterwards with a null ticket, whatever the result.
         */
        public void  execute(cCommProformaTicketData data) {
            syTickets.proformaTicket(data.TRAINING,data.CAJA,data.CODIGO, new IProformaTicket() {
                @Override
                public void completed(syTickets.syResult result) {
                    ProformaTicketCompleted(result,data.CAJA+"/"+cMainObject.INSTANCE.getDFormat().format(data.CODIGO));
                    if (listener!=null) listener.onCompleted(result,null);
                }
            });
        };
    }
    //endregion

//region cCommSaveTicketAndLockNoKitchen
    public static class cCommSaveTicketAndLockNoKitchenData {
        public Boolean TRAINING;
        public sdTicket TICKET;
    }
    /**
     * Saves and locks the ticket for the current user without any kitchen step. Completion goes
     * through SaveTicketCompleted, so a successful save also updates the pending-ticket list.
     */
    public static class cCommSaveTicketAndLockNoKitchen {
        public OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted listener) { this.listener = listener; }
        public syTickets.syResult result;
        public cCommSaveTicketAndLockNoKitchenData data;

        public void  execute(cCommSaveTicketAndLockNoKitchenData data) {
            this.data = data;
            // The lock owner is the logged-in user from cMainObject, not a field of the request.
            syTickets.saveTicketAndLockNoKitchen(data.TRAINING,data.TICKET,cMainObject.INSTANCE.getUSUARIO(),new ISaveTicketAndLockNoKitchen() {
                @Override
                public void completed(syTickets.syResult result) {
                    StringBuilder strCaja = new StringBuilder();
                    TicketCashBoxUtils.appendCashBox(data.TICKET,strCaja,"/");
                    SaveTicketCompleted(result,strCaja.append(cMainObject.INSTANCE.getDFormat().format(data.TICKET.GetCabecera().getNumticket().doubleValue())).toString(),data.TICKET.GetCabecera());
                    if (listener!=null) listener.onCompleted(result,data.TICKET);
                }
            });

        };
    }
//endregion

//region cCommDeleteTicket
    public static class cCommDeleteTicketData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
        public String USUARIO;
        /**
         * A null or empty value is replaced with "N" in execute before the call.
         */
        public String ONLYOWNER;

        /**
         * The three flags below are forwarded unchanged to deleteTicket. Their defaults are
         * kitchen print on, full delete off, and cancel external order on.
         */
        public boolean                              PRINTKITCHEN                = true;

        public boolean                              FULLDELETE                  = false;

        public boolean                              CANCELEXTERNALORDER         = true;
    }
    public static class cCommDeleteTicket {
        public cCommDeleteTicketData data;

        public OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted listener) { this.listener = listener; }
        /**
         * The delete result always reaches DeleteTicketCompleted, which refreshes the adapter and
         * announces the deleted box and code, and then the listener with a null ticket.
         */
        public void  execute(cCommDeleteTicketData data) {
            this.data = data;
            // This writes "N" into the caller's data object, so the caller sees the change after
            // execute returns.
            if (!pBasics.isNotNullAndEmpty(this.data.ONLYOWNER)) this.data.ONLYOWNER = "N";
            syTickets.deleteTicket(this.data.TRAINING, this.data.CAJA, this.data.CODIGO, this.data.USUARIO, this.data.ONLYOWNER,this.data.PRINTKITCHEN,this.data.FULLDELETE,this.data.CANCELEXTERNALORDER,new IDeleteTicket() {
                @Override
                public void completed(syResult result) {
                    // A user block shows a modal message on top of the error toast that
                    // DeleteTicketCompleted shows for every non-OK result.
                    if (result == syResult.syUSRBLOCK) {
                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(),psCommon.INSTANCE.getMasterLanguageString("Información al usuario"),psCommon.INSTANCE.getMasterLanguageString("USR_LOCK"));
                    }
                    // CODIGO is converted with doubleValue, so it must not be null. CAJA and
                    // CODIGO are passed on so RefreshTicketDeleted can name the ticket.
                    DeleteTicketCompleted(result,data.CAJA+"/"+cMainObject.INSTANCE.getDFormat().format(data.CODIGO.doubleValue()),data.CAJA,data.CODIGO);
                    if (listener!=null) listener.onCompleted(result,null);
                }
            });
        };
    }
//endregion

//region cCommUnlockTicket
    public static class cCommUnlockTicketData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
    }
    /**
     * Unlocks by box and code. UnlockTicketCompleted shows a failure toast and refreshes the
     * adapter before the listener gets a null ticket.
     */
    public static class cCommUnlockTicket {
        public syTickets.syResult result;
        public cCommUnlockTicketData data;

        public OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted listener) {
            this.listener = listener;
        }
        public void execute(cCommUnlockTicketData data) {
            this.data = data;
            syTickets.unlockTicket(data.TRAINING, data.CAJA, data.CODIGO,new IUnLockTicket() {
                @Override
                public void completed(syResult result) {
                    // CODIGO.doubleValue needs a non-null code, as in the delete command.
                    UnlockTicketCompleted(result,data.CAJA+"/"+cMainObject.INSTANCE.getDFormat().format(data.CODIGO.doubleValue()));
                    if (listener!=null) listener.onCompleted(result,null);
                }
            });
        };
    }
//endregion

//region cCommCreateTicket
    public static class cCommCreateTicketData {
        public Boolean TRAINING;
        public String CAJA;
        public String TARIFA;
        public String ZONA;
        public String PUESTO;
        /**
         * Defaults to 1 diner and is copied into the new header in fillTicket.
         */
        public Integer COMENSALES = 1;
    }
    /**
     * Creates a ticket in four asynchronous steps: an optional server-version check, a journey
     * check, a request for the next number, then save and lock. Every failure before the save ends
     * with onNewTicketCreated and a null ticket.
     */
    public static class cCommCreateTicket {
        /**
         * Set by fillTicket and kept after completion, so the instance still holds the last ticket
         * it built.
         */
        public sdTicket TICKET;

        public interface OnNewTicketListener {
            void onNewTicketCreated(syTickets.syResult result, sdTicket TICKET);
        }

        public OnNewTicketListener listener = null;
        public void setOnNewTicketListener(OnNewTicketListener listener) {
            this.listener = listener;
        }

        /**
         * Only android and windows connections check the server version first. Every other
         * connection kind goes straight to the journey check.
         */
        public void execute(final cCommCreateTicketData data) {
            switch (cCore.INSTANCE.getConnectionKind()) {
                case android:
                case windows:
                    // Only the isOk flag decides whether handleServerVersion continues.
                    syAdmin.getJsonServerVersion((isOk, jsonServerVersion) ->
                            handleServerVersion(data, isOk, jsonServerVersion));
                    break;

                default:
                    requestJourneyCheck(data);
            }
        }

        private void handleServerVersion(final cCommCreateTicketData data,
                                         boolean isOk,
                                         String jsonServerVersion) {
            // When the version request fails, the listener gets syERROR and no journey check or
            // number request is made.
            if (isOk) {
                requestJourneyCheck(data);
            } else {
                if (listener != null)
                    listener.onNewTicketCreated(syTickets.syResult.syERROR, null);
            }
        }

        /**
         * getMaxTicket is passed as the limit that the journey check compares against.
         */
        public final void requestJourneyCheck(final cCommCreateTicketData data) {
            syTickets.getJourneyIsOpen(
                    psCommon.INSTANCE.getMaxTicket(),
                    journeyIsOpen -> handleJourneyOpen(data, journeyIsOpen)
            );
        }

        private void handleJourneyOpen(final cCommCreateTicketData data,
                                       syTickets.JourneyIsOpen journeyIsOpen) {
            // Open continues to the number request. MaxReceipts reports syMAXRECEIPTS. Any other
            // state reports syLOCKJOURNEY. Both failures carry no ticket.
            switch (journeyIsOpen) {
                case Open:
                    requestNextNumber(data);
                    break;

                case MaxReceipts:
                    if (listener != null) {
                        listener.onNewTicketCreated(syTickets.syResult.syMAXRECEIPTS, null);
                    }
                    break;

                default:
                    if (listener != null) {
                        listener.onNewTicketCreated(syTickets.syResult.syLOCKJOURNEY, null);
                    }
            }
        }

        /**
         * Requests the next ticket number for CAJA in the given training mode. Only a successful
         * reply reaches fillTicket.
         */
        public final void requestNextNumber(final cCommCreateTicketData data) {
            syTickets.nextTicket(
                    data.TRAINING,
                    data.CAJA,
                    false,
                    new syTickets.INextCallback() {
                        @Override
                        public void completed(boolean isOk, String jsonText) {
                            if (isOk) {
                                fillTicket(jsonText, data);
                            } else if (listener != null) {
                                listener.onNewTicketCreated(syTickets.syResult.syERROR, null);
                            }
                        }
                    }
            );
        }

        public final void fillTicket(String jsonText,
                                final cCommCreateTicketData data) {

            // The reply arrives as JSON text. Quotes and newlines are stripped before parsing, so
            // "\"42\"\n" becomes 42. A reply that is not an integer throws NumberFormatException
            // here, and the listener is not called.
            String cleanJson = jsonText.replaceAll("\"", "").replaceAll("\n", "");

            // A new sdTicket replaces any earlier TICKET. The header gets the cash box, the parsed
            // number, state "P" and type "N".
            TICKET = new sdTicket();
            TICKET.GetCabecera().setCaja(data.CAJA);
            TICKET.GetCabecera().setNumticket(Integer.parseInt(cleanJson));
            TICKET.GetCabecera().setEstado("P");
            TICKET.GetCabecera().setTipo("N");

            // Fecha de creación
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            TICKET.GetCabecera().setFechaCreacion(sdf.format(date));

            // Usuario creador
            TICKET.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
            // The tips user starts out as the creating user.
            TICKET.GetCabecera().setUsuarioTips(cMainObject.INSTANCE.getUSUARIO());
            TICKET.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());

            // Tariff, zone, place and diners come straight from the request and are not checked.
            TICKET.GetCabecera().setTarifa(data.TARIFA);
            TICKET.GetCabecera().setZona(data.ZONA);
            TICKET.GetCabecera().setPuesto(data.PUESTO);
            TICKET.GetCabecera().setComensales(data.COMENSALES);

            // Android and windows save with unlock and then lock in a second call. Local uses one
            // saveTicketAndLock. Any other connection kind neither saves nor calls the listener.
            switch (cCore.INSTANCE.getConnectionKind()) {
                case android:
                case windows:
                    // true is the kitchen-print flag of saveTicketAndUnlock.
                    syTickets.saveTicketAndUnlock(
                            data.TRAINING,
                            TICKET,
                            true,
                            new syTickets.ISaveTicketAndUnlock() {
                                @Override
                                public void completed(syTickets.syResult result) {
                                    // The lock is requested only after a successful save. A failed
                                    // save goes straight to onTicketSaved with the save result.
                                    if (result == syTickets.syResult.syOK) {
                                        syTickets.lockTicket(
                                                data.TRAINING,
                                                data.CAJA,
                                                TICKET.GetCabecera().getNumticket(),
                                                cMainObject.INSTANCE.getUSUARIO(),
                                                new syTickets.ILockTicket() {
                                                    @Override
                                                    public void completed(syTickets.syResult result) {
                                                        // On this path the lock result, not the save result,
                                                        // decides what onTicketSaved reports.
                                                        onTicketSaved(result);
                                                    }
                                                }
                                        );
                                    } else {
                                        onTicketSaved(result);
                                    }
                                }
                            }
                    );
                    break;

                case local:
                    syTickets.saveTicketAndLock(
                            data.TRAINING,
                            TICKET,
                            cMainObject.INSTANCE.getUSUARIO(),
                            new syTickets.ISaveTicketAndLock() {
                                @Override
                                public void completed(syTickets.syResult result) {
                                    onTicketSaved(result);
                                }
                            }
                    );
                    break;

                default:
                    break;
            }
        }

        /**
         * Sets the creator photo and unfreezes the ticket before notifying, whatever the result.
         */
        public final void onTicketSaved(syTickets.syResult result) {

            TICKET.GetCabecera().setUsuarioCreacion_Foto(
                    cMainObject.INSTANCE.getUSUARIO_FOTO()
            );

            TICKET.UnFreeze();

            // CreateTicketCompleted gets the ticket only on syOK and null otherwise, while the
            // listener receives TICKET in both cases.
            if (result == syTickets.syResult.syOK) {
                CreateTicketCompleted(result, TICKET);
                if (listener != null)
                    listener.onNewTicketCreated(result, TICKET);
            } else {
                CreateTicketCompleted(result, null);
                if (listener != null)
                    listener.onNewTicketCreated(result, TICKET);
            }
        }

    }
//endregion

//region cCommAutoSync
    public static class cCommAutoSync {
        public interface OnCommAutoSyncListener {
            void onResult(syTickets.syResult result);
        }

        public OnCommAutoSyncListener listener = null;
        public void setOnAutoSyncListener(OnCommAutoSyncListener listener) {
            this.listener = listener;
        }

        /**
         * Success reports syOK and failure reports syERROR.
         * The result is posted to the main thread.
         */
        public void execute(Object data) {
            // Only android and windows connections start the request. For any other kind nothing
            // runs and the listener is never called.
            switch (cCore.INSTANCE.getConnectionKind()) {

                case android:
                case windows:

                    RestfulServerGetJsonBuild commprocess = new RestfulServerGetJsonBuild();
                    commprocess.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onFinished(Object result, RequestResultStatus reason, Object body) {
                            // Only RequestResultStatus.Successful counts as success. Every other
                            // status, of any kind, is reported as syERROR.
                            if (reason == RequestResultStatus.Successful) {
                                fireResult(syTickets.syResult.syOK);
                            } else {
                                fireResult(syTickets.syResult.syERROR);
                            }
                        }

                        @Override
                        public void onStep(String text) {

                        }
                    });
                    // run() starts the request. The result comes back later through onFinished.
                    commprocess.run();


                    break;

                default:
                    break;
            }
        }

        public void fireResult(final syTickets.syResult result) {
            // Posting to the main looper lets the listener touch the UI even when onFinished runs
            // on a worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onResult(result);
                }
            });
        }
    }
//endregion

//region cCommOpenJourney
    public static class cCommOpenJourney {
        public interface OnOpenJourneyListener {
            void onResult(syTickets.syResult result);
        }

        public OnOpenJourneyListener listener = null;
        public void setOnOpenJourneyListener(OnOpenJourneyListener listener) {
            this.listener = listener;
        }

        public syTickets.syResult result;

        public void execute(Object data) {

            switch (cCore.INSTANCE.getConnectionKind()) {

                case android:
                case windows:

                    // Success here means a non-empty version string, not the isOk flag that
                    // cCommCreateTicket uses.
                    syAdmin.getJsonServerVersion(new syAdmin.IJsonServerVersionCallback() {

                        @Override
                        public void completed(boolean isOk, String result) {
                            if (pBasics.isNotNullAndEmpty(result)) {
                                executeFinal();
                            } else {
                                // A missing version reports syERROR without calling executeFinal.
                                if (listener != null)
                                    listener.onResult(syTickets.syResult.syERROR);
                            }
                        }
                    });

                    break;

                default:
                    executeFinal();
                    break;
            }
        }
        public void executeFinal() {
            // Maps the journey state as cCommCreateTicket does: Open gives syOK, MaxReceipts gives
            // syMAXRECEIPTS, and any other state gives syLOCKJOURNEY.
            syTickets.getJourneyIsOpen(psCommon.INSTANCE.getMaxTicket(), journeyIsOpen -> {
                switch (journeyIsOpen) {
                    case Open:
                        if (listener != null)
                            listener.onResult(syTickets.syResult.syOK);
                        break;
                    case MaxReceipts:
                        if (listener != null)
                            listener.onResult(syTickets.syResult.syMAXRECEIPTS);
                        break;
                    default:
                        if (listener != null)
                            listener.onResult(syTickets.syResult.syLOCKJOURNEY);
                        break;
                }
            });
        }
    }
//endregion

//region cCommGetNextFiscal
    public static class cCommGetNextFiscalData {
        public Boolean TRAINING;
        public String SERIE;
        public String CAJA;
        /**
         * Read only by cCommPrefetchNextFiscal. false chooses the fiscal number and true the amend
         * number.
         */
        public Boolean ISAMEND = false;
    }
    /**
     * Fetches the next fiscal number for a series and cash box. VALOR holds the parsed value after
     * success.
     */
    public static class cCommGetNextFiscal {
        public Integer VALOR;

        public interface OnNextFiscalListener {
            void onNextFiscalReceived(Boolean somethingDone, Integer numFiscal);
        }

        public OnNextFiscalListener listener = null;
        public void setOnNextFiscalListener(OnNextFiscalListener listener) {
            this.listener = listener;
        }

        public cCommGetNextFiscalData data;

        public void execute(cCommGetNextFiscalData data) {
            this.data = data;
            // The lambda sends the raw reply to onResult.
            syTickets.nextFiscal(this.data.TRAINING, this.data.SERIE, this.data.CAJA, (result, value) -> {
                onResult(result, value);
            });
        }

        private void onResult(boolean result, String value) {
            if (result) {
                // Quotes and newlines are stripped before Integer.parseInt, so the value must be
                // plain digits once cleaned, for example "\"17\"" gives 17.
                value = value.replaceAll("\"", "").replaceAll("\n", "");
                this.VALOR = Integer.parseInt(value);
                nextFiscalCompleted(true);
                // The listener hears only about success. A failure shows the
                // incorrect-fiscal-number toast and the listener is not called.
                if (listener != null)
                    listener.onNextFiscalReceived(true, VALOR);
            } else {
                nextFiscalCompleted(false);
            }
        }

    }
    //endregion

//region cCommGetNextAmend
    public static class cCommGetNextAmendData {
        public Boolean TRAINING;
        public String SERIE;
        public String CAJA;
    }
    /**
     * Same flow as cCommGetNextFiscal, but it calls nextAmend and reports to onNextAmendReceived.
     */
    public static class cCommGetNextAmend {
        public Integer VALOR;
        public Boolean flag;

        public interface OnNextAmendListener {
            void onNextAmendReceived(Boolean somethingDone, Integer numAmend);
        }

        public OnNextAmendListener listener = null;
        public void setOnNextAmendListener(OnNextAmendListener listener) {
            this.listener = listener;
        }

        public cCommGetNextAmendData data;

        public void execute(cCommGetNextAmendData data) {
            this.data = data;
            syTickets.nextAmend(this.data.TRAINING, this.data.SERIE, this.data.CAJA, (result, value) -> {
                onResult(result, value);
            });
        }

        private void onResult(boolean result, String value) {
            if (result) {
                value = value.replaceAll("\"", "").replaceAll("\n", "");
                this.VALOR = Integer.parseInt(value);
                // Success and failure go through nextFiscalCompleted, so a failure shows the same
                // toast as a fiscal number failure.
                nextFiscalCompleted(true);
                if (listener != null)
                    listener.onNextAmendReceived(true, VALOR);
            } else {
                nextFiscalCompleted(false);
            }
        }

    }
    //endregion

//region cCommPrefetchNextFiscal
    public static class cCommPrefetchNextFiscal {
        public Integer VALOR;
        public Boolean flag;

        public interface OnNextFiscalListener {
            void onNextFiscalReceived(Boolean somethingDone, Integer numFiscal);
        }

        public OnNextFiscalListener listener = null;
        public void setOnNextFiscalListener(OnNextFiscalListener listener) {
            this.listener = listener;
        }

        public cCommGetNextFiscalData data;
        public void execute(cCommGetNextFiscalData data) {
            this.data = data;
            // ISAMEND is a Boolean and is unboxed here, so it must not be null. The default is
            // false.
            if (!this.data.ISAMEND) {
                prefetchFiscal();
            }
            else prefetchAmend();
        }
        public final void prefetchFiscal() {
            syTickets.prefetchNextFiscal(this.data.TRAINING, this.data.SERIE, this.data.CAJA, (result, value) -> {
                onFiscalResult(result, value);
            });
        }
        public final void prefetchAmend() {
            syTickets.prefetchNextAmend(this.data.TRAINING, this.data.SERIE, this.data.CAJA, (result, value) -> {
                onAmendResult(result, value);
            });
        }
        /**
         * Success calls the listener without nextFiscalCompleted. Only a failure shows the toast,
         * and the listener is not called.
         */
        private void onFiscalResult(boolean result, String value) {
            if (result) {
                value = value.replaceAll("\"", "").replaceAll("\n", "");
                this.VALOR = Integer.parseInt(value);
                if (listener != null)
                    listener.onNextFiscalReceived(true, VALOR);
            } else {
                nextFiscalCompleted(false);
            }
        }
        /**
         * Amend results are reported through onNextFiscalReceived, the same callback that fiscal
         * results use.
         */
        private void onAmendResult(boolean result, String value) {
            if (result) {
                value = value.replaceAll("\"", "").replaceAll("\n", "");
                this.VALOR = Integer.parseInt(value);
                if (listener != null)
                    listener.onNextFiscalReceived(true, VALOR);
            } else {
                nextFiscalCompleted(false);
            }
        }

    }
    //endregion

//region cCommGetNextTicket
    public static class cCommGetNextTicketData {
        public String CAJA;
    }
    /**
     * Fetches the next ticket number for CAJA twice, first outside training mode and then in
     * training mode, and stores both in the cached zTicket of each mode.
     */
    public static class cCommGetNextTicket {

        public Integer VALOR_TRAINING;

        /**
         * The non-training value is stored first because the training request starts only after it
         * succeeds.
         */
        public Integer VALOR_NOTRAINING;
        public interface OnNextTicketListener {
            void onNextTicketReceived(Boolean somethingDone, Integer numFiscal);
        }

        public OnNextTicketListener listener = null;
        public void setOnNextFiscalListener(OnNextTicketListener listener) {
            this.listener = listener;
        }

        public void execute(cCommGetNextTicketData data) {
            this.data = data;
            // The two requests run one after the other. If either fails, neither value is written
            // to a zTicket and nextTicketCompleted shows the error toast.
            syTickets.nextTicket(false,this.data.CAJA,true,new INextCallback() {
                @Override
                public void completed(boolean result, String value) {
                    if (result) {
                        value = value.replaceAll("\"", "").replaceAll("\n", "");
                        VALOR_NOTRAINING = Integer.parseInt(value);
                        syTickets.nextTicket(true,data.CAJA,true,new INextCallback() {
                            @Override
                            public void completed(boolean result, String value) {
                                if (result) {
                                    value = value.replaceAll("\"", "").replaceAll("\n", "");
                                    VALOR_TRAINING = Integer.parseInt(value);
                                    // Both values are written only after both replies have parsed,
                                    // so a zTicket never holds a number from a half-finished
                                    // refresh.
                                    cTicket.zTicket ticket = cTicket.getzTicket(false);
                                    ticket.SetNextTicket(data.CAJA, VALOR_NOTRAINING);
                                    ticket = cTicket.getzTicket(true);
                                    ticket.SetNextTicket(data.CAJA, VALOR_TRAINING);
                                    nextTicketCompleted(true);
                                } else {
                                    nextTicketCompleted(false);
                                }
                            }
                        });
                    } else {
                        nextTicketCompleted(false);
                    }
                }
            });
        }
        public cCommGetNextTicketData data;
    }
    //endregion

//region cCommGetTableIsFree
    public static class cCommGetTableIsFreeData {
        public Boolean TRAINING;
        public String ZONA;
        public String PUESTO;
    }
    /**
     * Decides whether a table is free from the count of tickets on a zone and place.
     */
    public static class cCommGetTableIsFree {
        public Integer VALOR;

        public interface OnGetTableIsFreeListener {
            void onGetTableIsFreeReceived(Boolean tableIsFree);
        }

        public OnGetTableIsFreeListener listener = null;
        public void setOnGetTableIsFreeListener(OnGetTableIsFreeListener listener) {
            this.listener = listener;
        }

        public void execute(cCommGetTableIsFreeData data) {
            this.data = data;
            syTickets.getTicketTableListByZoneTable(this.data.TRAINING, this.data.ZONA, this.data.PUESTO,new IGetTicketTableListByZoneTable() {
                @Override
                public void completed(int numTables) {
                    // A free table has zero tickets. Any other count, for example 2, reports
                    // false.
                    if (numTables == 0) {
                        if (listener!=null) listener.onGetTableIsFreeReceived(true);
                    } else {
                        if (listener!=null) listener.onGetTableIsFreeReceived(false);
                    }
                }
            });
        }

        public cCommGetTableIsFreeData data;
    }
    //endregion

//region cCommGetTicket
    public static class cCommGetTicketData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
        public boolean ReadOnly        = true;    /*if true not lock ticket on get*/
    }
    /**
     * Loads a ticket by box and code. With ReadOnly it only reads; otherwise it also locks the
     * ticket for this terminal and user.
     */
    public static class cCommGetTicket {
        public OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted listener) {
            this.listener = listener;
        }

        public cCommGetTicketData data;

        public void execute(cCommGetTicketData data) {
            this.data = data;
            if (this.data.ReadOnly)  getTicketReadOnly();
            else getTicketAndLock();
        }

        public final void getTicketReadOnly() {
            syTickets.getTicket(this.data.TRAINING, this.data.CAJA, this.data.CODIGO,new IGetTicket() {
                @Override
                public void completed(sdTicket ticket) {
                    // A null ticket is reported as syERROR, with no toast on this read-only path.
                    if (ticket == null) {
                        if (listener != null)
                            listener.onCompleted(syResult.syERROR, null);
                    } else {
                        if (listener != null)
                            listener.onCompleted(syResult.syOK, ticket);
                    }
                }
            });
        }

        public final void getTicketAndLock() {
            // The override-lock string comes from the current zTicket and the
            // UP_OVERRIDETICKETLOCK permission. A null or empty string is sent as "N".
            cTicket.zTicket ticket = cTicket.getzTicket();
            String overrideLock = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, ticket);
            String overrideLockStr = !pBasics.isNotNullAndEmpty(overrideLock) ? "N" : overrideLock;

            String usuario = cMainObject.INSTANCE.getUSUARIO();
            // The terminal id sent with the lock request is read from the "CAJA" configuration
            // entry.
            String puesto = fpConfigData.getConfig("CAJA","CAJA");

            syTickets.getTicketAndLock(this.data.TRAINING, this.data.CAJA, this.data.CODIGO, puesto, overrideLockStr, usuario, new syTickets.IGetTicketAndLock() {
                @Override
                public void completed(String value, sdTicket ticket) {
                    if (ticket == null) {
                        // USRBLOCK, TERMBLOCK and NOTEXIST each show their own warning toast.
                        // After that, IOERROR maps to syIOERROR and every other value maps to
                        // syERROR, so the listener is called exactly once.
                        if (pBasics.isEquals(value, "USRBLOCK"))
                            inoutToast.ShowWarningLongToast(psCommon.INSTANCE.getMasterLanguageString("USR_LOCK"));
                        if (pBasics.isEquals(value, "TERMBLOCK"))
                            inoutToast.ShowWarningLongToast(psCommon.INSTANCE.getMasterLanguageString("TERM_LOCK"));
                        if (pBasics.isEquals(value, "NOTEXIST"))
                            inoutToast.ShowWarningLongToast(psCommon.INSTANCE.getMasterLanguageString("NOT_EXISTS"));
                        if ("IOERROR".equalsIgnoreCase(value)) {
                            if (listener != null)
                                listener.onCompleted(syResult.syIOERROR, null);
                        } else {
                            if (listener != null)
                                listener.onCompleted(syResult.syERROR, null);
                        }
                    } else {
                        // The adapter is refreshed only when the lock succeeds, so the list shows
                        // the ticket as taken.
                        OtherTicketOperationCompleted();
                        if (listener != null)
                            listener.onCompleted(syResult.syOK, ticket);
                    }

                }
            });
        }
    }
//endregion

//region cCommGetTicketByTable
    public static class cCommGetTicketByTableData {
        public Boolean TRAINING;
        public String ZONA;
        public String PUESTO;
        public boolean ReadOnly        = true;    /*if true not lock ticket on get*/
    }
    /**
     * Loads the ticket on a table given its zone and place, optionally locking it. It reports the
     * same block codes as cCommGetTicket.
     */
    public static class cCommGetTicketByTable {
        public Object pending;

        public OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted listener) { this.listener = listener; }
        public syTickets.syResult result;

        public void execute(cCommGetTicketByTableData data) {
            this.data = data;
            if (data.ReadOnly)  executeNormal();
            else executeLock();
        }
        public void executeNormal() {
            // Without a ticket, the listener is called only for the four codes checked below. Any
            // other reply value with a null ticket produces no callback.
            syTickets.getTicketByTable(this.data.TRAINING, this.data.ZONA, this.data.PUESTO, new IGetTicketByTable() {
                @Override
                public void completed(String value, sdTicket ticket) {
                    if (ticket == null) {
                        if (pBasics.isEquals(value,"USRBLOCK")) {
                            inoutToast.ShowWarningLongToast(psCommon.INSTANCE.getMasterLanguageString("USR_LOCK"));
                            if (listener!=null) listener.onCompleted(syResult.syERROR,null);
                        }
                        if (pBasics.isEquals(value,"TERMBLOCK")) {
                            inoutToast.ShowWarningLongToast(psCommon.INSTANCE.getMasterLanguageString("TERM_LOCK"));
                            if (listener!=null) listener.onCompleted(syResult.syERROR,null);
                        }
                        if (pBasics.isEquals(value,"NOTEXIST")) {
                            inoutToast.ShowWarningLongToast(psCommon.INSTANCE.getMasterLanguageString("NOT_EXISTS"));
                            if (listener!=null) listener.onCompleted(syResult.syERROR,null);
                        }
                        if (pBasics.isEquals(value,"IOERROR")) {
                            if (listener!=null) listener.onCompleted(syResult.syIOERROR,null);
                        }
                    } else {
                        // The ticket is initialised and unfrozen before the listener gets it, so
                        // the caller can edit it at once.
                        ticket.Initialize();
                        ticket.UnFreeze();
                        if (listener!=null) listener.onCompleted(syResult.syOK,ticket);
                    }

                }
            });
        };
        /**
         * Sends the same terminal id, override-lock string and user as
         * cCommGetTicket.getTicketAndLock, but identifies the ticket by zone and place.
         */
        public void executeLock() {
            String puesto = fpConfigData.getConfig("CAJA","CAJA");

            cTicket.zTicket ticket = cTicket.getzTicket();
            String overrideLock = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK,ticket);
            String overrideLockStr = !pBasics.isNotNullAndEmpty(overrideLock) ? "N" : overrideLock;

            String usuario = cMainObject.INSTANCE.getUSUARIO();

            syTickets.getTicketByTableAndLock(this.data.TRAINING, this.data.ZONA, this.data.PUESTO, puesto,overrideLockStr,usuario, new IGetTicketByTableAndLock() {
                @Override
                public void completed(String value, sdTicket ticket) {
                    if (ticket == null) {
                        if (pBasics.isEquals(value,"USRBLOCK")) {
                            inoutToast.ShowWarningLongToast(psCommon.INSTANCE.getMasterLanguageString("USR_LOCK"));
                            if (listener!=null) listener.onCompleted(syResult.syERROR,null);
                        }
                        if (pBasics.isEquals(value,"TERMBLOCK")) {
                            inoutToast.ShowWarningLongToast(psCommon.INSTANCE.getMasterLanguageString("TERM_LOCK"));
                            if (listener!=null) listener.onCompleted(syResult.syERROR,null);
                        }
                        if (pBasics.isEquals(value,"NOTEXIST")) {
                            inoutToast.ShowWarningLongToast(psCommon.INSTANCE.getMasterLanguageString("NOT_EXISTS"));
                            if (listener!=null) listener.onCompleted(syResult.syERROR,null);
                        }
                        if (pBasics.isEquals(value,"IOERROR")) {
                            if (listener!=null) listener.onCompleted(syResult.syIOERROR,null);
                        }
                    } else {
                        ticket.Initialize();
                        ticket.UnFreeze();
                        // Unlike executeNormal, a successful lock also refreshes the adapter.
                        OtherTicketOperationCompleted();
                        if (listener!=null) listener.onCompleted(syResult.syOK,ticket);
                    }
                }
            });
        };
        public cCommGetTicketByTableData data;
    }
//endregion

//region cCommGetVale
    public static class cCommGetValeData {
        public Boolean TRAINING;
        public Boolean LEGACY;
        public String CAJA;
        public Integer CODIGO;
        public Integer TIPO;
    }
    public interface OncCommGetValeCompleted {
        void onCompleted(syTickets.syResult result,sdTicketPayment voucher);
    }
    /**
     * Fetches a voucher by box, code and type. result and voucher stay on the instance after the
     * callback.
     */
    public static class cCommGetVale {
        public syTickets.syResult result;
        public sdTicketPayment voucher     = null;

        public OncCommGetValeCompleted listener = null;
        public void SetOncCommGetValeCompleted(OncCommGetValeCompleted listener) { this.listener = listener; }

        public void execute(cCommGetValeData data) {
            syTickets.getVale(data.TRAINING,data.LEGACY, data.CAJA,data.CODIGO,data.TIPO, new syTickets.IGetVale() {
                @Override
                public void completed(Object value) {
                    // null gives syERROR. A SimpleResult gives syIOERROR when its text is IOERROR,
                    // ignoring case, and syERROR otherwise. Any other value is cast to
                    // sdTicketPayment, so an object of another type throws ClassCastException.
                    if (value == null) {
                        result = syResult.syERROR;
                    } else {
                        if (value instanceof SimpleResult) {
                            if ("IOERROR".equalsIgnoreCase(((SimpleResult) value).resultText)) {
                                result = syResult.syIOERROR;
                            } else result = syResult.syERROR;
                        } else {
                            // voucher is set only here and is never cleared, so a failed call on a
                            // reused instance still passes the voucher from an earlier success.
                            voucher = (sdTicketPayment) value;
                            result = syResult.syOK;
                        }
                    }
                    if (listener!=null) listener.onCompleted(result,voucher);
                }
            });
        };
    }
//endregion

//region cCommSetVoucherAsUsed
    public static class cCommSetValeUsadoData {
        public Boolean TRAINING;
        public Boolean LEGACY;
        public String CAJA;
        public Integer CODIGO;
        public Integer TIPO;
    }
    public interface OncCommSetValeUsadoCompleted {
        void onCompleted(syTickets.syResult result);
    }
    /**
     * Marks a voucher as used. The reply may arrive as a String, as a Boolean or as something
     * else, and all are mapped to one syResult.
     */
    public static class cCommSetVoucherAsUsed {
        public Object pending;
        public syTickets.syResult result;

        public OncCommSetValeUsadoCompleted listener = null;
        public void SetOncCommSetValeUsadoCompleted(OncCommSetValeUsadoCompleted listener) { this.listener = listener; }

        public void execute(cCommSetValeUsadoData data) {
            syTickets.setValeUsado(data.TRAINING, data.LEGACY, data.CAJA, data.CODIGO, data.TIPO,new ISetUsedVoucher() {
                @Override
                public void completed(Object value) {
                    // Strings "OK" and "IOERROR" are matched ignoring case, so "ok" gives syOK.
                    // Boolean true gives syOK. Any other string, false, null or any other type
                    // gives syERROR.
                    if (value == null) {
                        result = syResult.syERROR;
                    } else if (value instanceof String) {
                        if ("IOERROR".equalsIgnoreCase((String) value))
                            result = syResult.syIOERROR;
                        else if ("OK".equalsIgnoreCase((String) value))
                            result = syResult.syOK;
                        else
                            result = syResult.syERROR;
                    } else if (value instanceof Boolean) {
                        if ((Boolean) value)
                            result = syResult.syOK;
                        else
                            result = syResult.syERROR;
                    } else {
                        result = syResult.syERROR;
                    }
                    if (listener != null) listener.onCompleted(result);
                }
            });
        }

        public cCommSetValeUsadoData data;
    }
//endregion

//region cCommTicketIncrementaImpresiones
    public static class cCommTicketIncrementaImpresionesData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
    }
    public static class cCommTicketIncrementaImpresiones {
        public OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted listener) { this.listener = listener; }

        /**
         * CODIGO is used as the ticket id in the failure toast. The listener always gets a null
         * ticket.
         */
        public void execute(cCommTicketIncrementaImpresionesData data) {
            syTickets.increasePrintCounter(data.TRAINING, data.CAJA, data.CODIGO, new IIncreasePrintCounter() {
                @Override
                public void completed(syResult result) {
                    TicketIncrementaImpresionesCompleted(result, data.CODIGO);
                    if (listener != null) listener.onCompleted(result, null);
                }
            });
        }
    }
    //endregion

//region cCommSaveTicketExtra
    public static class cCommSaveTicketExtraData {
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
        public List<sdTicketInfoExtra> INFOEXTRA;
    }
    public static class cCommSaveTicketExtra {
        public OncCommCompleted listener = null;

        public void SetOncCommCompleted(OncCommCompleted listener) { this.listener = listener; }

        /**
         * Saves the extra-info list for one ticket. A failure shows a toast with CODIGO, and the
         * listener gets a null ticket whatever the result.
         */
        public void execute(cCommSaveTicketExtraData data) {
            syTickets.saveTicketExtra(data.TRAINING, data.CAJA, data.CODIGO, data.INFOEXTRA, new ISaveInfoExtra() {
                @Override
                public void completed(syResult result) {
                    SaveTicketExtraCompleted(result, data.CODIGO);
                    if (listener != null) listener.onCompleted(result, null);
                }
            });
        }
    }
//endregion

//region cCommSaveTicketAndDelete
    public static class cCommSaveTicketAndDeleteData {
        public Boolean TRAINING;
        public sdTicket TICKET;
        public String USUARIO;
        public String ONLYOWNER;
    }

    /**
     * Marks the ticket with state "d", saves and unlocks it, and only after a successful save asks
     * the server to delete it.
     */
    public static class cCommSaveTicketAndDelete {
        public cCommSaveTicketAndDeleteData data;
        public Object pending;

        public OncCommCompleted listener = null;

        public void SetOncCommCompleted(OncCommCompleted listener) {
            this.listener = listener;
        }

        public void execute(cCommSaveTicketAndDeleteData data) {
            this.data = data;
            // Like cCommDeleteTicket, this writes "N" into the caller's data object when ONLYOWNER
            // is empty.
            if (!pBasics.isNotNullAndEmpty(this.data.ONLYOWNER)) this.data.ONLYOWNER = "N";
            // The state change is made on the caller's ticket object before the save, so it stays
            // even if the save fails.
            this.data.TICKET.GetCabecera().setEstado("d");
            syTickets.saveTicketAndUnlock(this.data.TRAINING, this.data.TICKET,true, new ISaveTicketAndUnlock() {
                @Override
                public void completed(syResult result) {
                    if (result==syResult.syOK) {
                        // The flags are fixed here: kitchen print on, full delete off, and cancel
                        // external order on.
                        syTickets.deleteTicket(data.TRAINING,data.TICKET.GetCabecera().getCaja(), data.TICKET.GetCabecera().getNumticket(), data.USUARIO, data.ONLYOWNER, true,false,true,new IDeleteTicket() {
                            @Override
                            public void completed(syResult result) {
                                StringBuilder strCaja = new StringBuilder();
                                TicketCashBoxUtils.appendCashBox(data.TICKET,strCaja,"/");
                                strCaja.append(cMainObject.INSTANCE.getDFormat().format(data.TICKET.GetCabecera().getNumticket().doubleValue()));
                                // An empty cash box and code 0 are sent to RefreshTicketDeleted
                                // instead of the ticket's own box and number.
                                DeleteTicketCompleted(result, strCaja.toString(), "", 0);
                                if (listener != null) listener.onCompleted(result, null);
                            }
                        });
                    } else {
                        // A failed save skips the delete but reports the save result through the
                        // same delete handler, so the toast reads "not deleted".
                        StringBuilder strCaja = new StringBuilder();
                        TicketCashBoxUtils.appendCashBox(data.TICKET,strCaja,"/");
                        strCaja.append(cMainObject.INSTANCE.getDFormat().format(data.TICKET.GetCabecera().getNumticket().doubleValue()));
                        DeleteTicketCompleted(result, strCaja.toString(), "", 0);
                        if (listener != null) listener.onCompleted(result, null);
                    }
                }
            });
        }
    }
//endregion

//region Errors

    public static void CreateTicketCompleted(syTickets.syResult result, sdTicket ticket) {
        // Shows the "not sent" toast for any result except syOK. The adapter is refreshed in every
        // case.
        switch (result) {
            case syOK:
                break;
            default:
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.noenviado));
                break;
        }
        refreshTicketAdapter();
    }
    /**
     * Refreshes the adapter and announces the deletion even when the delete failed. caja and
     * ticket can be empty and 0 when the caller has no real values.
     */
    public static void DeleteTicketCompleted(syTickets.syResult result, String ticketid,String caja,Integer ticket) {
        switch (result) {
            case syOK:
                break;
            default:
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket)+" "+ticketid+" " + cCommon.getLanguageString(R.string.noeliminado));
                break;
        }
        refreshTicketAdapter();
        cCommon.RefreshTicketDeleted(null,null,caja,ticket);
    }
    /**
     * The print handlers, like the vale and proforma handlers, only show a toast on failure and do
     * not refresh the adapter.
     */
    public static void PrintTicketCompleted(syTickets.syResult result, String ticketid) {
        switch (result) {
            case syOK:
                break;
            default:
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket)+" "+ticketid+" " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }
    public static void PrintTicketRegaloCompleted(syTickets.syResult result, String ticketid) {
        switch (result) {
            case syOK:
                break;
            default:
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket)+" "+ticketid+" " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }
    public static void ValeTicketCompleted(syTickets.syResult result, String ticketid) {
        switch (result) {
            case syOK:
                break;
            default:
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Vale)+" "+ticketid+" " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }
    public static void ProformaTicketCompleted(syTickets.syResult result, String ticketid) {
        switch (result) {
            case syOK:
                break;
            default:
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket)+" "+ticketid+" " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }
    /**
     * Saving refreshes the adapter and notifies with the header even on failure. A saved ticket
     * that is parked (P) is held by the pending tickets that the plan and the park list read; any
     * other state leaves them.
     */
    public static void SaveTicketCompleted(syTickets.syResult result, String ticketid, sdTicketHeader cabecera) {
        switch (result) {
            case syOK:
                // A missing header or ticket number skips the pending-list update. The training
                // flag comes from cMainObject, not from the TRAINING of the request.
                if (cabecera != null && cabecera.getNumticket() != null) {
                    if (pBasics.isEquals("P", cabecera.getEstado()))
                        cTicketsPending.INSTANCE.addOrEditTicketPending(cMainObject.INSTANCE.getTRAINING(), cabecera.getCaja(), cabecera.getNumticket());
                    else
                        cTicketsPending.INSTANCE.removeTicketPending(cMainObject.INSTANCE.getTRAINING(), cabecera.getCaja(), cabecera.getNumticket());
                }
                break;
            default:
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket)+" "+ticketid+" " + cCommon.getLanguageString(R.string.noenviado));
                break;
        }
        refreshTicketAdapter();
        // Called with the header whatever the result. The saveAndUnlock and other save paths
        // always pass a non-null header.
        cCommon.RefreshTicketSaved(null,null,cabecera);
    }
    /**
     * Toast only, with no adapter refresh. ticketid is the ticket code, not the box-and-number
     * string that the save paths use.
     */
    public static void SaveTicketExtraCompleted(syTickets.syResult result, Integer ticketid) {
        switch (result) {
            case syOK:
                break;
            default:
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket)+" "+ticketid+" " + cCommon.getLanguageString(R.string.noenviado));
                break;
        }
    }
    public static void TicketIncrementaImpresionesCompleted(syTickets.syResult result, Integer ticketid) {
        switch (result) {
            case syOK:
                break;
            default:
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket)+" "+ticketid+" " + cCommon.getLanguageString(R.string.noenviado));
                break;
        }
    }
    /**
     * Used after a successful lock on a fetched ticket, where there is no error to report.
     */
    public static void OtherTicketOperationCompleted() {
        refreshTicketAdapter();
    }
    public static void UnlockTicketCompleted(syTickets.syResult result, String ticketid) {
        switch (result) {
            case syOK:
                break;
            default:
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket)+" "+ticketid+" " + cCommon.getLanguageString(R.string.nodesbloqueado));
                break;
        }
        refreshTicketAdapter();
    }
     public static void refreshTicketAdapter() {psCommon.INSTANCE.refreshTicketAdapterAndNotify();}


    /**
     * The next-ticket handler below shows the same incorrect-fiscal-number message.
     */
    public static void nextFiscalCompleted(boolean result) {
        if (!result) {
            inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.NumeroFiscalIncorrecto));
        }
    }
    public static void nextTicketCompleted(boolean result) {
        if (!result) {
            inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.NumeroFiscalIncorrecto));
        }
    }
//endregion
    public static double calculateChange(sdTicket ticket) {
        // Change is what was tendered minus what is owed. The owed total is the ticket total plus
        // every payment in state "G".
        double totalTicket;
        double totalPayments;
        double change = 0;
        boolean hasVoucher = false;

        // A null ticket returns 0 without reading any payment.
        if (ticket != null) {
            totalTicket = TicketTotals.getTotal(ticket);

            for (sdTicketPayment pago : ticket.GetPagosTicket()) {
                // getEstado is compared with equals on the payment's own value, so a payment with
                // a null state throws here.
                if (pago.getEstado().equals("G"))
                    totalTicket = totalTicket + pago.getTotalRecibido();
            }

            totalPayments = 0;
            double amountChangeable = 0;

            // Only payments in state "A" or "T" count as tendered. Among them, methods of type "C"
            // or "V" also add to amountChangeable, and type "V" sets hasVoucher.
            for (sdTicketPayment pago : ticket.GetPagosTicket()) {
                if ((pago.getEstado().equals("A")) || (pago.getEstado().equals("T"))) {
                    totalPayments = totalPayments + pago.getTotalRecibido();

                    String tipoMedio = cDBPaymentMethods.getTipoMedio(pago.getMedioPago());
                    if (tipoMedio != null) {
                        if ((tipoMedio.equals("C")) || (tipoMedio.equals("V"))) {
                            amountChangeable = amountChangeable + pago.getTotalRecibido();
                            if (tipoMedio.equals("V"))
                                hasVoucher = true;
                        }
                    }
                }
            }

            // Example: owed 10 and tendered 4 gives 6. A positive value is returned unchanged and
            // means money still due.
            change = totalTicket - totalPayments;

            if (change > 0) {
                change = Math.abs(change);
            } else {
                // Example: owed 10, a card payment of 12 and a type "V" payment of 5 gives -7. 7
                // is more than the changeable 5 and hasVoucher is set, so 5 is returned. Without a
                // voucher, 7 would be returned.
                if ((Math.abs(change) > amountChangeable) && (hasVoucher))
                    change = amountChangeable;
                else
                    change = Math.abs(change);
            }
        }
        return change;
    }

    /**
     * Returns 100 only for a core licence with the free_tier functionality. Every other licence
     * returns -1.
     */
    public static int getMaxTicketsPerMonth() {
        if (cLicenseManager.isLicenseCore()) {
            if (cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.free_tier)) {
                return 100;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Sets the computed article amount of a line from the tariff and the header's tax type. The
     * article's parent code and unit value are taken from articulo, or from a lookup by the line's
     * code when articulo is null.
     */
    public static void FillLineaImporteCalculado(sdTicketLine linea, String tarifa, String codigoarticulo, cPersistProducts.cArticulo articulo, Double precio, sdTicketHeader cabecera,sdTicketLine lineaoriginal,String tipoimpuesto,String codigoimpuesto) {
        // Without an original line and with a parent code on the article, the price is looked up
        // under the parent code instead of the line's own code.
        if (lineaoriginal==null) {
            if (articulo!=null) {
                if (pBasics.isNotNullAndEmpty(articulo.pertenecea))
                    linea.setImporteArticuloCalculado(cTicket.GetImporteArticulo(tarifa,articulo.pertenecea,cabecera.getTipoImpuesto(),linea.getUnidades(),articulo.pertenecea,articulo.unidadvalor));
                else
                    linea.setImporteArticuloCalculado(cTicket.GetImporteArticulo(tarifa,linea.getCodigoArticulo(),cabecera.getTipoImpuesto(),linea.getUnidades(),articulo.pertenecea,articulo.unidadvalor));
            } else {
                ContentValues art = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                // A missing lookup falls back to no parent and unit value 0, like the
                // original-line branch below.
                linea.setImporteArticuloCalculado(cTicket.GetImporteArticulo(tarifa,linea.getCodigoArticulo(),cabecera.getTipoImpuesto(),linea.getUnidades(),art != null ? art.getAsString("PerteneceA") : null,art != null ? art.getAsDouble("UnidadValor") : Double.valueOf(0)));
            }
        } else {
            // With an original line, the price always uses the line's own code. The parent code
            // and unit value default to null and 0 when neither the article nor the lookup gives
            // them.
            String pertenecea = null;
            double unidadvalor = 0;
            if (articulo!=null) {
                pertenecea = articulo.pertenecea;
                unidadvalor = articulo.unidadvalor;
            } else {
                ContentValues art = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                if (art != null) {
                    unidadvalor = art.getAsDouble("UnidadValor");
                    pertenecea = art.getAsString("PerteneceA");
                }
            }
            linea.setImporteArticuloCalculado(cTicket.GetImporteArticulo(tarifa,linea.getCodigoArticulo(),cabecera.getTipoImpuesto(),linea.getUnidades(),pertenecea,unidadvalor));
        }
    }

    /**
     * Convenience overload with no original line and no tax overrides.
     */
    public static void FillLinea(sdTicketLine linea, String tarifa, String codigoarticulo, cPersistProducts.cArticulo articulo, Double precio, sdTicketHeader cabecera) {
        FillLinea(linea,tarifa,codigoarticulo,articulo,precio,cabecera,null,null,null);
    }
    /**
     * Fills name, type, pack, unit and price of a line. Article data comes from articulo or, when
     * articulo is null, from a direct tm_Articulos query. The price comes from the tariff when
     * precio is null, or from precio with taxes added when the tariff excludes tax.
     */
    @SuppressLint("Range")
    public static void FillLinea(sdTicketLine linea, String tarifa, String codigoarticulo, cPersistProducts.cArticulo articulo, Double precio, sdTicketHeader cabecera,sdTicketLine lineaoriginal,String tipoimpuesto,String codigoimpuesto) {
        fpGenericDataSource emergencyds = null;
        // The temporary "main" data source is opened for this single query and is closed and
        // destroyed before the method goes on.
        if (articulo==null) {
            emergencyds = DataSourceFactory.createDataSource(null, "main");
            /*Quotes are doubled so the article code stays inside the SQL literal*/
            emergencyds.setQuery("SELECT Nombre, IVA, IVA2, Tipo, TipoPack, UnidadCodigo, UnidadValor from tm_Articulos where Codigo = '"+String.valueOf(linea.getCodigoArticulo()).replace("'", "''")+"'");
            emergencyds.activateDataConnection();
            // Type "1" is set before the query, so an article code that is not found leaves the
            // line as type "1", with no name and no unit data.
            linea.setTipo("1");
            advCursor cAux = emergencyds.getCursor().getCursor();
            if (cAux.getCount()>0) {
                cAux.moveToFirst();
                // When codigoarticulo is not null it is used as the line name instead of the
                // stored article name.
                if (codigoarticulo==null) linea.setNombreArticulo(cAux.getString(cAux.getColumnIndex("Nombre")));
                else linea.setNombreArticulo(codigoarticulo);
                String val = cAux.getString(cAux.getColumnIndex("IVA"));
                val = cAux.getString(cAux.getColumnIndex("IVA2"));
                val = cAux.getString(cAux.getColumnIndex("Tipo"));
                linea.setTipo(val);
                // Type "1" clears the parent. Type "2" copies the pack type and clears the parent.
                // Any other type keeps the line's existing PerteneceA.
                if (CursorColumnMatcher.columnEquals(cAux,"Tipo","1"))
                    linea.setPerteneceA(null);
                if (CursorColumnMatcher.columnEquals(cAux,"Tipo","2")) {
                    linea.setTipoPack(cAux.getString(cAux.getColumnIndex("TipoPack")));
                    linea.setPerteneceA(null);
                }
                // Unit code and unit value are copied from the found row whatever the type.
                linea.setUnidadCodigo(cAux.getString(cAux.getColumnIndex("UnidadCodigo")));
                linea.setUnidadValor(cAux.getDouble(cAux.getColumnIndex("UnidadValor")));
            }
            emergencyds.closeDataConnection();
            emergencyds.destroy();
        } else {
            // Same rules as the query branch, read from the cached article fields instead of a
            // cursor.
            if (codigoarticulo==null) linea.setNombreArticulo(articulo.nombre);
            else linea.setNombreArticulo(codigoarticulo);
            linea.setTipo(articulo.tipo);
            if (pBasics.isEquals(articulo.tipo,"1")) linea.setPerteneceA(null);
            if (pBasics.isEquals(articulo.tipo,"2")) {
                linea.setTipoPack(articulo.tipopack);
                linea.setPerteneceA(null);
            }
            linea.setUnidadCodigo(articulo.unidadcodigo);
            linea.setUnidadValor(articulo.unidadvalor);
        }
        // With no explicit price, the amount comes from GetImporteArticulo and follows the same
        // parent-code rules as FillLineaImporteCalculado.
        if (precio==null) {
            if (lineaoriginal==null) {
                if (articulo!=null) {
                    if (pBasics.isNotNullAndEmpty(articulo.pertenecea))
                        linea.setImporteArticulo(cTicket.GetImporteArticulo(tarifa,articulo.pertenecea,cabecera.getTipoImpuesto(),linea.getUnidades(),articulo.pertenecea,articulo.unidadvalor));
                    else
                        linea.setImporteArticulo(cTicket.GetImporteArticulo(tarifa,linea.getCodigoArticulo(),cabecera.getTipoImpuesto(),linea.getUnidades(),articulo.pertenecea,articulo.unidadvalor));
                } else {
                    ContentValues art = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                    linea.setImporteArticulo(cTicket.GetImporteArticulo(tarifa,linea.getCodigoArticulo(),cabecera.getTipoImpuesto(),linea.getUnidades(),art != null ? art.getAsString("PerteneceA") : null,art != null ? art.getAsDouble("UnidadValor") : Double.valueOf(0)));
                }
            } else {
                String pertenecea = null;
                double unidadvalor = 0;
                if (articulo!=null) {
                    pertenecea = articulo.pertenecea;
                    unidadvalor = articulo.unidadvalor;
                } else {
                    ContentValues art = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                    if (art != null) {
                        unidadvalor = art.getAsDouble("UnidadValor");
                        pertenecea = art.getAsString("PerteneceA");
                    }
                }
                linea.setImporteArticulo(cTicket.GetImporteArticulo(tarifa,linea.getCodigoArticulo(),cabecera.getTipoImpuesto(),linea.getUnidades(),pertenecea,unidadvalor));
            }
        } else {
            // When the tariff already includes tax, an explicit price is stored as given.
            // Otherwise cCacheTaxes adds the taxes for the line's code, units and unit value.
            if (cCachePriceLevel.getPriceLevelTaxIncluded(tarifa)) linea.setImporteArticulo(precio);
            else {
                if (lineaoriginal==null) {
                    if (articulo!=null) linea.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(linea.getCodigoArticulo(),tarifa,precio,cabecera.getTipoImpuesto(),linea.getUnidades(),articulo.unidadvalor));
                    else {
                        ContentValues art = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                        linea.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(linea.getCodigoArticulo(),tarifa,precio,cabecera.getTipoImpuesto(),linea.getUnidades(),art != null ? art.getAsDouble("UnidadValor") : Double.valueOf(0)));
                    }
                } else {
                    // With an original line, only the unit value is needed. It defaults to 0 when
                    // the article and the lookup both give nothing.
                    double unidadvalor = 0;
                    if (articulo!=null) unidadvalor = articulo.unidadvalor;
                    else {
                        ContentValues art = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                        if (art != null) {
                            unidadvalor = art.getAsDouble("UnidadValor");
                        }
                    }
                    linea.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(linea.getCodigoArticulo(),tarifa,precio,cabecera.getTipoImpuesto(),linea.getUnidades(),unidadvalor));
                }
            }
        }
        psCommon.INSTANCE.isExtendedLog();
    }
    /**
     * Delegates to GetImporteArticuloNoChange using only the code and the tariff.
     */
    public static  Double GetPriceAsIs(String codigo, String tarifa, cPersistProducts.cArticulo articulo, Double precio, sdTicketHeader cabecera)
    {
        return cTicket.GetImporteArticuloNoChange(tarifa,codigo,null, null,null,null);
    }

    /**
     * Batch form that prices several product codes in one call. isAny is forwarded unchanged.
     */
    public static ArrayList<cTicket.ImporteProduct> GetPriceAsIs(String[] prods, String tarifa, boolean isAny) {
        return cTicket.GetImporteArticuloNoChange(tarifa, prods, isAny);
    }
    /**
     * Unit price of an article for a tariff. The tax type defaults to "1" when there is no header,
     * and the quantity argument is a fixed 0d.
     */
    public static  Double GetPrice(String codigo, String tarifa, cPersistProducts.cArticulo articulo, Double precio, sdTicketHeader cabecera)
    {
        Double result;
        Double unidadvalor      = 0d;
        String tiporecargo      = "1";
        if (cabecera!=null) tiporecargo = cabecera.getTipoImpuesto();
        if (precio==null) {
            // A parent code on the article makes the lookup use the parent instead of codigo, as
            // in FillLinea.
            if (articulo!=null) {
                if (pBasics.isNotNullAndEmpty(articulo.pertenecea))
                    result = cTicket.GetImporteArticulo(tarifa,articulo.pertenecea,tiporecargo,unidadvalor,articulo.pertenecea,articulo.unidadvalor);
                else
                    result = cTicket.GetImporteArticulo(tarifa,codigo,tiporecargo,unidadvalor,articulo.pertenecea,articulo.unidadvalor);
            } else {
                ContentValues art = cTicket.GetArticuloByCodigo(codigo);
                result = cTicket.GetImporteArticulo(tarifa,codigo,tiporecargo,unidadvalor,art != null ? art.getAsString("PerteneceA") : null,art != null ? art.getAsDouble("UnidadValor") : Double.valueOf(0));
            }
        } else {
            // An explicit price is returned unchanged for a tax-inclusive tariff. Otherwise taxes
            // are added by cCacheTaxes.
            if (cCachePriceLevel.getPriceLevelTaxIncluded(tarifa)) {
                result = precio;
            } else {
                if (articulo!=null) result = cCacheTaxes.getPriceWithTaxes(codigo,tarifa,precio,tiporecargo,unidadvalor,articulo.unidadvalor);
                else {
                    ContentValues art = cTicket.GetArticuloByCodigo(codigo);
                    result = cCacheTaxes.getPriceWithTaxes(codigo,tarifa,precio,tiporecargo,unidadvalor,art != null ? art.getAsDouble("UnidadValor") : Double.valueOf(0));
                }
            }
        }
        return result;
    }

    /**
     * Line total for a quantity and an optional percentage discount. It follows the same choice of
     * price source as GetPrice.
     */
    public static  Double GetPriceTotal(String codigo, String tarifa, cPersistProducts.cArticulo articulo, Double precio, sdTicketHeader cabecera, Double cantidad, Double descuento)
    {
        Double result;
        String tiporecargo      = "1";
        if (cabecera!=null) tiporecargo = cabecera.getTipoImpuesto();
        if (precio==null) {
            if (articulo!=null) {
                // The priced-from-tariff totals are computed by GetImporteArticuloTotal, which
                // receives the discount and the null price.
                if (pBasics.isNotNullAndEmpty(articulo.pertenecea))
                    result = cTicket.GetImporteArticuloTotal(tarifa,articulo.pertenecea,tiporecargo,cantidad,articulo.pertenecea,articulo.unidadvalor,descuento,precio);
                else
                    result = cTicket.GetImporteArticuloTotal(tarifa,codigo,tiporecargo,cantidad,articulo.pertenecea,articulo.unidadvalor,descuento,precio);
            } else {
                ContentValues art = cTicket.GetArticuloByCodigo(codigo);
                result = cTicket.GetImporteArticuloTotal(tarifa,codigo,tiporecargo,cantidad,art != null ? art.getAsString("PerteneceA") : null,art != null ? art.getAsDouble("UnidadValor") : Double.valueOf(0),descuento,precio);
            }
        } else {
            if (cCachePriceLevel.getPriceLevelTaxIncluded(tarifa)) {
                // Example: price 2.50 times quantity 4 is 10. A discount of 10 takes off 10 × 10 /
                // 100 = 1, giving 9. A null discount means no reduction. cantidad must not be null
                // in this branch.
                if (descuento==null) result = precio * cantidad;
                else result = (precio * cantidad) - ((precio * cantidad) * descuento / 100);
            } else {
                // For tariffs without tax, the taxed total with discount comes from cCacheTaxes,
                // using the article's unit value or the looked-up one, or 0 when there is none.
                if (articulo!=null) result = cCacheTaxes.getPriceWithTaxesTotal(codigo,tarifa,precio,tiporecargo,cantidad,articulo.unidadvalor,descuento);
                else {
                    ContentValues art = cTicket.GetArticuloByCodigo(codigo);
                    result = cCacheTaxes.getPriceWithTaxesTotal(codigo,tarifa,precio,tiporecargo,cantidad,art != null ? art.getAsDouble("UnidadValor") : Double.valueOf(0),descuento);
                }
            }

        }
        return result;
    }
}
