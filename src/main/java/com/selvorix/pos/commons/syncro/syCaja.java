/*
 * Groups the cash-drawer operations a terminal sends to the server: deleting and recording cash
 * movements, fetching a customer balance and sending a daily cash summary. Each of the four
 * request operations switches on the core connection kind. Windows and Android build a REST
 * request, attach an anonymous callback that maps the request status and SimpleResult to a
 * syResult or a string, and run it; the local kind answers at once. Movements arrive as
 * ContentValues, are converted by GetStruct, and are serialized to JSON inside a CashMovement
 * envelope before sending. Results reach callers only through nullable listeners.
 */
package com.selvorix.pos.commons.syncro;

import android.content.ContentValues;

import com.selvorix.base.common.EscapeStringSerializer;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cCustomer;
import com.selvorix.pos.commons.persistence.dailyCash.DailyCash;
import com.selvorix.pos.commons.persistence.sdDailyCashMovement;
import com.selvorix.pos.commons.syncro.restful.dailycash.RestfulServerDeleteCashMovement;
import com.selvorix.pos.commons.syncro.restful.dailycash.RestfulServerGetSaldo;
import com.selvorix.pos.commons.syncro.restful.dailycash.RestfulServerSendDailyCash;
import com.selvorix.pos.commons.syncro.restful.dailycash.RestfulServerSetCashMovement;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.commons.syncro.structs.receipts.CashMovement;
import com.google.gson.GsonBuilder;

public class syCaja {

    /**
     * Outcome codes reported to listeners; the methods in this class produce only syOK,
     * sySERVERERROR and syIOERROR.
     */
    public enum syResult {
        syOK,
        syERROR,
        sySERVERERROR,
        syIOERROR,
        syLOCKJOURNEY
    }


    /**
     * Asks the server to remove one movement line. Code and line are sent as text, so 7 and 2
     * become "7" and "2", and a null Integer becomes "null" through String.valueOf(Object).
     */
    public static void DeleteMovimiento(boolean trainingFlag, String terminal, Integer movementCode, Integer movementLine, IDeleteMovimiento listener) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                RestfulServerDeleteCashMovement restfulServerDeleteCashMovement = new RestfulServerDeleteCashMovement(trainingFlag, terminal, String.valueOf(movementCode), String.valueOf(movementLine));
                restfulServerDeleteCashMovement.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                        // Mapping shared by the REST callbacks in this class: a non-Successful
                        // status is a server error; a successful call with no body or with a false
                        // result flag is an IO error; only a true flag gives syOK.
                        if (results == cRestfulBase.RequestResultStatus.Successful) {
                            if (result != null) {
                                SimpleResult res = (SimpleResult) result;
                                if (res.result) {
                                    if (listener != null) {
                                        listener.completed(syResult.syOK);
                                    }
                                } else {
                                    if (listener != null) listener.completed(syResult.syIOERROR);
                                }
                            } else {
                                if (listener != null) listener.completed(syResult.syIOERROR);
                            }
                        } else {
                            if (listener != null) listener.completed(syResult.sySERVERERROR);
                        }
                    }
                });
                restfulServerDeleteCashMovement.run();
                break;
            // In local mode nothing is deleted here; the listener is told syOK straight away.
            case local:
                if (listener != null) listener.completed(syResult.syOK);
        }
    }

    public interface IDeleteMovimiento {
        public void completed(syResult result);
    }

    /**
     * Returns the balance as text rather than a number, so callers must check for the "ERROR"
     * sentinel before parsing it.
     */
    public static void GetSaldoCliente(boolean trainingFlag, String CodigoCliente, IGetSaldoCliente listener) {
        // These locals serve only the local branch; the server branch answers from its callback.
        String saldocliente = "";
        double saldo = 0;

        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                RestfulServerGetSaldo restfulServerGetSaldo = new RestfulServerGetSaldo(trainingFlag, CodigoCliente);
                restfulServerGetSaldo.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                        if (results == cRestfulBase.RequestResultStatus.Successful) {
                            if (result != null) {
                                // The server text is passed through unchanged, including null if
                                // the reply carried none.
                                SimpleResult ret = (SimpleResult) result;
                                if (listener != null)
                                    listener.completed(ret.resultText);
                            } else {
                                if (listener != null) listener.completed("ERROR");
                            }
                        } else {
                            if (listener != null) listener.completed("ERROR");
                        }
                    }
                });
                restfulServerGetSaldo.run();
                break;
            case local:
                // Locally the balance comes from customer persistence and is formatted by
                // String.valueOf(double), so 12.5 becomes "12.5" and zero becomes "0.0".
                saldo=cCustomer.getCustomerBalance(trainingFlag, CodigoCliente);
                saldocliente = String.valueOf(saldo);
                if (listener!=null) listener.completed(saldocliente);
                break;
        }
    }

    public interface IGetSaldoCliente {
        public void completed(String saldo);
    }

    public static void SetMovimiento(boolean trainingFlag, String terminal, Integer movementCode, Integer movementLine, ContentValues record, ISetMovimiento listener) {
        // The server expects the training marker as a letter: "S" when trainingFlag is true,
        // otherwise "N".
        String TrainingOk = "N";

        if (trainingFlag) TrainingOk = "S";
        CashMovement sendingMovement = null;

        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                sdDailyCashMovement movimiento = null;
                // A null record yields no struct, which is reported as sySERVERERROR before any
                // request is built.
                movimiento = GetStruct(record);
                if (movimiento == null) {
                    if (listener != null) listener.completed(syResult.sySERVERERROR);
                    return;
                }
                String serializedMovimiento;
                // Strings go through the EscapeStringSerializer adapter, so the text fields of the
                // movement are escaped by it before the JSON is nested in the envelope.
                GsonBuilder gsonb = new GsonBuilder();
                gsonb.registerTypeAdapter(String.class, new EscapeStringSerializer());
                serializedMovimiento = gsonb.create().toJson(movimiento, sdDailyCashMovement.class);
                // The envelope carries the identifying fields beside the JSON text; code and line
                // are turned into strings the same way as in DeleteMovimiento.
                sendingMovement = new CashMovement();
                sendingMovement.training = TrainingOk;
                sendingMovement.terminal = terminal;
                sendingMovement.code = String.valueOf(movementCode);
                sendingMovement.line = String.valueOf(movementLine);
                sendingMovement.movement = serializedMovimiento;
                new RestfulServerSetCashMovement(sendingMovement).setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                        if (results == cRestfulBase.RequestResultStatus.Successful) {
                            if (result != null) {
                                SimpleResult res = (SimpleResult) result;
                                if (res.result) {
                                    if (listener != null) {
                                        listener.completed(syResult.syOK);
                                    }
                                } else {
                                    if (listener != null) listener.completed(syResult.syIOERROR);
                                }
                            } else {
                                if (listener != null) listener.completed(syResult.syIOERROR);
                            }
                        } else {
                            if (listener != null) listener.completed(syResult.sySERVERERROR);
                        }
                    }
                }).run();
                break;
            case local:
                // Local mode does not store the movement here and reports syOK without reading
                // record.
                if (listener!=null) listener.completed(syResult.syOK);
                break;
        }

    }

    public interface ISetMovimiento {
        public void completed(syResult result);
    }

    /**
     * Copies the known columns of a movement record into a sdDailyCashMovement. Text columns use
     * getAsString; the part code, total and line use getAsDouble. ContentValues returns null from
     * these getters for an absent key. Returns null only when values itself is null.
     */
    public static sdDailyCashMovement GetStruct(ContentValues values) {
        if (values == null) return null;
        sdDailyCashMovement mov = new sdDailyCashMovement();
        mov.Analitica = values.getAsString("Analitica");
        mov.CodigoCaja = values.getAsString("CodigoCaja");
        mov.CodigoParte = values.getAsDouble("CodigoParte");
        mov.Estado = values.getAsString("Estado");
        mov.FechaCreacion = values.getAsString("FechaCreacion");
        mov.ImporteTotal = values.getAsDouble("ImporteTotal");
        mov.Linea = values.getAsDouble("Linea");
        mov.MedioPago = values.getAsString("MedioPago");
        mov.Nombre = values.getAsString("Nombre");
        mov.Tipo = values.getAsString("Tipo");
        mov.UsuarioCreacion = values.getAsString("UsuarioCreacion");
        return mov;
    }

    /**
     * Sends a whole DailyCash to the server and reports the outcome with the same status mapping
     * as the movement calls; inside the method the parameter name hides its type name.
     */
    public static void sendDailyCash(DailyCash DailyCash, ISendDailyCash listener) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                new RestfulServerSendDailyCash(DailyCash).setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                        if (results == cRestfulBase.RequestResultStatus.Successful) {
                            if (result != null) {
                                SimpleResult res = (SimpleResult) result;
                                if (res.result) {
                                    if (listener != null) {
                                        listener.completed(syResult.syOK);
                                    }
                                } else {
                                    if (listener != null) listener.completed(syResult.syIOERROR);
                                }
                            } else {
                                if (listener != null) listener.completed(syResult.syIOERROR);
                            }
                        } else {
                            if (listener != null) listener.completed(syResult.sySERVERERROR);
                        }
                    }
                }).run();
                break;
            // As with the other writes, local mode does no work and reports syOK.
            case local:
                if (listener!=null) listener.completed(syResult.syOK);
        }
    }

    public interface ISendDailyCash {
        public void completed(syResult result);
    }
}
